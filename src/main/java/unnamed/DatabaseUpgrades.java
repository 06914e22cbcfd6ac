/*
 * Static migration steps for the locate SQLite database, each called from
 * LocateDatabaseHelper.onUpgrade when the stored version crosses that step's boundary. Most steps
 * run ALTER TABLE or DROP TABLE statements built from the table names held in
 * LocateDatabaseHelper. The Poi rebuild chains four private helpers through a FEN_TEMP table. The
 * Sta migration walks a cursor and rewrites or deletes each row. No step opens a transaction or
 * catches SQL errors, so a failing statement propagates to the caller.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kl.kitlocate.shared.KLConstants;

import org.json.JSONArray;

/**
 * Handler for all database sql upgrades.
 * Called individually by the Locate Database Helper whenever necessary.
 */
public class DatabaseUpgrades {

   /**
    * Rewrite data of Sta Table into new format.
    */
   static void migrateStaContent(SQLiteDatabase db) {
      // Reads the id and content of every row; the null arguments mean no filter, grouping or
      // ordering.
      Cursor cursor = db.query(
                "KitLocateStaTable",
                new String[] { "_id", "f_txt_Content" },
                null,
                null,
                null,
                null,
                null);

      // A null cursor ends the migration with no change.
      if (cursor == null) { return; }

      // On an empty table getCount is zero, so the loop body never runs.
      cursor.moveToFirst();
      // One ContentValues is reused for every row; it only ever holds the content column, which
      // each update overwrites.
      ContentValues newContentValue = new ContentValues();
      for (int row = 0; row < cursor.getCount(); row++) {
         long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
         String content = cursor.getString(cursor.getColumnIndexOrThrow("f_txt_Content"));

         // Converts the delimited string to a JSON array string; null in gives null out.
         content = splitContentPair(content);

         // Rows whose content is null cannot be converted, so they are deleted instead of updated.
         if (content != null) {
            newContentValue.put("f_txt_Content", content);
            db.update(
                      "KitLocateStaTable",
                      newContentValue,
                      "_id = ?",
                      new String[] { String.valueOf(id) });
         }
         else {
            db.delete(
                    "KitLocateStaTable",
                    "_id = ?",
                    new String[] { String.valueOf(id) });
         }

         // Stops early if the cursor cannot advance, in addition to the getCount bound.
         if (!cursor.moveToNext()) { break; }
      }

      cursor.close();
   }

   /**
    * Adds the column indicating if a setting was set by the user
    */
   static void addIsUserSettingsColumn(SQLiteDatabase db) {
      // Adds a nullable column; existing rows hold NULL until the update below sets the listed ids
      // to 1.
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kLclTable + " ADD COLUMN f_int_IsUserSettings integer;");

      // Builds a comma-separated list from each constant's getTime() value, and these values are
      // matched against the Lcl _id column. The last entry has no trailing comma, so the IN clause
      // stays valid; for example, times 11 and 12 give IN (11,12).
      StringBuilder userSettings = new StringBuilder();
      userSettings.append(KLConstants.settingDebugMode.getTime()).append(",");
      userSettings.append(KLConstants.settingPowerMode.getTime()).append(",");
      userSettings.append(KLConstants.settingMinDistance.getTime()).append(",");
      userSettings.append(KLConstants.PERIODIC_MINIMUM_DISTANCE.getTime()).append(",");
      userSettings.append(KLConstants.settingAuthToken.getTime()).append(",");
      userSettings.append(KLConstants.PERIODIC_MINIMUM_TIME.getTime()).append(",");
      userSettings.append(KLConstants.settingBackupUrl.getTime()).append(",");
      userSettings.append(KLConstants.INDICATOR_SAMPLE.getTime()).append(",");
      userSettings.append(KLConstants.geofenceFeatureKey.getTime()).append(",");
      userSettings.append(KLConstants.periodicFeatureKey.getTime()).append(",");
      userSettings.append(KLConstants.SYNC_GEOFENCE.getTime()).append(",");
      userSettings.append(KLConstants.settingAccuracyThreshold.getTime()).append(",");
      userSettings.append(KLConstants.settingSpeedLimit.getTime()).append(",");
      userSettings.append(KLConstants.MESSAGE_ICON.getTime()).append(",");
      userSettings.append(KLConstants.WIFI_HIDDEN_USE.getTime()).append(",");
      userSettings.append(KLConstants.GPS_HIDDEN_USE.getTime()).append(",");
      userSettings.append(KLConstants.callbackClassName.getTime()).append(",");
      userSettings.append(KLConstants.settingStatusFlag.getTime()).append(",");
      userSettings.append(KLConstants.settingPolicySigma.getTime()).append(",");
      userSettings.append(KLConstants.WIFI_OPEN.getTime()).append(",");
      userSettings.append(KLConstants.GPS_USE.getTime()).append(",");
      userSettings.append(KLConstants.AVERAGE_RESPONSE_TIME.getTime()).append(",");
      userSettings.append(KLConstants.settingPushToken.getTime()).append(",");
      userSettings.append(KLConstants.settingPriorityLevel.getTime()).append(",");
      userSettings.append(KLConstants.settingPushSenderId.getTime()).append(",");
      userSettings.append(KLConstants.settingFlagIota.getTime()).append(",");
      userSettings.append(KLConstants.INDICATOR_IDLE.getTime()).append(",");
      userSettings.append(KLConstants.settingPolicyPsi.getTime());
      // Rows whose _id is in the list get 1, and every other row keeps NULL.
      db.execSQL("UPDATE " + LocateDatabaseHelper.kLclTable + " SET f_int_IsUserSettings = 1 WHERE _id IN (" + userSettings.toString() + ");");
   }

   /**
    * Rebuilds the poi table, resetting the in and out counters
    */
   static void migratePoiTable(SQLiteDatabase database) {
      // Order matters: the copy needs both tables to exist, the drop must come before the rename
      // so the Poi name is free, and swapping copy and drop would lose every row.
      createFenTempTable(database);
      copyPoiToFenTemp(database);
      dropPoiTable(database);
      renameFenTempToPoi(database);
   }

   /**
    * Drops the Cat table
    */
   static void dropCatTable(SQLiteDatabase database) {
      // Plain DROP TABLE without IF EXISTS, so it fails if the Cat table is absent; the later
      // onCreate call in onUpgrade recreates it with the current schema.
      String dropCatTableCmd =
                "DROP TABLE " + LocateDatabaseHelper.kCatTable;
      database.execSQL(dropCatTableCmd);
   }

   /**
    * Check if column in table exists
    *
    * @param db         - database
    * @param tableName  - table name
    * @param columnName - column name
    * @return boolean indicating if column exist in table
    */
   static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
      // LIMIT 1 keeps the query small; the cursor's column names come from the statement itself,
      // so the check also works on a table with no rows.
      Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
      // getColumnIndex returns -1 for a column name the cursor does not have.
      boolean exists = cursor.getColumnIndex(columnName) != -1;
      cursor.close();
      return exists;
   }

   /**
    * Split content strings appended with few content strings together into JSONArray.
    */
   private static String splitContentPair(String content) {
      // Null content returns null, which makes migrateStaContent delete the row.
      if (content != null) {
         JSONArray jsonArray = new JSONArray();
         // String.split drops trailing empty pieces: 'a!==!==b' gives [a, b], while 'a!==!=='
         // gives [a].
         String[] valuesToSave = content.split("!==!==");
         for (String value : valuesToSave) {
            jsonArray.put(value);
         }
         // Pads the array to at least two entries, so 'a' becomes ["a",""] and an empty string
         // becomes ["",""]; three or more pieces are kept as they are.
         while (jsonArray.length() < 2) {
            jsonArray.put("");
         }
         return jsonArray.toString();
      }
      return null;
   }

   /**
    * Adds the network columns to the Cat table
    */
   static void addCatColumns(SQLiteDatabase db) {
      // The columns are added without NOT NULL, so existing rows hold NULL in them, while a
      // freshly created Cat table declares them not null.
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kCatTable + " ADD COLUMN f_txt_NetworkOperator text;");
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kCatTable + " ADD COLUMN f_txt_NetworkType text;");
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kCatTable + " ADD COLUMN f_int_SignalStrength integer;");
   }

   /**
    * Rename table FEN_TEMP as KitLocatePoiTable
    */
   private static void renameFenTempToPoi(SQLiteDatabase db) {
      // Runs last in migratePoiTable, after the old Poi table has been dropped, so the name is
      // free.
      String renameFenTempToPoiCmd =
                "ALTER TABLE FEN_TEMP RENAME TO " + LocateDatabaseHelper.kPoiTable;
      db.execSQL(renameFenTempToPoiCmd);
   }

   /**
    * Adding columns needed by Walking
    */
   static void addTurWalkingColumns(SQLiteDatabase db) {
      // SQLite needs a non-null default to add a NOT NULL column, so existing Tur rows take 0; the
      // Selection column stays nullable with default 0.
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kTurTable + " ADD COLUMN f_int_IntensiveWalkingDetection integer not null DEFAULT 0;");
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kThunderSelectionTable + " ADD COLUMN f_int_WalkingDetectionWindow integer DEFAULT 0;");
   }

   /**
    * Adding columns needed by ForceIteration
    */
   static void addTurForceIterationColumns(SQLiteDatabase db) {
      // Same pattern as the walking columns: Tur gets a NOT NULL column defaulting to 0, and
      // Selection gets a nullable one.
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kTurTable + " ADD COLUMN f_int_ForceIteration integer not null DEFAULT 0;");
      db.execSQL("ALTER TABLE " + LocateDatabaseHelper.kThunderSelectionTable + " ADD COLUMN f_int_ForceIteration integer DEFAULT 0;");
   }

   /**
    * Drop the old table KitLocatePoiTable
    */
   private static void dropPoiTable(SQLiteDatabase db) {
      // Called only after copyPoiToFenTemp, so the rows already live in FEN_TEMP.
      String dropPoiCmd = "DROP TABLE " + LocateDatabaseHelper.kPoiTable;
      db.execSQL(dropPoiCmd);
   }

   /**
    * Copy poi data from KitLocatePoiTable to FEN_TEMP
    */
   private static void copyPoiToFenTemp(SQLiteDatabase db) {
      // Copies every Poi row column by column, except InCounter and OutCounter. These two are
      // replaced by '' literals, which resets them and still satisfies their not null constraint.
      // _id is left out of the list, so FEN_TEMP assigns new autoincrement ids.
      String addFenDataToFenTempCmd =
                "INSERT INTO FEN_TEMP " +
                          "(" +
                          "f_txt_ServerUniqueID , " +
                          "f_txt_UserUniqueID , " +
                          "f_txt_Group , " +
                          "f_txt_AdditionalInfo , " +
                          "f_int_Type , " +
                          "f_flt_Latitude , " +
                          "f_flt_Longitude , " +
                          "f_flt_RadiusPushInMeters , " +
                          "f_flt_RadiusNearInMeters , " +
                          "f_int_InVerificationsCounter , " +
                          "f_int_InVerificationTimeInSeconds , " +
                          "f_int_OutVerificationsCounter , " +
                          "f_int_OutVerificationTimeInSeconds , " +
                          "f_txt_InCounter , " +
                          "f_txt_OutCounter , " +
                          "f_int_IntermediateCounter , " +
                          "f_int_Disposal , " +
                          "f_int_DateForSelfDisposal , " +
                          "f_int_Trigger , " +
                          "f_int_TriggerDefaultValue , " +
                          "f_int_Received" +
                          ") " +
                          "SELECT " +
                          "f_txt_ServerUniqueID , " +
                          "f_txt_UserUniqueID , " +
                          "f_txt_Group , " +
                          "f_txt_AdditionalInfo , " +
                          "f_int_Type , " +
                          "f_flt_Latitude , " +
                          "f_flt_Longitude , " +
                          "f_flt_RadiusPushInMeters , " +
                          "f_flt_RadiusNearInMeters , " +
                          "f_int_InVerificationsCounter , " +
                          "f_int_InVerificationTimeInSeconds , " +
                          "f_int_OutVerificationsCounter , " +
                          "f_int_OutVerificationTimeInSeconds , " +
                          "'' , " +
                          "'' , " +
                          "f_int_IntermediateCounter , " +
                          "f_int_Disposal , " +
                          "f_int_DateForSelfDisposal , " +
                          "f_int_Trigger , " +
                          "f_int_TriggerDefaultValue , " +
                          "f_int_Received " +
                          "FROM " + LocateDatabaseHelper.kPoiTable;
      db.execSQL(addFenDataToFenTempCmd);
   }

   /**
    * Temporary table used while rebuilding KitLocatePoiTable
    */
   private static void createFenTempTable(SQLiteDatabase db) {
      // Matches the Poi definition in LocateDatabaseHelper.onCreate column for column, so after
      // the rename the table has the current schema. Because of 'if not exists', a leftover
      // FEN_TEMP is reused rather than replaced.
      String createFenCommand =
                "create table if not exists FEN_TEMP (_id integer primary key autoincrement," +
                          " f_txt_ServerUniqueID text not null," +
                          " f_txt_UserUniqueID text not null," +
                          " f_txt_Group text not null," +
                          " f_txt_AdditionalInfo text not null," +
                          " f_int_Type integer not null," +
                          " f_flt_Latitude float not null," +
                          " f_flt_Longitude float not null," +
                          " f_flt_RadiusPushInMeters float not null," +
                          " f_flt_RadiusNearInMeters float not null," +
                          " f_int_InVerificationsCounter integer not null," +
                          " f_int_InVerificationTimeInSeconds integer not null," +
                          " f_int_OutVerificationsCounter integer not null," +
                          " f_int_OutVerificationTimeInSeconds integer not null," +
                          " f_txt_InCounter text not null," +
                          " f_txt_OutCounter text not null," +
                          " f_int_IntermediateCounter integer not null," +
                          " f_int_Disposal integer not null," +
                          " f_int_DateForSelfDisposal integer not null," +
                          " f_int_Trigger integer not null," +
                          " f_int_TriggerDefaultValue integer not null," +
                          " f_int_Received integer not null" +
                          ");";
      db.execSQL(createFenCommand);
   }
}
