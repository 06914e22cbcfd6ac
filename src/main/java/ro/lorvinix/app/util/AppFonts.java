/*
 * Holds four app typefaces loaded from bundled assets and shared across the process through static
 * fields.
 */
package ro.lorvinix.app.util;

import android.content.Context;
import android.graphics.Typeface;

public final class AppFonts {

    /**
     * Each field stays null until loadFonts runs, so any code that reads them earlier gets null.
     */
    public static Typeface ptSansRegular = null;
    public static Typeface ptSansBold = null;
    public static Typeface gothamXLight = null;
    public static Typeface gothamBook = null;

    /**
     * Loads only the fonts that are still null, so repeated calls keep the first instances and
     * create nothing new.
     */
    public static void loadFonts(Context context) {
        if (ptSansRegular == null) {
            ptSansRegular = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/PTSansRegular.ttf");
        }

        if (ptSansBold == null) {
            ptSansBold = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/PTSansBold.ttf");
        }

        if (gothamXLight == null) {
            gothamXLight = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/GothamXLight.ttf");
        }

        if (gothamBook == null) {
            gothamBook = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/GothamBook.ttf");
        }
    }

}
