/*
 * Opens the locate SQLite database through SQLiteOpenHelper, creating seven tables on first use
 * and bringing older files up to schema version 10. onUpgrade runs the DatabaseUpgrades steps that
 * apply, then calls onCreate so that any dropped or absent table is recreated with its current
 * definition. It finally passes both versions to PrefsStore. DatabaseUpgrades builds its SQL from
 * the package-private table-name constants declared here.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocateDatabaseHelper extends SQLiteOpenHelper {

   // Database
   private static final int kLocateDatabaseVer = 10;
   /**
    * File name passed to SQLiteOpenHelper; changing it opens a different, empty database.
    */
   private static final String kLocateDatabaseName = "KitLocateDatabase";
   /**
    * The package-private names are read by DatabaseUpgrades; the private ones are used only inside
    * this class.
    */
   static final String kLclTable = "KitLocateLclTable";
   static final String kCatTable = "KitLocateCatTable";
   private static final String kGlbTable = "KitLocateGlbTable";
   static final String kPoiTable = "KitLocatePoiTable";
   private static final String kStaTable = "KitLocateStaTable";
   static final String kTurTable = "KitLocateTurTable";
   static final String kThunderSelectionTable = "KitLocateSelectionTable";

   /**
    * Returns only the statement text, so callers must pass it to execSQL. IF EXISTS turns the drop
    * of a missing table into a no-op.
    */
   private String dropTableStatement(String inTableName) {
      return "DROP TABLE IF EXISTS " + inTableName;
   }

   /**
    * Construct the helper
    *
    * @param inContext - context
    */
   public LocateDatabaseHelper(Context inContext) {
      // SQLiteOpenHelper compares this version with the stored one to choose between onCreate and
      // onUpgrade. Raising it needs a matching step in onUpgrade and matching definitions in
      // onCreate.
      super(inContext, kLocateDatabaseName, null, kLocateDatabaseVer);
   }

   /**
    * Drop all tables from the DB
    *
    * @param inDropDatabase - database
    */
   public void dropAllTables(SQLiteDatabase inDropDatabase) {

      // Drops the seven tables that onCreate defines but does not recreate them; onUpgrade leaves
      // that to its later onCreate call.
      inDropDatabase.execSQL(dropTableStatement(kPoiTable));
      inDropDatabase.execSQL(dropTableStatement(kStaTable));
      inDropDatabase.execSQL(dropTableStatement(kCatTable));
      inDropDatabase.execSQL(dropTableStatement(kGlbTable));
      inDropDatabase.execSQL(dropTableStatement(kLclTable));
      inDropDatabase.execSQL(dropTableStatement(kTurTable));
      inDropDatabase.execSQL(dropTableStatement(kThunderSelectionTable));
   }

   /**
    * Every statement uses 'if not exists', so on a database that already has some tables only the
    * missing ones are added; onUpgrade relies on this when it calls onCreate.
    */
   @Override
   public void onCreate(SQLiteDatabase inDropDatabase) {

      // Must stay column-for-column in step with createFenTempTable in DatabaseUpgrades, whose
      // copy becomes this table after the version 5 rebuild.
      String lPoisTablesCmd =
                "create table if not exists "
                          + kPoiTable
                          + " (_id integer primary key autoincrement,"
                          + " f_txt_ServerUniqueID text not null,"
                          + " f_txt_UserUniqueID text not null,"
                          + " f_txt_Group text not null,"
                          + " f_txt_AdditionalInfo text not null,"
                          + " f_int_Type integer not null,"
                          + " f_flt_Latitude float not null,"
                          + " f_flt_Longitude float not null,"
                          + " f_flt_RadiusPushInMeters float not null,"
                          + " f_flt_RadiusNearInMeters float not null,"
                          + " f_int_InVerificationsCounter integer not null,"
                          + " f_int_InVerificationTimeInSeconds integer not null,"
                          + " f_int_OutVerificationsCounter integer not null,"
                          + " f_int_OutVerificationTimeInSeconds integer not null,"
                          + " f_txt_InCounter text not null,"
                          + " f_txt_OutCounter text not null,"
                          + " f_int_IntermediateCounter integer not null,"
                          + " f_int_Disposal integer not null,"
                          + " f_int_DateForSelfDisposal integer not null,"
                          + " f_int_Trigger integer not null,"
                          + " f_int_TriggerDefaultValue integer not null,"
                          + " f_int_Received integer not null);";

      // f_txt_Content is nullable; the version 7 migration deletes rows where it is null.
      String lStaTablesCmd =
                "create table if not exists "
                          + kStaTable
                          + " (_id integer primary key autoincrement,"
                          + " f_int_Type integer not null,"
                          + " f_txt_Content text,"
                          + " f_txt_Date text not null);";

      // Poi and Sta use autoincrement, while this table, Glb, Lcl and Tur use a plain integer
      // primary key, which SQLite fills when an insert omits it.
      String lCatTablesCmd =
                "create table if not exists "
                          + kCatTable
                          + " (_id integer primary key,"
                          + " f_txt_Time text not null,"
                          + " f_txt_ReceiveTime text not null,"
                          + " f_int_Internet integer not null,"
                          + " f_int_Wifi integer not null,"
                          + " f_flt_Latitude float not null,"
                          + " f_flt_Longitude float not null,"
                          + " f_flt_Accuracy float not null,"
                          + " f_flt_Speed float not null,"
                          + " f_txt_Provider text not null,"
                          + " f_txt_NetworkOperator text not null,"
                          + " f_txt_NetworkType text not null,"
                          + " f_int_SignalStrength integer not null);";

      String lGlbTablesCmd =
                "create table if not exists "
                          + kGlbTable
                          + " (_id integer primary key,"
                          + " f_txt_Value text not null);";

      // f_int_IsUserSettings is nullable; addIsUserSettingsColumn sets it to 1 only for the ids it
      // lists.
      String lLclTablesCmd =
                "create table if not exists "
                          + kLclTable
                          + " (_id integer primary key,"
                          + " f_txt_Value text not null,"
                          + " f_int_IsUserSettings integer);";

      String lTurTablesCmd =
                "create table if not exists "
                          + kTurTable
                          + " (_id integer primary key,"
                          + " f_int_LongerLocationWindow integer not null,"
                          + " f_int_Critical integer not null,"
                          + " f_int_OpenWifi integer not null,"
                          + " f_int_OpenGPS integer not null,"
                          + " f_int_AvoidIDLE integer not null,"
                          + " f_int_HasProblem integer not null,"
                          + " f_int_Wait integer not null,"
                          + " f_int_LastRunTime integer not null,"
                          + " f_int_IntensiveWalkingDetection integer not null,"
                          + " f_int_ForceIteration integer not null)";

      // Only this table has a text primary key, and its run-state columns are nullable, unlike the
      // matching not null columns in the Tur table.
      String lSelectionTable =
                "create table if not exists "
                          + kThunderSelectionTable
                          + " (_id text primary key,"
                          + " f_txt_PackageName text not null,"
                          + " f_txt_SdkVersion text not null,"
                          + " f_int_Master integer not null,"
                          + " f_int_ClientScore integer not null,"
                          + " f_int_ServerScore integer not null,"
                          + " f_int_LongerLocationWindow integer,"
                          + " f_int_Critical integer,"
                          + " f_int_OpenWifi integer,"
                          + " f_int_OpenGPS integer,"
                          + " f_int_AvoidIDLE integer,"
                          + " f_int_HasProblem integer,"
                          + " f_int_Wait integer,"
                          + " f_int_LastRunTime integer,"
                          + " f_int_WalkingDetectionWindow integer,"
                          + " f_int_ForceIteration integer)";

      inDropDatabase.execSQL(lPoisTablesCmd);
      inDropDatabase.execSQL(lStaTablesCmd);
      inDropDatabase.execSQL(lCatTablesCmd);
      inDropDatabase.execSQL(lGlbTablesCmd);
      inDropDatabase.execSQL(lLclTablesCmd);
      inDropDatabase.execSQL(lTurTablesCmd);
      inDropDatabase.execSQL(lSelectionTable);
   }

   /**
    * An upgrade from version 1 drops every table, and the tables come back empty. From any other
    * version, each step whose boundary lies in the range from old (exclusive) to new (inclusive)
    * runs in ascending order. For example, old 6 and new 10 run the steps for 7, 8, 9 and 10 and
    * skip those for 3 and 5.
    */
   @Override
   public void onUpgrade(SQLiteDatabase inDropDatabase, int inOldVersion, int inNewVersion) {

      // Equal versions skip all migrations but still reach onCreate and the PrefsStore call.
      if (inOldVersion != inNewVersion) {
         if (inOldVersion == 1) {
            dropAllTables(inDropDatabase);
         }
         else {
            if (inNewVersion >= 3 && inOldVersion < 3) {
               dropTableStatement(kPoiTable);
            }

            if (inNewVersion >= 5 && inOldVersion < 5) {
               DatabaseUpgrades.migratePoiTable(inDropDatabase);
               DatabaseUpgrades.dropCatTable(inDropDatabase);
            }

            // Decided by whether the column is present rather than by version, so the step runs on
            // any non-version-1 upgrade whose Lcl table lacks the column and never adds the column
            // twice.
            if (!DatabaseUpgrades.hasColumn(inDropDatabase, kLclTable, "f_int_IsUserSettings")) {
               DatabaseUpgrades.addIsUserSettingsColumn(inDropDatabase);
            }

            if (inNewVersion >= 7 && inOldVersion < 7) {
               DatabaseUpgrades.migrateStaContent(inDropDatabase);
            }

            if (inNewVersion >= 8 && inOldVersion < 8) {
               DatabaseUpgrades.addCatColumns(inDropDatabase);
            }

            if (inNewVersion >= 9 && inOldVersion < 9) {
               DatabaseUpgrades.addTurWalkingColumns(inDropDatabase);
            }

            if (inNewVersion >= 10 && inOldVersion < 10) {
               DatabaseUpgrades.addTurForceIterationColumns(inDropDatabase);
            }
         }
      }

      // Recreates the tables removed above with the current schema, such as all of them after the
      // version 1 wipe or the Cat table after the version 5 step.
      onCreate(inDropDatabase);

      // PrefsStore receives the new version before the old one, the reverse of this method's
      // parameter order.
      PrefsStore.onDatabaseUpgrade(inDropDatabase, inNewVersion, inOldVersion);
   }
}
