/*
 * Each instance wraps a Context but shares one static LocateDatabaseHelper, reached through
 * database(). A settings read looks up the text row of the key's id and parses it as the type of
 * the key's default; a settings write replaces or deletes that row. Events are stored as JSON
 * arrays. readUpdates collects them and fills a list of row ids, which deleteUpdates later takes
 * to drop the sent rows. Geofences track changed columns, so saveGeofences writes only what
 * changed. Locations live in fixed slots plus a rolling history from id 10000 up, and feature
 * parameters take one row per feature type.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.shared.KLConstants;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The library's store over the tables of {@link LocateDatabaseHelper}:
 * - Lcl: local settings, one row per {@link ExpiringValue} id, its value as text.
 * - Glb: the configuration the server sends, one row per {@link TimestampedValue} id.
 * - Sta: logged events; type 1 rows go out with the next sync, type 0 rows as statistics.
 * - Poi: geofences. Cat: locations in fixed slots and a short history. Tur: the last
 *   parameters of each feature.
 * A key without a row reads as the default its constant holds. Every write goes straight to the
 * database; values always go into the SQL as parameters.
 */
public class PrefsStore {

    private static final String LCL = LocateDatabaseHelper.kLclTable;
    /**
     * These two table names are set here; the other four come from LocateDatabaseHelper.
     */
    private static final String GLB = "KitLocateGlbTable";
    private static final String STA = "KitLocateStaTable";
    private static final String POI = LocateDatabaseHelper.kPoiTable;
    private static final String CAT = LocateDatabaseHelper.kCatTable;
    private static final String TUR = LocateDatabaseHelper.kTurTable;

    /**
     * Sta row types.
     */
    private static final int STATISTIC = 0;
    /**
     * Used for user events and IMMOPEN records. countUpdates, readUpdates and resetConnection
     * select rows by this type.
     */
    private static final int IMPORTANT = 1;

    /**
     * Location slots below this id are fixed (3001 last location, 3006 and 3007 speed anchors,
     * 3009 stub). History rows get ids from here on.
     */
    private static final long HISTORY_START = 10000L;
    /**
     * recordLocation keeps at most this many history rows.
     */
    private static final int HISTORY_SIZE = 15;

    /**
     * The shared helper, and the application context it was built with. Both are read and replaced
     * only inside the synchronized database(Context).
     */
    private static LocateDatabaseHelper helper;
    private static Context helperContext;

    /**
     * Used to reach the database and is passed to geofence and location helpers that need a
     * context.
     */
    private final Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * One helper per application, so all threads share one connection.
     */
    private static synchronized SQLiteDatabase database(Context context) {
        // Falls back to the given context when it has no application context.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the cached helper, so later calls use the new
        // one.
        if (helper == null || helperContext != application) {
            helper = new LocateDatabaseHelper(application);
            helperContext = application;
        }
        // SQLiteOpenHelper opens, creates or upgrades the database on first use and then returns
        // the same open database.
        return helper.getWritableDatabase();
    }

    SQLiteDatabase database() {
        return database(context);
    }

    /**
     * Called by LocateDatabaseHelper after an upgrade. The server configuration may refer to ids
     * of the old schema, so it and its version are dropped and fetched again on the next sync.
     */
    public static void onDatabaseUpgrade(SQLiteDatabase db, int newVersion, int oldVersion) {
        // Example: an upgrade from version 4 to 5 empties Glb. It also deletes the Lcl row whose
        // id is settingFirstVersionCopy's time, so that key reads as its default.
        if (newVersion != oldVersion) {
            db.delete(GLB, null, null);
            db.delete(LCL, "_id = ?", new String[] {String.valueOf(KLConstants.settingFirstVersionCopy.getTime())});
        }
    }

    /**
     * Nothing is buffered: each write is already in the database.
     */
    public void commit() {
    }

    // ============================================================================================
    // Settings
    // ============================================================================================

    private String readText(String table, long id) {
        // _id is the row key, so there is at most one match. A missing row gives null, which parse
        // turns into the default.
        Cursor cursor = database().query(table, new String[] {"f_txt_Value"}, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A null value removes the row, so the key reads as its default again.
     */
    private void writeLocal(Expirable key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        ContentValues values = new ContentValues();
        // The key's getTime value serves as the row id, for both ExpiringValue and holder keys.
        values.put("_id", key.getTime());
        // A TriStateOption is stored as its code, which parse reads back through fromCode. Any
        // other value is stored as String.valueOf, so Boolean true becomes "true" and Long 5
        // becomes "5".
        values.put("f_txt_Value", value instanceof TriStateOption ? String.valueOf(((TriStateOption) value).getCode()) : String.valueOf(value));
        // Flag keys mark the row as a user setting with 1; any other key stores NULL in that
        // column.
        if (key.isFlag()) {
            values.put("f_int_IsUserSettings", 1);
        } else {
            values.putNull("f_int_IsUserSettings");
        }
        // REPLACE swaps in the whole row for an existing id, so the user-settings column is
        // rewritten on every write too.
        database().insertWithOnConflict(LCL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads stored text as the type of the default. Text that does not parse gives the default.
     */
    @SuppressWarnings("unchecked")
    static <T> T parse(String text, T fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // Only "1" or "true", in any case, give true; "0", "yes" and other text give false
            // without an exception.
            if (fallback instanceof Boolean) {
                return (T) Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true"));
            } else if (fallback instanceof Integer) {
                // Reading the text as a double first lets "3.7" give 3 and "1e3" give 1000. Values
                // beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
                return (T) Integer.valueOf((int) Double.parseDouble(text));
            } else if (fallback instanceof Long) {
                return (T) Long.valueOf((long) Double.parseDouble(text));
            } else if (fallback instanceof Float) {
                // Float.valueOf reads text such as "2.5"; text that does not parse returns the
                // fallback through the catch.
                return (T) Float.valueOf(text);
            } else if (fallback instanceof TriStateOption) {
                // Integer.parseInt rejects "1.0", so such text gives the fallback, not a converted
                // code.
                return (T) TriStateOption.fromCode(Integer.parseInt(text), (TriStateOption) fallback);
            }
            // Any other fallback type, including a null fallback, gets the raw text.
            return (T) text;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Local keys read from Lcl, and the result has the type of the key's default value.
     */
    public <T> T getValue(ExpiringValue<T> key) {
        return parse(readText(LCL, key.getTime()), key.getValue());
    }

    /**
     * Server keys read from Glb by the key's timestamp id; a row the server never sent reads as
     * the default.
     */
    public <T> T getValue(TimestampedValue<T> key) {
        return parse(readText(GLB, key.getTimestamp()), key.getValue());
    }

    /**
     * True only when a row exists, even if its stored text equals the default.
     */
    public boolean hasValue(Expirable key) {
        return readText(LCL, key.getTime()) != null;
    }

    public String getString(ExpiringValue<String> key) {
        return getValue(key);
    }

    public String getString(TimestampedValue<String> key) {
        return getValue(key);
    }

    public String readString(ExpiringValue<String> key) {
        return getValue(key);
    }

    /**
     * The configuration as the server sent it, or the default as text.
     */
    public String readString(TimestampedValue<?> key) {
        String text = readText(GLB, key.getTimestamp());
        // The default is turned into text with String.valueOf, so a null default gives "null".
        return text != null ? text : String.valueOf(key.getValue());
    }

    public String getText(TimestampedValue<String> key) {
        return getValue(key);
    }

    public String getStringOrEmpty(ExpiringValue<String> key) {
        String value = getValue(key);
        return value != null ? value : "";
    }

    public String getStringOrEmpty(TimestampedValue<String> key) {
        String value = getValue(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(ExpiringValue<Boolean> key) {
        return getValue(key);
    }

    public boolean getBoolean(TimestampedValue<Boolean> key) {
        return getValue(key);
    }

    public boolean isEnabled(TimestampedValue<Boolean> key) {
        return getValue(key);
    }

    public boolean isFlagOn(TimestampedValue<Boolean> key) {
        return getValue(key);
    }

    public boolean isFlagSet(TimestampedValue<Boolean> key) {
        return getValue(key);
    }

    public boolean readFlag(TimestampedValue<Boolean> key) {
        return getValue(key);
    }

    /**
     * intValue narrows a Long default or stored long, so values beyond the int range do not
     * survive.
     */
    public int getInt(ExpiringValue<? extends Number> key) {
        return getValue(key).intValue();
    }

    public int getInt(TimestampedValue<? extends Number> key) {
        return getValue(key).intValue();
    }

    public int getLocalInt(ExpiringValue<Integer> key) {
        return getValue(key);
    }

    public int getStoredInt(ExpiringValue<Integer> key) {
        return getValue(key);
    }

    public int getSettingInt(TimestampedValue<Integer> key) {
        return getValue(key);
    }

    public long getLong(ExpiringValue<Long> key) {
        return getValue(key);
    }

    /**
     * Takes any numeric server key and widens or narrows it through longValue.
     */
    public long getLong(TimestampedValue<? extends Number> key) {
        return getValue(key).longValue();
    }

    public Long readLong(ExpiringValue<Long> key) {
        return getValue(key);
    }

    public float getFloat(ExpiringValue<Float> key) {
        return getValue(key);
    }

    public float getFloat(TimestampedValue<Float> key) {
        return getValue(key);
    }

    public Float readFloat(ExpiringValue<Float> key) {
        return getValue(key);
    }

    public float readFloat(TimestampedValue<Float> key) {
        return getValue(key);
    }

    public TriStateOption getTriState(ExpiringValue<TriStateOption> key) {
        return getValue(key);
    }

    public TriStateOption getState(ExpiringValue<TriStateOption> key) {
        return getValue(key);
    }

    public TriStateOption readState(ExpiringValue<TriStateOption> key) {
        return getValue(key);
    }

    public TriStateOption getFlags(ExpiringValue<TriStateOption> key) {
        return getValue(key);
    }

    public TriStateOption getPolicy(ExpiringValue<TriStateOption> key) {
        return getValue(key);
    }

    /**
     * Passing null removes the row, through writeLocal, rather than storing text.
     */
    public <T> void put(ExpiringValue<T> key, T value) {
        writeLocal(key, value);
    }

    public void put(ExpiringValue<Long> key, long value) {
        writeLocal(key, value);
    }

    /**
     * Holder keys go through the same writeLocal, keyed by their getTime.
     */
    public <T> void put(ExpiringValueHolder<T> key, T value) {
        writeLocal(key, value);
    }

    public <T> void setValue(ExpiringValue<T> key, T value) {
        writeLocal(key, value);
    }

    public void putString(Expirable key, String value) {
        writeLocal(key, value);
    }

    public void putBoolean(ExpiringValue<Boolean> key, boolean value) {
        writeLocal(key, value);
    }

    public void setBoolean(ExpiringValue<Boolean> key, boolean value) {
        writeLocal(key, value);
    }

    public void putInt(ExpiringValue<Integer> key, int value) {
        writeLocal(key, value);
    }

    public void setInt(ExpiringValue<Integer> key, int value) {
        writeLocal(key, value);
    }

    public void putLong(ExpiringValue<Long> key, long value) {
        writeLocal(key, value);
    }

    public void setLong(ExpiringValue<Long> key, long value) {
        writeLocal(key, value);
    }

    public void putState(ExpiringValue<TriStateOption> key, TriStateOption value) {
        writeLocal(key, value);
    }

    public void putTriState(ExpiringValue<TriStateOption> key, TriStateOption value) {
        writeLocal(key, value);
    }

    /**
     * Deletes the Lcl row only; Glb rows are changed by storeGlobalTable and clearGlobalTable.
     */
    public void remove(Expirable key) {
        database().delete(LCL, "_id = ?", new String[] {String.valueOf(key.getTime())});
    }

    public void clear(Expirable key) {
        remove(key);
    }

    /**
     * Rows are [id, value]. With register set, the table is a full replacement.
     */
    public int storeGlobalTable(ArrayList<ArrayList<String>> rows, boolean register) {
        // Example: the rows ["12","a"], ["x","b"] and ["7"] store one row. "x" is logged as n70,
        // and the single-cell row is skipped.
        int stored = 0;
        if (register) {
            // With register set, ids missing from the new rows are gone afterwards instead of
            // keeping old values.
            clearGlobalTable();
        }
        for (ArrayList<String> row : rows) {
            if (row.size() > 1) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("_id", Long.parseLong(row.get(0)));
                    values.put("f_txt_Value", row.get(1));
                    // insertWithOnConflict returns -1 on failure, and such a row is not counted.
                    if (database().insertWithOnConflict(GLB, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                        stored++;
                    }
                } catch (NumberFormatException e) {
                    LocateHelper.recordError(this, "n70", e);
                }
            }
        }
        return stored;
    }

    public void clearGlobalTable() {
        database().delete(GLB, null, null);
    }

    // ============================================================================================
    // Events
    // ============================================================================================

    /**
     * Content is a JSON array of the event name and its parameters, at least two strings long, as
     * DatabaseUpgrades writes older rows. A disabled gate stores nothing.
     */
    private void record(int type, String name, String[] params, TimestampedValue<Boolean> gate) {
        // The gate is a server setting read from Glb. A null gate always records, which the
        // user-event methods rely on.
        if (gate != null && !getBoolean(gate)) {
            return;
        }
        JSONArray content = new JSONArray();
        content.put(name);
        if (params != null) {
            for (String param : params) {
                // A null parameter is stored as the text "null", so later readers never see a JSON
                // null.
                content.put(param != null ? param : "null");
            }
        }
        // Example: the name "X" with no parameters is stored as ["X",""], which gives the
        // two-element minimum.
        while (content.length() < 2) {
            content.put("");
        }
        ContentValues values = new ContentValues();
        values.put("f_int_Type", type);
        values.put("f_txt_Content", content.toString());
        // The date is the insert time, formatted by TimeUtils, not a time supplied by the caller.
        values.put("f_txt_Date", TimeUtils.formatDate(new Date()));
        database().insert(STA, null, values);
    }

    /**
     * This and the following statistic methods differ only in name; they all record a type 0 row
     * with the given gate.
     */
    public void logEvent(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void logEvent(String name, String[] values, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, values, gate);
    }

    public void reportEvent(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void report(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void reportValues(String name, String[] values, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, values, gate);
    }

    public void track(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void recordStatus(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void recordFailure(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void addRecord(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void addRecords(String name, String[] values, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, values, gate);
    }

    public void putEntry(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void addEventValue(String name, String value, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, new String[] {value}, gate);
    }

    public void addEventParams(String name, String[] values, TimestampedValue<Boolean> gate) {
        record(STATISTIC, name, values, gate);
    }

    /**
     * The status comes first, then the parameters.
     */
    public void addEvent(String name, String status, String[] params, TimestampedValue<Boolean> gate) {
        ArrayList<String> values = new ArrayList<String>();
        values.add(status);
        if (params != null) {
            values.addAll(Arrays.asList(params));
        }
        // Example: addEvent("E","ok",["a"]) stores ["E","ok","a"].
        record(STATISTIC, name, values.toArray(new String[values.size()]), gate);
    }

    /**
     * User events go out with the next sync; for a realtime one the caller starts that sync.
     */
    public void storeUserEvent(String name, String value, boolean realtime) {
        // User events skip the gate and are stored as type 1 rows.
        record(IMPORTANT, name, new String[] {value}, null);
    }

    public void storeUserEvents(String name, String[] values, boolean realtime) {
        record(IMPORTANT, name, values, null);
    }

    public void recordSession(Date sessionStart) {
        // A SESSION record carries two dates: the session start and the time of recording.
        record(STATISTIC, "SESSION", new String[] {TimeUtils.formatDate(sessionStart), TimeUtils.formatDate(new Date())}, null);
    }

    public void recordImmediateOpen(Date openTime) {
        record(IMPORTANT, "IMMOPEN", new String[] {TimeUtils.formatDate(openTime)}, null);
    }

    public int countUpdates(boolean important) {
        // Counts only rows of the chosen type, 1 for important and 0 for statistics.
        Cursor cursor = database().rawQuery("SELECT COUNT(*) FROM " + STA + " WHERE f_int_Type = ?", new String[] {String.valueOf(important ? IMPORTANT : STATISTIC)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Each record is [name, date, content] and its row id is added to ids. Important records carry
     * their parameters joined by commas, statistics the JSON array of them.
     */
    public ArrayList<ArrayList<String>> readUpdates(ArrayList<Long> ids, boolean important) {
        ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
        // Ordered by _id, so records come out oldest first and ids stays in the same order.
        Cursor cursor = database().query(STA, new String[] {"_id", "f_txt_Content", "f_txt_Date"}, "f_int_Type = ?",
                new String[] {String.valueOf(important ? IMPORTANT : STATISTIC)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                try {
                    JSONArray content = new JSONArray(cursor.getString(1));
                    JSONArray params = new JSONArray();
                    ArrayList<String> joined = new ArrayList<String>();
                    // Index 0 is the event name; the parameters start at index 1.
                    for (int i = 1; i < content.length(); i++) {
                        params.put(content.getString(i));
                        joined.add(content.getString(i));
                    }
                    ArrayList<String> record = new ArrayList<String>();
                    record.add(content.getString(0));
                    record.add(cursor.getString(2));
                    // Example: content ["X","a","b"] gives "a,b" for important records and
                    // ["a","b"] for statistics.
                    record.add(important ? android.text.TextUtils.join(",", joined) : params.toString());
                    result.add(record);
                    // The id is added only after the row has parsed, so a malformed row is logged
                    // as n71 and left in the table.
                    ids.add(cursor.getLong(0));
                } catch (JSONException e) {
                    LocateHelper.recordError(this, "n71", e);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public void deleteUpdates(ArrayList<Long> ids) {
        for (Long id : ids) {
            // Deletes row by row, so ids that are already gone are ignored.
            database().delete(STA, "_id = ?", new String[] {String.valueOf(id)});
        }
    }

    /**
     * Drops the statistics the server refused.
     */
    public void resetConnection() {
        // Deletes every type 0 row, including rows that readUpdates never returned; type 1 rows
        // remain.
        database().delete(STA, "f_int_Type = ?", new String[] {String.valueOf(STATISTIC)});
    }

    /**
     * Drops the stored master/slave election and its outcome, so the next request starts a new
     * election.
     */
    public void clearPending() {
        // Empties the whole selection table and resets settingIgnoreError to its default.
        database().delete(LocateDatabaseHelper.kThunderSelectionTable, null, null);
        remove(KLConstants.settingIgnoreError);
    }

    // ============================================================================================
    // Geofences
    // ============================================================================================

    private ArrayList<KLGeofence> queryGeofences(String selection, String[] args) {
        // Geofences come back ordered by _id.
        return KLGeofence.listFromCursor(context, database().query(POI, null, selection, args, null, null, "_id"), null);
    }

    /**
     * A stored geofence is updated, a new one inserted; either way it is clean afterwards. -1 when
     * the database refuses it.
     */
    public long addGeofence(KLGeofence geofence) {
        long id;
        if (geofence.hasId()) {
            // An update that matches no row gives -1; the object keeps its id and its change
            // marks.
            int rows = database().update(POI, geofence.toContentValues(true), "_id = ?", new String[] {String.valueOf(geofence.getIDPrimary())});
            id = rows > 0 ? geofence.getIDPrimary() : -1;
        } else {
            id = database().insert(POI, null, geofence.toContentValues(true));
            if (id != -1) {
                // The new row id is written into the object, so later updates and deletes find it.
                geofence.setIdPrimary(id);
            }
        }
        if (id != -1) {
            // Clearing the change marks means saveGeofences skips this geofence until something
            // changes again.
            geofence.markAllChanged(false);
        }
        return id;
    }

    public int deleteGeofence(KLGeofence geofence) {
        return database().delete(POI, "_id = ?", new String[] {String.valueOf(geofence.getIDPrimary())});
    }

    public int deleteBySource(KLGeofence.Source source) {
        // Geofences of the source are matched on the f_int_Received column, using the source's
        // code.
        return database().delete(POI, "f_int_Received = ?", new String[] {String.valueOf(source.getCode())});
    }

    public int deleteGeofences(KLGeofence.Source source) {
        return deleteBySource(source);
    }

    public ArrayList<KLGeofence> getAllGeofences() {
        return queryGeofences(null, null);
    }

    public KLGeofence getGeofence(long id) {
        ArrayList<KLGeofence> found = queryGeofences("_id = ?", new String[] {String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Only the id and group columns can be searched.
     */
    public ArrayList<KLGeofence> findGeofences(String column, String value, boolean ignoreCase) {
        // The column name is placed into the SQL text, so only these three names pass. Any other
        // name gives an empty list.
        if (!Arrays.asList("f_txt_ServerUniqueID", "f_txt_UserUniqueID", "f_txt_Group").contains(column)) {
            return new ArrayList<KLGeofence>();
        }
        // COLLATE NOCASE makes the comparison case-insensitive; the value itself always goes in as
        // a parameter.
        return queryGeofences(column + (ignoreCase ? " = ? COLLATE NOCASE" : " = ?"), new String[] {value});
    }

    /**
     * Geofences whose push circle comes within radius meters of the location.
     */
    public ArrayList<KLGeofence> getGeofencesNear(KLLocationValue location, float radius) {
        ArrayList<KLGeofence> result = new ArrayList<KLGeofence>();
        for (KLGeofence geofence : getAllGeofences()) {
            float distance = TimeUtils.calcDistanceInMeters(geofence.getLatitude(), geofence.getLongitude(), location.getLatitude(), location.getLongitude());
            // Example: a radius of 100 and a push radius of 200 include a geofence 250 m away,
            // since 250 ≤ 300.
            if (distance <= radius + geofence.getPushRadiusInMeters(context)) {
                result.add(geofence);
            }
        }
        return result;
    }

    /**
     * The geofences to evaluate at a location: those its accuracy circle can reach within the
     * geofence's near radius, and those still counting an entry, so that leaving them is seen.
     */
    public ArrayList<KLGeofence> loadGeofences(KLLocationValue location) {
        ArrayList<KLGeofence> result = new ArrayList<KLGeofence>();
        // A negative accuracy counts as 0, so it never shrinks the reach.
        float accuracy = Math.max(location.getAccuracyInMeters(context, true), 0f);
        Cursor cursor = database().query(POI, new String[] {"_id", "f_flt_RadiusNearInMeters"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Each geofence is loaded again by its id, one extra query per row.
                KLGeofence geofence = getGeofence(cursor.getLong(0));
                // A negative near radius in the row means the defaultNearRadius setting applies.
                float near = cursor.getFloat(1) < 0 ? getFloat(KLConstants.defaultNearRadius) : cursor.getFloat(1);
                float distance = TimeUtils.calcDistanceInMeters(geofence.getLatitude(), geofence.getLongitude(), location.getLatitude(), location.getLongitude());
                // Example: push 100, near 50 and accuracy 30 reach 180 m, so a geofence 200 m away
                // is included only while its in-counter date is set.
                if (distance <= geofence.getPushRadiusInMeters(context) + near + accuracy || geofence.getInCounterDate() != null) {
                    result.add(geofence);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Writes back only the changed columns of stored geofences.
     */
    public void saveGeofences(ArrayList<KLGeofence> geofences) {
        for (KLGeofence geofence : geofences) {
            // Geofences without an id or without changes are skipped; toContentValues(false) gives
            // the changed columns only.
            if (geofence.hasId() && geofence.isDirty()) {
                database().update(POI, geofence.toContentValues(false), "_id = ?", new String[] {String.valueOf(geofence.getIDPrimary())});
                geofence.markAllChanged(false);
            }
        }
    }

    /**
     * Milliseconds since the server geofences were last stored; 0 for other sources.
     */
    public long lastUpdateTime(KLGeofence.Source source) {
        // Other sources, and a server source that was never synced, give 0.
        if (!source.matches(KLGeofence.Source.SERVER) || !hasValue(KLConstants.settingLastSyncTime)) {
            return 0L;
        }
        // The time is measured against the settingLastSyncTime that storeGeofenceTable writes.
        return LocateHelper.now() - getLong(KLConstants.settingLastSyncTime);
    }

    /**
     * Server rows follow KLGeofence.toStringArray with the server id first: server id, user id,
     * latitude, longitude, type, push radius, near radius, in count, in seconds, out count, out
     * seconds, trigger, default trigger, disposal, expiry, group, additional info. A row replaces
     * the stored geofence with the same server id.
     */
    public int storeGeofenceTable(ArrayList<ArrayList<String>> rows, boolean register) {
        int stored = 0;
        if (register) {
            deleteBySource(KLGeofence.Source.SERVER);
        }
        for (ArrayList<String> row : rows) {
            // Rows with fewer than 17 cells, that is indexes 0 to 16, are skipped without logging.
            if (row.size() < 17) {
                continue;
            }
            try {
                // The constructor takes latitude, longitude, push radius and type, from cells 2,
                // 3, 5 and 4.
                KLGeofence geofence = new KLGeofence(Float.parseFloat(row.get(2)), Float.parseFloat(row.get(3)),
                        Float.parseFloat(row.get(5)), KLGeofence.Type.fromCode(Integer.parseInt(row.get(4))));
                geofence.setSource(KLGeofence.Source.SERVER);
                geofence.setIDUser(row.get(1));
                geofence.setInVerificationCounter(Integer.parseInt(row.get(7)));
                geofence.setInVerificationTime(Integer.parseInt(row.get(8)));
                geofence.setOutVerificationCounter(Integer.parseInt(row.get(9)));
                geofence.setOutVerificationTime(Integer.parseInt(row.get(10)));
                geofence.setTrigger(Integer.parseInt(row.get(11)));
                geofence.setTriggerDefaultValue(Integer.parseInt(row.get(12)));
                geofence.setDisposal(Integer.parseInt(row.get(13)));
                geofence.setExpirationMillis(Long.parseLong(row.get(14)));
                geofence.setGroup(row.get(15));
                geofence.setAdditionalInfo(row.get(16));
                // The server id and the near radius are not set on the object, so they are added
                // to the values directly.
                ContentValues values = geofence.toContentValues(true);
                values.put("f_txt_ServerUniqueID", row.get(0));
                values.put("f_flt_RadiusNearInMeters", Float.parseFloat(row.get(6)));
                // Delete then insert: a replaced server geofence gets a new _id each time.
                database().delete(POI, "f_txt_ServerUniqueID = ?", new String[] {row.get(0)});
                if (database().insert(POI, null, values) != -1) {
                    stored++;
                }
            } catch (NumberFormatException e) {
                LocateHelper.recordError(this, "n72", e);
            }
        }
        // The sync time is written even when no row was stored, so lastUpdateTime starts counting
        // again.
        put(KLConstants.settingLastSyncTime, LocateHelper.now());
        return stored;
    }

    /**
     * Verification starts over for every geofence.
     */
    public void setResetTime(long time) {
        ContentValues values = new ContentValues();
        // Empty in and out counters and a zero intermediate counter on every row make each
        // geofence verify from scratch.
        values.put("f_txt_InCounter", "");
        values.put("f_txt_OutCounter", "");
        values.put("f_int_IntermediateCounter", 0);
        database().update(POI, values, null, null);
        put(KLConstants.settingLastCheckTime, time);
    }

    // ============================================================================================
    // Locations
    // ============================================================================================

    public void saveLocation(long slot, KLLocationValue location) {
        // REPLACE keyed by the slot id, so a slot always holds one location.
        database().insertWithOnConflict(CAT, null, location.toContentValues(slot), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void putLocation(long slot, KLLocationValue location) {
        saveLocation(slot, location);
    }

    public void writeLocation(long slot, KLLocationValue location) {
        saveLocation(slot, location);
    }

    public void removeEntry(long slot) {
        database().delete(CAT, "_id = ?", new String[] {String.valueOf(slot)});
    }

    /**
     * Fills target from the slot, or a new value when target is null. Without a row, target is
     * returned unchanged.
     */
    public KLLocationValue readLocation(long slot, KLLocationValue target) {
        Cursor cursor = database().query(CAT, null, "_id = ?", new String[] {String.valueOf(slot)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Without a target, a new value is built from the row; otherwise the given object
                // is refilled.
                if (target == null) {
                    target = new KLLocationValue(cursor);
                } else {
                    target.readFromCursor(cursor);
                }
            }
        } finally {
            cursor.close();
        }
        return target;
    }

    public KLLocationValue loadLocation(long slot, KLLocationValue target) {
        return readLocation(slot, target);
    }

    public KLLocationValue getLocation(long slot, KLLocationValue target) {
        return readLocation(slot, target);
    }

    public KLLocationValue getStoredLocation(long slot, KLLocationValue target) {
        return readLocation(slot, target);
    }

    /**
     * The last seen location, slot 3001. With onlyFound set, a value without a fix is not stored.
     */
    public void setLastLocation(KLLocationValue location, boolean onlyFound) {
        // With onlyFound false, even a value without a fix overwrites slot 3001.
        if (!onlyFound || KLLocationValue.isLocationFound(location)) {
            saveLocation(3001L, location);
        }
    }

    /**
     * The history row with the same fix, or -1.
     */
    public long findLocationId(KLLocationValue location) {
        // Floats are stored widened to double, so they are compared in that form.
        Cursor cursor = database().query(CAT, new String[] {"_id"}, "_id >= ? AND f_txt_ReceiveTime = ? AND f_flt_Latitude = ? AND f_flt_Longitude = ?",
                new String[] {String.valueOf(HISTORY_START), TimeUtils.formatDate(location.getReceivedTime()), String.valueOf((double) location.getLatitude()), String.valueOf((double) location.getLongitude())},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds a found location to the history, once, and keeps the newest rows only. A cached value
     * came from storage and is not added again.
     */
    public void recordLocation(KLLocationValue location, boolean cached) {
        // Nothing is added for a cached value, a value without a fix, or a fix already in the
        // history.
        if (cached || !KLLocationValue.isLocationFound(location) || findLocationId(location) != -1) {
            return;
        }
        Cursor cursor = database().rawQuery("SELECT MAX(_id) FROM " + CAT, null);
        long id;
        try {
            // Example: if the highest id is a fixed slot such as 3009, the new id is max(3010,
            // 10000) = 10000; if it is 10020, the new id is 10021.
            id = cursor.moveToFirst() ? Math.max(cursor.getLong(0) + 1, HISTORY_START) : HISTORY_START;
        } finally {
            cursor.close();
        }
        saveLocation(id, location);
        // Keeps the 15 highest history ids and never touches the fixed slots. Example: the 16th
        // insert drops the lowest history row.
        database().delete(CAT, "_id >= ? AND _id NOT IN (SELECT _id FROM " + CAT + " WHERE _id >= ? ORDER BY _id DESC LIMIT ?)",
                new String[] {String.valueOf(HISTORY_START), String.valueOf(HISTORY_START), String.valueOf(HISTORY_SIZE)});
    }

    /**
     * The newest recorded location, into target when given.
     */
    public KLLocationValue resolveLocation(KLLocationValue target) {
        // The highest id counts as newest; with no history, target comes back unchanged.
        Cursor cursor = database().query(CAT, new String[] {"_id"}, "_id >= ?", new String[] {String.valueOf(HISTORY_START)}, null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? readLocation(cursor.getLong(0), target) : target;
        } finally {
            cursor.close();
        }
    }

    // ============================================================================================
    // Feature parameters
    // ============================================================================================

    public void saveIterationParams(IterationParams params) {
        ContentValues values = new ContentValues();
        // The feature type's value serves as the row id, so each save replaces that feature's
        // single row.
        values.put("_id", params.getFeatureId().getValue());
        values.put("f_int_LongerLocationWindow", params.isLongerLocationWindow() ? 1 : 0);
        values.put("f_int_Critical", params.isCriticalArea() ? 1 : 0);
        values.put("f_int_OpenWifi", params.isOpenWifi() ? 1 : 0);
        values.put("f_int_OpenGPS", params.isOpenGps() ? 1 : 0);
        values.put("f_int_AvoidIDLE", params.isAvoidIdle() ? 1 : 0);
        // One column holds both the flag and the counter, as IterationParams.fromCursor reads it.
        values.put("f_int_HasProblem", params.getCurrentProblemCounter() > 0 ? params.getCurrentProblemCounter() : (params.isProblem() ? 1 : 0));
        values.put("f_int_Wait", params.getResultWaitingTime());
        values.put("f_int_LastRunTime", params.getLastExecutionTime());
        values.put("f_int_IntensiveWalkingDetection", params.isLongerActivityRecognitionWindow() ? 1 : 0);
        values.put("f_int_ForceIteration", params.isForceIteration() ? 1 : 0);
        database().insertWithOnConflict(TUR, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public IterationParams loadIterationParams(IterationParams.FeatureType type) {
        Cursor cursor = database().query(TUR, null, "_id = ?", new String[] {String.valueOf(type.getValue())}, null, null, null);
        try {
            // null when the feature has never saved its parameters.
            return cursor.moveToFirst() ? IterationParams.fromCursor(cursor, type) : null;
        } finally {
            cursor.close();
        }
    }

    public IterationParams getParams(IterationParams.FeatureType type) {
        return loadIterationParams(type);
    }

    public IterationParams getIterationParams(IterationParams.FeatureType type) {
        return loadIterationParams(type);
    }
}
