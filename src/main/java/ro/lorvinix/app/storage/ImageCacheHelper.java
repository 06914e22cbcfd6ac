/*
 * Deletes image files kept in the application cache directory, along with the image_cache SQLite
 * database that lists their URLs. clearStaleImages does nothing unless that database file exists;
 * otherwise it hands the work to a background task. The task opens the helper and walks every row
 * of the images table, deleting the file named after each URL's hash. It then closes the helper
 * and deletes the database. The helper never creates or upgrades a schema; it only reads an
 * existing database.
 */
package ro.lorvinix.app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.io.File;

import org.apache.commons.io.IOUtils;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.util.Sha512Hasher;

public final class ImageCacheHelper extends SQLiteOpenHelper {

    // Removes the cached image files and the legacy image_cache database in the background
    public static void clearStaleImages(final Context context) {
        // Skipping the task when there is no database file keeps the helper from opening, and so
        // creating, an empty one.
        if (context.getDatabasePath("image_cache").exists()) {
            ClearCacheTask t = new ClearCacheTask(context);
            t.execute((Void) null);
        }
    }

    /**
     * Private, so ClearCacheTask is the only place an instance is made.
     */
    private ImageCacheHelper(Context context) {
        super(context, "image_cache", null, 1);
    }

    public final synchronized void deleteImageFiles() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query("images", new String[]{"image_url"}, "1=1", null,
                null, null, null);
        cur.moveToFirst();

        if (!cur.isAfterLast()) {
            while (!cur.isAfterLast()) {
                try {
                    // The try wraps each row separately, so a failure on one URL is swallowed and
                    // the loop still advances to the next row.
                    final String image_url = cur.getString(cur.getColumnIndex("image_url"));
                    final String cacheDir = LorviNix.instance.getApplicationCacheDir().getAbsolutePath();
                    // cached files are named after the hash of their URL
                    String fileName = cacheDir + "/" + Sha512Hasher.hashStream(IOUtils.toInputStream(image_url), "");
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {

                }

                cur.moveToNext();
            }

            cur.close();
            db.close();
        } else {
            cur.close();
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // do nothing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * Runs the deletion off the calling thread, and discards any exception from opening, reading
     * or deleting.
     */
    private static final class ClearCacheTask extends AsyncTask<Void, Object, Void> {
        private final Context context;

        public ClearCacheTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ImageCacheHelper helper = new ImageCacheHelper(context);
                helper.deleteImageFiles();
                // The helper is closed before deleteDatabase, so no open connection remains on the
                // file being removed.
                helper.close();
                context.deleteDatabase("image_cache");
            } catch (Exception e) {

            }
            return null;
        }
    }
}
