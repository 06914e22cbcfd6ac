/*
 * Holds one election outcome as a master and a list of slaves, and moves it to and from the
 * selection table. getMembers flattens the two into one list with the master first; store writes
 * that list, one row per member, marking the master with a flag; load reads the rows back and
 * splits them by that flag. isSameState compares two outcomes by member ids only, not by the
 * scores or feature parameters the rows also carry. The constructor keeps the caller's slave list
 * and getSlaves returns that same list, so a change made through either is seen by the state.
 */
package unnamed;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The outcome of a master/slave election between the apps on the device that bundle the library:
 * which package runs the location loop (the master) and which follow it. It is stored in the
 * selection table, one row per member.
 */
public class MasterSlaveState extends ExtraBaseObject {

    private ExtraParameters master;
    private final ArrayList<ExtraParameters> slaves;

    /**
     * load passes a null request, so a state read back from the table carries no request of its
     * own.
     */
    public MasterSlaveState(PrefsStore prefs, ExtraBaseObject request, ExtraParameters master, ArrayList<ExtraParameters> slaves) {
        super(prefs, request);
        this.master = master;
        this.slaves = slaves;
    }

    public ExtraParameters getMaster() {
        return master;
    }

    public ArrayList<ExtraParameters> getSlaves() {
        return slaves;
    }

    /**
     * The master first, then the slaves.
     */
    public ArrayList<ExtraParameters> getMembers() {
        ArrayList<ExtraParameters> members = new ArrayList<ExtraParameters>();
        if (master != null) {
            members.add(master);
        }
        // The slave list must not be null; load always supplies one, empty when no slave rows
        // exist.
        members.addAll(slaves);
        return members;
    }

    /**
     * This state while it names a master, else null.
     */
    public MasterSlaveState getActive() {
        // Lets a caller treat a state without a master the same as no state at all.
        return master != null ? this : null;
    }

    /**
     * The master is this package or one still installed.
     */
    public boolean isValid(PrefsStore prefs) {
        if (master == null) {
            return false;
        }
        // The own package needs no lookup, since it is certainly installed.
        if (master.isOwnPackage(prefs)) {
            return true;
        }
        try {
            // The master's id is used as the package name; getPackageInfo throws
            // NameNotFoundException when no such package is installed.
            prefs.getContext().getPackageManager().getPackageInfo(master.getId(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSameState(MasterSlaveState first, MasterSlaveState second) {
        if (first == null || second == null) {
            // Two nulls are the same state; one null and one state are not.
            return first == second;
        }
        ArrayList<ExtraParameters> firstMembers = first.getMembers();
        ArrayList<ExtraParameters> secondMembers = second.getMembers();
        // Cheap checks first: equal member counts, both or neither having a master, and the same
        // master id. For example, master A with slaves B and C against master A with slaves C and
        // B passes all three.
        if (firstMembers.size() != secondMembers.size()
                || (first.master == null) != (second.master == null)
                || (first.master != null && !first.master.hasSameId(second.master))) {
            return false;
        }
        // Slave order does not matter: each member's id only has to appear somewhere in the other
        // list, so the example above ends as the same state.
        for (ExtraParameters member : firstMembers) {
            if (!containsId(member, secondMembers)) {
                return false;
            }
        }
        return true;
    }

    public void store(PrefsStore prefs) {
        SQLiteDatabase db = prefs.database();
        // Delete and inserts share one transaction, so a failure midway leaves the previous
        // election in the table instead of a partial one.
        db.beginTransaction();
        try {
            db.delete(LocateDatabaseHelper.kThunderSelectionTable, null, null);
            for (ExtraParameters member : getMembers()) {
                ContentValues values = new ContentValues();
                values.put("_id", member.getId());
                // Falls back to the id when no package name is set, so the column is filled for
                // every stored member.
                values.put("f_txt_PackageName", member.getPackageName() != null ? member.getPackageName() : member.getId());
                values.put("f_txt_SdkVersion", member.getSdkVersion());
                // Compared by reference; only the object held as master gets the flag.
                values.put("f_int_Master", member == master ? 1 : 0);
                values.put("f_int_ClientScore", member.getClientScore());
                values.put("f_int_ServerScore", member.getServerScore());
                IterationParams params = member.getFeatureManager();
                // Without feature parameters those columns are not written, and load then treats a
                // null f_int_Wait as a member without parameters.
                if (params != null) {
                    values.put("f_int_LongerLocationWindow", params.isLongerLocationWindow() ? 1 : 0);
                    values.put("f_int_Critical", params.isCriticalArea() ? 1 : 0);
                    values.put("f_int_OpenWifi", params.isOpenWifi() ? 1 : 0);
                    values.put("f_int_OpenGPS", params.isOpenGps() ? 1 : 0);
                    values.put("f_int_AvoidIDLE", params.isAvoidIdle() ? 1 : 0);
                    values.put("f_int_HasProblem", params.isProblem() ? 1 : 0);
                    values.put("f_int_Wait", params.getResultWaitingTime());
                    values.put("f_int_LastRunTime", params.getLastExecutionTime());
                    values.put("f_int_WalkingDetectionWindow", params.isLongerActivityRecognitionWindow() ? 1 : 0);
                    values.put("f_int_ForceIteration", params.isForceIteration() ? 1 : 0);
                }
                // A package both master and slave keeps the master's row.
                db.insertWithOnConflict(LocateDatabaseHelper.kThunderSelectionTable, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Without this mark, endTransaction rolls everything back, including the delete.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Never null: without a stored election the state has no master and no slaves.
     */
    public static MasterSlaveState load(PrefsStore prefs) {
        ExtraParameters master = null;
        ArrayList<ExtraParameters> slaves = new ArrayList<ExtraParameters>();
        Cursor cursor = prefs.database().query(LocateDatabaseHelper.kThunderSelectionTable, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Rebuilt with a null request; only the fields stored by store are restored.
                ExtraParameters member = new ExtraParameters(prefs, null);
                member.setId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                member.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("f_txt_PackageName")));
                member.setSdkVersion(cursor.getString(cursor.getColumnIndexOrThrow("f_txt_SdkVersion")));
                member.setClientScore(cursor.getInt(cursor.getColumnIndexOrThrow("f_int_ClientScore")));
                member.setServerScore(cursor.getInt(cursor.getColumnIndexOrThrow("f_int_ServerScore")));
                // The wait column tells whether feature parameters were stored for this member.
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("f_int_Wait"))) {
                    member.setFeatureManager(IterationParams.fromWalkingCursor(cursor, IterationParams.FeatureType.FEATURE_MANAGER));
                }
                // If several rows carry the master flag, the last one read becomes master and the
                // earlier ones are dropped.
                boolean isMaster = cursor.getInt(cursor.getColumnIndexOrThrow("f_int_Master")) != 0;
                member.setChosen(isMaster);
                if (isMaster) {
                    master = member;
                } else {
                    slaves.add(member);
                }
            }
        } finally {
            // Closed in finally so a column missing from the table, which makes
            // getColumnIndexOrThrow throw, does not leak the cursor.
            cursor.close();
        }
        return new MasterSlaveState(prefs, null, master, slaves);
    }
}
