package ro.lorvinix.app.util;

import java.util.Locale;

/**
 * Formats a double with six decimals, always using a dot as the decimal separator.
 */
public final class DecimalText {

    public static String format(double value) {
        // Locale.ROOT prints 1.5 as "1.500000" with ASCII digits, whatever the default locale.
        return String.format(Locale.ROOT, "%.6f", value);
    }
}
