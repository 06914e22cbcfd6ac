/*
 * Queues viewed offers in a local SQLite database named offers. Its viewed_offers table holds an
 * offer id, a campaign type name and a timestamp. saveOffer or saveOffers append rows,
 * countViewedOffers counts them, and popViewedOffers reads every row and then deletes them all.
 * Every method is synchronized on the helper and closes the database before returning.
 */
package ro.lorvinix.app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ro.lorvinix.app.storage.model.ViewedOffer;

public final class ViewedOffersHelper extends SQLiteOpenHelper {
    public ViewedOffersHelper(final Context context) {
        super(context, "offers", null, 1);
    }

    public final synchronized void saveOffer(final ViewedOffer offer) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("offer_id", offer._id);
        // The type is stored as its lowercase name, which popViewedOffers turns back into an enum
        // through CampaignType.fromString.
        values.put("type", offer.type.toString());
        values.put("ts", offer.timestamp);

        db.insert("viewed_offers", null, values);
        db.close();
    }

    public final synchronized void saveOffers(final ViewedOffer[] offers) {
        final SQLiteDatabase db = getWritableDatabase();
        // One ContentValues is reused for all offers; each put overwrites the previous offer's
        // three keys, so every insert carries only the current offer.
        final ContentValues values = new ContentValues();

        for (final ViewedOffer offer : offers) {
            values.put("offer_id", offer._id);
            values.put("type", offer.type.toString());
            values.put("ts", offer.timestamp);

            db.insert("viewed_offers", null, values);
        }
        db.close();
    }

    public final synchronized ViewedOffer[] popViewedOffers() {
        final SQLiteDatabase db = getWritableDatabase();
        final Cursor cur = db.query("viewed_offers", null, null, null, null, null,
                null, null);
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
            // The array is sized from the row count, and the loop moves the cursor forward once
            // per element; three rows give offers[0..2].
            final ViewedOffer[] offers = new ViewedOffer[cur.getCount()];

            for (int i = 0; i < offers.length; i++) {
                offers[i] = new ViewedOffer();
                offers[i]._id = cur.getString(cur.getColumnIndex("offer_id"));
                offers[i].type = CampaignType.fromString(cur.getString(cur.getColumnIndex("type")));
                offers[i].timestamp = cur.getLong(cur.getColumnIndex("ts"));
                cur.moveToNext();
            }

            cur.close();
            // The delete runs only when at least one row was read, after the cursor is closed.
            db.execSQL("DELETE FROM viewed_offers WHERE 1=1;");
            db.close();
            return offers;
        } else {
            cur.close();
            db.close();
            // An empty table yields a zero-length array rather than null.
            return new ViewedOffer[0];
        }
    }

    public final synchronized int countViewedOffers() {
        final SQLiteDatabase db = getReadableDatabase();
        // COUNT(ts) counts rows whose ts is not null; the save methods always write ts from a
        // long.
        final Cursor cur = db.rawQuery("SELECT COUNT(ts) FROM viewed_offers",
                null);
        int count = 0;
        cur.moveToFirst();
        if (!cur.isAfterLast()) {
            count = cur.getInt(0);
        }
        cur.close();
        db.close();
        return count;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // No key or uniqueness constraint, so the same offer id can be stored more than once.
        db.execSQL("CREATE TABLE viewed_offers(" + "offer_id TEXT,"
                + "type TEXT," + "ts INTEGER " + ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int arg1,
                          final int arg2) {

    }
}
