/*
 * Models one geofence: a point with radii, a type, trigger and disposal budgets, an expiration,
 * in/out verification settings and change tracking for storage. Instances come from a database
 * Cursor (one row, or every row through listFromCursor) or from the coordinate constructors. Most
 * chaining setters set dirty and a per-field changed flag only when the value really differs, and
 * toContentValues writes back either every column or only the flagged ones. A fix is classified by
 * evaluatePosition, then tryEnterIn/tryEnterOut start a counter date and report once the stay has
 * lasted long enough per isIn/isOut, and consumeTrigger spends one trigger and one disposal. Many
 * fields use -1 to mean "unlimited" or "take the PrefsStore default".
 */
package com.kl.kitlocate.class_interface;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.shared.KLConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import unnamed.LocateHelper;
import unnamed.PrefsStore;
import unnamed.TimeUtils;

/**
 * Serializable, so every field below, including the change flags, travels with a serialized
 * instance.
 */
@KitLocateInterface
public class KLGeofence implements Serializable {
	/**
	 * All four sentinels are -1. The same -1 stands for "unlimited" in disposal and
	 * expirationMillis and for "use the preference default" in the radius and verification fields.
	 */
	@KitLocateInterface
	public static int getDisposalNone() { return -1; }
	/**
	 * Also the lowest value setTrigger accepts: -1 is kept and never decremented by
	 * consumeTrigger, while anything below -1 is ignored.
	 */
	@KitLocateInterface
	public static int getTriggerAlways() { return -1; }
	@KitLocateInterface
	public static int getVerificationDefault() { return -1; }
	@KitLocateInterface
	public static float getRadiusDefault() { return -1.0F; }
	
	
	/*
		IN => 1x "In-Trigger"
		OUT => 0x "In-Trigger"
	*/

	// Attribute
	private long 		idPrimary;				//!< IntID des Geofence
	/**
	 * Blank after reset; hasServerId treats an empty string as "no server id".
	 */
	private String 		idServer;				//!< StringID des Geofence vom Server
	private String 		idUser;					//!< StringID des Geofence vom Benutzer
	private String 		group;					//!< Gruppe, zu dem der Fence gehoert, optional
	private String		additionalInfo;			//!< Zusatzinfo zum Geofence
	private float 		latitude;				//!< Breitengrad
	private float 		longitude;				//!< Laengengrad
	private Date 		inCounterDate;			//!< Datum des ersten -IN-Treffers fuer diesen Geofence
	private Date 		outCounterDate;			//!< Datum des ersten -OUT-Treffers fuer diesen Geofence
	private long		expirationMillis;		//!< Ablauf/Ungueltigkeit, -1 = unbegrenzt
	private int			disposal;				//!< Anzahl an Geofence-Treffern, bis der Fence inaktiv wird, -1 = nicht begrenzt
	
	/**
	 * 0 means no trigger left (consumeTrigger does nothing), -1 never runs out, and a positive
	 * value is reduced by one on each consumeTrigger.
	 */
	private int 		trigger;
	/**
	 * Value that applyDefaultTrigger copies into trigger when trigger is 0; reset sets it to 1.
	 */
	private int 		triggerDefault;
	private int 		intermediateCounter;	//!< Zaehler umd Ein/Austritt in einem unsicheren Bereich zu verifizieren (intermediate)
	private float 		pushRadius;				//!< Radius um den Punkt in Metern, -1 = Standardwert
	/**
	 * Persisted and printed, but none of the shown logic reads it beyond storage.
	 */
	private float 		nearRadius;
	/* Verify in/out */
	private int 		inVerificationsCounter;
	private int 		inVerificationTime;		//!< Dauer in Sekunden je Verifikation, wie lange die aktuelle Position "IN" sein muss
	/**
	 * Same -1 fallback rule as the in-counter, resolved by getOutVerificationCounter.
	 */
	private int 		outVerificationsCounter;
	private int			outVerificationTime;
	private Source		source;					//!< Von welcher Quelle kommt der Geofence (nur fuer interne Verwendung)
	private Type 		type;					//!< Typ des Geofence
	
	/**
	 * Cleared by markAllChanged(false); isDirty also reports true while idPrimary is -1, even when
	 * this flag is false.
	 */
	private boolean dirty;				//!< Hat sich ein Attribut geaendert (true) und wurde noch nicht in der DB gespeichert
	/**
	 * One flag per stored column. toContentValues(false) writes only the columns whose flag is
	 * set, so a setter that skips its flag leaves that column unwritten.
	 */
	private boolean changedIdServer;
	private boolean changedIdUser;
	private boolean changedGroup;
	private boolean changedType;
	private boolean changedLatitude;
	private boolean changedLongitude;
	private boolean changedPushRadius;
	private boolean changedNearRadius;
	private boolean changedInVerificationsCounter;
	private boolean changedInVerificationTime;
	private boolean changedInCounterDate;
	private boolean changedOutCounterDate;
	private boolean changedIntermediateCounter;
	private boolean changedDisposal;
	private boolean changedExpiration;
	private boolean changedTrigger;
	private boolean changedSource;
	private boolean changedTriggerDefault;
	private boolean changedAdditionalInfo;
	private boolean changedOutVerificationsCounter;
	private boolean changedOutVerificationTime;
	
	/**
	 * Result of evaluatePosition: NOT_ACTIVE for an expired or used-up fence, NONE when the value
	 * falls between the intermediate thresholds.
	 */
	public enum LocationZone {IN, OUT, INTERMEDIATE_IN, INTERMEDIATE_OUT, NOT_ACTIVE, NONE}
	/**
	 * The code is stored in column f_int_Received and read back through fromCode.
	 */
	public enum Source {
		NONE 	(0),
		SERVER 	(1),
		USER 	(2);
		private int code;
		private Source(int code) {this.code = code;}
		public final int getCode() {return code;} 
		public final boolean matches(Source source) {return getCode() == source.getCode();}
		/**
		 * Any code without a match, such as 7, maps to NONE instead of throwing.
		 */
		public static Source fromCode(int code) {
			for (Source nul:Source.values()) {
				if(nul.getCode() == code) return nul;
			}
			return NONE;
		}
	};
	/**
	 * The code is stored in column f_int_Type; fromCode turns unknown codes into NONE.
	 */
	public enum Type {
		NONE 	(0),
		IN 		(1),
		OUT 	(2);
		private int code;
		private Type(int code) {this.code = code;}
		public final int getCode() {return code;} 
		public final boolean matches(Type type) {return type.getCode() == getCode();}
		public static Type fromCode(int code) {
			for (Type nul:Type.values()) {
				if(nul.getCode() == code) return nul;
			}
			return NONE;
		}
	};
	
	/**
	 * Classifies one fix against this fence, using four thresholds read from PrefsStore on each
	 * call. The checks run in a fixed order and the first that matches wins.
	 */
	public LocationZone evaluatePosition(Context context, PrefsStore prefs, KLLocationValue newLocation) {
		LocationZone geofenceLocationStatus;
	
		// if the geofence is not active, do not check it!
		if (!this.isActive()) {
			return LocationZone.NOT_ACTIVE;
		}
	
		// The value comes from TimeUtils.computeDistance and is only compared against the
		// preference thresholds below, never against this fence's own radii.
		float distance = TimeUtils.computeDistance(context, newLocation, this);
		float nearFactor = prefs.getFloat(KLConstants.zoneInThreshold);
		float upperBoundFactor = prefs.getFloat(KLConstants.zoneIntermediateInThreshold);
		float lowerBoundFactor = prefs.getFloat(KLConstants.zoneIntermediateOutThreshold);
		float farFactor = prefs.getFloat(KLConstants.zoneOutThreshold);
		
		// Example with zoneInThreshold 0.8, zoneOutThreshold 0.2, intermediate-in 0.6 and
		// intermediate-out 0.4: a value of 0.9 gives IN, 0.1 gives OUT, 0.7 gives INTERMEDIATE_IN,
		// 0.3 gives INTERMEDIATE_OUT and 0.5 gives NONE.
		if (distance >= nearFactor) {
			geofenceLocationStatus = LocationZone.IN;
		} else if (distance <= farFactor) {
			geofenceLocationStatus = LocationZone.OUT;
		} else if (distance > upperBoundFactor) {
			geofenceLocationStatus = LocationZone.INTERMEDIATE_IN;
		} else if (distance < lowerBoundFactor) {
			geofenceLocationStatus = LocationZone.INTERMEDIATE_OUT;
		} else {
			geofenceLocationStatus = LocationZone.NONE;
		}
		return geofenceLocationStatus;
	}
		

	/**
	 * Erzeugt ein String-Array mit allen Feldern der Instanz
	 * @return Array
	 */
	public String[] toStringArray() {
		// Fixed order of 17 entries. idServer, source and the two counter dates are left out, and
		// null group or additionalInfo come through as null.
		String[] out = new String[]{
				String.valueOf(idPrimary),
				idUser, 
				String.valueOf(latitude),
				String.valueOf(longitude),
				String.valueOf(type.getCode()),
				String.valueOf(pushRadius), 
				String.valueOf(nearRadius),
				String.valueOf(inVerificationsCounter),
				String.valueOf(inVerificationTime),
				String.valueOf(outVerificationsCounter),
				String.valueOf(outVerificationTime),
				String.valueOf(trigger),
				String.valueOf(triggerDefault),
				String.valueOf(disposal),
				String.valueOf(expirationMillis),
				group,
				additionalInfo
				};
		return out;
	}
	
	
	/**
	 * Clears every change flag first and then assigns fields directly, not through setters, so
	 * afterwards dirty is false and all flags stay off. isDirty still reports true because
	 * idPrimary becomes -1.
	 */
	public void reset() {
		markAllChanged(false);
		idPrimary				= -1;
		idServer 				= "";
		idUser 					= "";
		group 					= "";
		// Coordinates start at a value no caller is likely to pass, so the first
		// setLatitude/setLongitude differs from it and is recorded as a change.
		latitude 				= -6488;
		longitude 				= -6488;
		additionalInfo 			= "";
		type 					= Type.NONE;
		nearRadius 				= getRadiusDefault();
		pushRadius 				= getRadiusDefault();
		inCounterDate 			= null;
		outCounterDate 			= null;
		intermediateCounter 	= 0;
		inVerificationTime 		= getVerificationDefault();
		inVerificationsCounter 	= getVerificationDefault();
		outVerificationTime		= getVerificationDefault();
		outVerificationsCounter	= getVerificationDefault();
		disposal 				= getDisposalNone();
		// -1 here means no expiration, which isActive treats as never expiring.
		expirationMillis 		= getDisposalNone();
		// Trigger 0 with default 1: applyDefaultTrigger would raise it to 1.
		trigger 				= 0;
		triggerDefault 			= 1;
		source 					= Source.NONE;
	}
	
	/**
	 * With alwaysUpdate true all 21 columns are emitted, as for an insert; with false only the
	 * flagged columns are emitted, for an update. idPrimary is never included, so the row key must
	 * be handled by the caller.
	 */
	public ContentValues toContentValues(boolean alwaysUpdate) {
		ContentValues values = new ContentValues();
		
		if (alwaysUpdate || isIdServerChanged()						) {
			values.put("f_txt_ServerUniqueID", idServer);	
		}
		if (alwaysUpdate || isIdUserChanged()						) {
			values.put("f_txt_UserUniqueID", idUser);				
		}	
		if (alwaysUpdate || isGroupChanged()						) {
			values.put("f_txt_Group", group);					
		}
		if (alwaysUpdate || isTypeChanged()							) {
			values.put("f_int_Type", type.getCode());					
		}
		if (alwaysUpdate || isLatitudeChanged()						) {
			values.put("f_flt_Latitude", latitude);					
		}
		if (alwaysUpdate || isLongitudeChanged()					) {
			values.put("f_flt_Longitude", longitude);					
		}
		if (alwaysUpdate || isPushRadiusChanged()					) {
			values.put("f_flt_RadiusPushInMeters", pushRadius);		
		}
		if (alwaysUpdate || isNearRadiusChanged()					) {
			values.put("f_flt_RadiusNearInMeters", nearRadius);			
		}
		if (alwaysUpdate || isInVerificationsCounterChanged()	) {
			values.put("f_int_InVerificationsCounter", inVerificationsCounter);			
		}
		if (alwaysUpdate || isInVerificationTimeChanged()			) {
			values.put("f_int_InVerificationTimeInSeconds", inVerificationTime);
		}
		if (alwaysUpdate || isOutVerificationsCounterChanged()	) {
			values.put("f_int_OutVerificationsCounter", outVerificationsCounter);			
		}
		if (alwaysUpdate || isOutVerificationTimeChanged()			) {
			values.put("f_int_OutVerificationTimeInSeconds", outVerificationTime);
		}
		if (alwaysUpdate || isInCounterDateChanged()				) {
			// The counter dates may be null; they are passed to TimeUtils.formatDate as they are.
			values.put("f_txt_InCounter", TimeUtils.formatDate(inCounterDate)				);
		}
		if (alwaysUpdate || isOutCounterDateChanged()				) {
			values.put("f_txt_OutCounter", TimeUtils.formatDate(outCounterDate)			);
		}
		if (alwaysUpdate || isIntermediateCounterChanged()			) {
			values.put("f_int_IntermediateCounter", intermediateCounter					);
		}
		if (alwaysUpdate || isDisposalChanged()					) {
			values.put("f_int_Disposal", disposal										);
		}
		if (alwaysUpdate || isExpirationChanged()	) {
			values.put("f_int_DateForSelfDisposal", expirationMillis);
		}
		if (alwaysUpdate || isTriggerChanged()		) {
			values.put("f_int_Trigger", trigger);
		}
		if (alwaysUpdate || isSourceChanged()		) {
			values.put("f_int_Received", source.getCode());
		}
		if (alwaysUpdate || isTriggerDefaultChanged()	) {
			values.put("f_int_TriggerDefaultValue", triggerDefault);
		}
		if (alwaysUpdate || isAdditionalInfoChanged()	) {
			values.put("f_txt_AdditionalInfo", additionalInfo);
		}
		return values;
	}
	
	@KitLocateInterface
	public boolean isInDB() {
		// Only checks idPrimary against -1; a saved fence gets its key through setIdPrimary, which
		// does not touch dirty.
		return hasId();
	}
	
	public boolean checkActive() {
		return isActive();
	}
	
	// checks the expiration date and disposal
	@KitLocateInterface
	public boolean isActive() {
		// Active when the expiration is -1 or not yet reached per LocateHelper.getSafeTimestamp(),
		// and disposal is not 0. Example: disposal 1 with no expiration is active, and one
		// consumeTrigger brings disposal to 0 and makes it inactive.
		return ((getExpirationDateInMillisecondsSince1970() == getDisposalNone()) || (LocateHelper.getSafeTimestamp() <= getExpirationDateInMillisecondsSince1970())) && (getDisposal() != 0);
	}
	
	
	@KitLocateInterface
	public KLGeofence setTrigger(int newTrigger) {
		// Values below -1 and unchanged values are ignored, leaving the flags untouched.
		if (newTrigger >= getTriggerAlways() && this.trigger != newTrigger) {
	        this.trigger = newTrigger;
	        dirty = true;
	        changedTrigger = true;
	    }
	    return this;
	}
	
	@KitLocateInterface
	public int getTrigger() {
		return trigger;
	}
	
	/**
	 *  Wenn Trigger Null ist, wird er auf 'TriggerDefaultValue' gestellt
	 *   
	 * @return true = Trigger wurde jetzt veraendert, false = Trigger veraendert sich nicht
	 */
	public boolean applyDefaultTrigger() {
		// Reports true whenever trigger was 0, even if the default is also 0 and setTrigger
		// changes nothing.
		boolean out = false;
		if (this.getTrigger() == 0) {
			this.setTrigger(this.getTriggerDefaultValue());
			out = true;
		}
		return out;
	}
	
	/**
	 * 1. Trigger Null? => raus 
	 * 2. Geofence gespeichert UND aktiv (Ablaufdatum und Counterwert fuer Loeschung) => Trigger und Counter MINUS 1
	 * 
	 * @return true = Trigger wurde jetzt veraendert, false = Trigger wird nicht veraendert
	 */
	public boolean consumeTrigger() {
		// Requires a nonzero trigger, an active fence and a stored row. Example: trigger 3 and
		// disposal 2 become 2 and 1; trigger -1 and disposal -1 stay as they are, yet true is
		// still returned.
		boolean out = false;
		if (this.getTrigger() != 0) {
			if (this.isActive() && this.isInDB()) {
				// AUSSER -1 (unendl. Trigger) ...
				if (this.getTrigger() > 0) this.setTrigger(getTrigger() - 1);
				// ...UND AUẞER -1 (unendl. Disposal)
				if (this.getDisposal() > 0) this.setDisposal(getDisposal() - 1);
				out = true;
			} 
		}
		return out;
	}

	/**
	 * Private Konstruktor
	 */
	private KLGeofence() {
		// Gives a blank fence with all defaults and no change flags.
		this.reset();
	}
	
	/**
	 * Initialisiert einen Geofence aus einem Cursor-Element (erwartet werden alle Spalten der Tabelle)
	 * @param cursor
	 * @throws IllegalArgumentException
	 */
	public KLGeofence(Cursor cursor) throws IllegalArgumentException {
	    // reset supplies defaults, the fields are then overwritten straight from the row without
	    // setters, and the closing markAllChanged(false) leaves an instance that matches its row
	    // and is not dirty.
	    reset();
		idPrimary 				= cursor.getLong(	cursor.getColumnIndexOrThrow("_id"));
		idServer 				= cursor.getString(	cursor.getColumnIndexOrThrow("f_txt_ServerUniqueID"));
		idUser 					= cursor.getString(	cursor.getColumnIndexOrThrow("f_txt_UserUniqueID"));
		group 					= cursor.getString(	cursor.getColumnIndexOrThrow("f_txt_Group"));
		additionalInfo			= cursor.getString(	cursor.getColumnIndexOrThrow("f_txt_AdditionalInfo"));
		// Type, trigger, trigger default and source use getColumnIndex rather than the throwing
		// variant.
		setTypeFromCode(		cursor.getInt(		cursor.getColumnIndex("f_int_Type"	)));
		latitude 				= cursor.getFloat(	cursor.getColumnIndexOrThrow("f_flt_Latitude"));
		longitude 				= cursor.getFloat(	cursor.getColumnIndexOrThrow("f_flt_Longitude"));
		pushRadius 				= cursor.getFloat(	cursor.getColumnIndexOrThrow("f_flt_RadiusPushInMeters"));
		nearRadius 				= cursor.getFloat(	cursor.getColumnIndexOrThrow("f_flt_RadiusNearInMeters"));
		inVerificationsCounter 	= cursor.getInt(	cursor.getColumnIndexOrThrow("f_int_InVerificationsCounter"));
		inVerificationTime 		= cursor.getInt(	cursor.getColumnIndexOrThrow("f_int_InVerificationTimeInSeconds"));
		outVerificationsCounter = cursor.getInt(	cursor.getColumnIndexOrThrow("f_int_OutVerificationsCounter"));
		outVerificationTime 	= cursor.getInt(	cursor.getColumnIndexOrThrow("f_int_OutVerificationTimeInSeconds"));
		inCounterDate 			= TimeUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("f_txt_InCounter")));
		outCounterDate 			= TimeUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("f_txt_OutCounter")));
		intermediateCounter 	= cursor.getInt(	cursor.getColumnIndexOrThrow("f_int_IntermediateCounter"));
		disposal 				= cursor.getInt(	cursor.getColumnIndexOrThrow("f_int_Disposal"));
		expirationMillis		= cursor.getLong(	cursor.getColumnIndexOrThrow("f_int_DateForSelfDisposal"));
		trigger 				= cursor.getInt(	cursor.getColumnIndex("f_int_Trigger"));
		triggerDefault 			= cursor.getInt(	cursor.getColumnIndex("f_int_TriggerDefaultValue"));
		setSourceFromCode(		cursor.getInt(		cursor.getColumnIndex("f_int_Received"	)));
		// Needed because setTypeFromCode/setSourceFromCode and the direct assignments must not
		// leave the row marked as changed.
		markAllChanged(false);
	}
	
	/**
	 * Erzeugte eine Liste von Geofences aus den Zeilen eines Cursor
	 * Alle Zeilen werden iteriert
	 * @param cursor
	 * @param fences Erzeugte Geofences werden dieser Liste hinzugefuegt, wenn nicht null
	 * @return
	 */
	public static ArrayList<KLGeofence> listFromCursor(Context context, Cursor cursor, ArrayList<KLGeofence> fences) {
		// Rows are appended to the given list when one is passed, so several cursors can be
		// collected into one list.
		if (fences == null)
			fences = new ArrayList<KLGeofence>();
		
		if(cursor != null){
		    try{
		    	// Walks at most getCount() rows from the first and stops early if moveToNext
		    	// fails.
		    	cursor.moveToFirst();
		    	if(cursor.getCount() > 0) {
			    	for (int index = 0; index < cursor.getCount(); index++) {
			    		// A row missing a required column throws IllegalArgumentException, which
			    		// is logged and skipped, so one bad row does not stop the rest.
			    		try {fences.add(new KLGeofence(cursor));
					    }catch (IllegalArgumentException e) { LocateHelper.logError(context, "74", e);}
			    		if (!cursor.moveToNext())
			    			break;
			    	}
		    	}
		    }catch (Exception e) { LocateHelper.logError(context, "75", e); }
		    // The cursor is closed here whatever happened inside the loop; callers must not use it
		    // afterwards.
		    cursor.close();
		}
		
		return fences;
	}
	
	public boolean hasId() {
		return this.idPrimary != -1; 
	}
	
	public boolean hasUserId() {
		// Case-insensitive comparison with "" is the same as an emptiness test; idUser must not be
		// null here.
		return !this.idUser.equalsIgnoreCase("");
	}
	
	public boolean hasServerId() {
		return !this.idServer.equalsIgnoreCase("");
	}
	
	/**
	 * Does not set dirty or any flag, because the key is not one of the written columns.
	 */
	public KLGeofence setIdPrimary(long newIDPrimary) {
		if (newIDPrimary != this.idPrimary) {
		    this.idPrimary = newIDPrimary;
		}
		return this;
	}
	
	public Date getInCounterDate() {return inCounterDate;}
	public KLGeofence setInCounterDate(Date newDate) {
		// A null date replaces only a non-null one, so clearing an already empty date marks
		// nothing.
		if (newDate != null || inCounterDate != null) {	// "null" nur hinzufuegen, wenn altes Datum nicht null war
			// Date.equals compares milliseconds, so the same instant passed again leaves the flags
			// alone.
			if (inCounterDate == null || newDate == null || !inCounterDate.equals(newDate)) {
				inCounterDate = newDate;
				changedInCounterDate = true;
				dirty = true;
			}
		}
		return this;
	}

	public Date getOutCounterDate() {return outCounterDate;}
	public KLGeofence setOutCounterDate(Date newDate) {
		// Same null and equality rules as setInCounterDate.
		if (newDate != null || outCounterDate != null) {	// "null" nur hinzufuegen, wenn altes Datum nicht null war
			if (outCounterDate == null || newDate == null || !outCounterDate.equals(newDate)) {
				outCounterDate = newDate;
				changedOutCounterDate = true;
				dirty = true;
			}
		}
		return this;
	}
	
	public int getIntermediateCounter() {
		return intermediateCounter;
	}

	/**
	 * Used by tryEnterIn/tryEnterOut to restart the intermediate count and by
	 * isIntermediateBelowLimit to raise it.
	 */
	public KLGeofence setIntermediateCounter(int newCounter) {
		if (intermediateCounter != newCounter) {
			this.intermediateCounter = newCounter;
			changedIntermediateCounter = true;
			dirty = true;
		};
		return this;
	}

	/**
	 * Prueft, ob der Aufenthalt auf 'IN' lange genug feststeht
	 * Liegt die Ortungszeit vor dem Counter-Datum, wird das Counter-Datum darauf gesetzt
	 * @param context
	 * @param locationTimeLong
	 * @return true, wenn "IN" lange genug verifiziert wurde
	 */
	@KitLocateInterface
	public boolean isIn(Context context, long locationTimeLong, long timeBonus) {
		// Precondition: the in-counter date must be set, which tryEnterIn makes sure of before it
		// calls here.
		long inCounterTimeLong = this.getInCounterDate().getTime();
		// A fix older than the counter date moves the start back to that fix and reports false for
		// this call.
		if (locationTimeLong < inCounterTimeLong) this.setInCounterDate(new Date(locationTimeLong)); 
		else {
			int inVerifyCount = this.getInVerificationCounter(context);
			int inVerifyTime = this.getInVerificationTimeInSeconds(context);
			// The required stay is count times seconds, converted with TimeUtils.toMillis.
			// timeBonus shortens it: if the requirement comes to 180000 ms and timeBonus is 30000,
			// a fix 150000 ms after the counter date is enough.
			long inMillis = TimeUtils.toMillis(inVerifyCount * inVerifyTime);
			if ((locationTimeLong - inCounterTimeLong) >= (inMillis - timeBonus)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Prueft, ob der Aufenthalt auf 'OUT' lange genug feststeht
	 * Liegt die Ortungszeit vor dem Counter-Datum, wird das Counter-Datum darauf gesetzt
	 * @param context
	 * @param locationTimeLong
	 * @return true, wenn "OUT" lange genug verifiziert wurde
	 */
	@KitLocateInterface
	public boolean isOut(Context context, long locationTimeLong, long timeBonus) {
		// Precondition: the out-counter date must be set, which tryEnterOut makes sure of.
		long outCounterTimeLong = this.getOutCounterDate().getTime();
		if (locationTimeLong < outCounterTimeLong) this.setOutCounterDate(new Date(locationTimeLong));
		else {
			//datum ist NICHT neu
			int outVerifyCount = this.getOutVerificationCounter(context);
			int outVerifyTime = this.getOutVerificationTimeInSeconds(context);
			// Same arithmetic as isIn, with the out counter and time; a count of 0 means any fix
			// at or after the counter date passes.
			long outMillis = TimeUtils.toMillis(outVerifyCount * outVerifyTime);
			if ((locationTimeLong - outCounterTimeLong) >= (outMillis - timeBonus)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first IN fix starts the counter date, a later one keeps the existing start. An IN fix
	 * always clears the intermediate count, and success clears the out-counter date so a later OUT
	 * stay must start again.
	 */
	public boolean tryEnterIn(Context context, long locationTimeLong, long timeBonus) {
		boolean enter = false;
		Date inCounterDate = getInCounterDate();
		if(inCounterDate==null){
			// Without this, isIn would dereference a null date.
			setInCounterDate(new Date(locationTimeLong));
		}
		setIntermediateCounter(0);
		
		if (this.isIn(context, locationTimeLong, timeBonus)) {
			setOutCounterDate(null);
			enter = true;
		} 	
		return enter;
	}
	
	
	/**
	 * Mirror of tryEnterIn: starts the out-counter date if needed, clears the intermediate count
	 * and, on success, clears the in-counter date.
	 */
	public boolean tryEnterOut(Context context, long locationTimeLong, long timeBonus) {
		boolean enter = false;
		if(this.getOutCounterDate()==null){
			this.setOutCounterDate(new Date(locationTimeLong));
		}
    	setIntermediateCounter(0);
		if (this.isOut(context, locationTimeLong, timeBonus)) {
			setInCounterDate((Date)null);
			enter = true;
		}
		return enter;
	}
	
	/**
	 * Erhoeht den Intermediate-Zaehler und gibt an, ob der Grenzwert noch nicht erreicht ist
	 * @param context
	 * @return true, wenn der Zaehler unter dem Grenzwert liegt
	 */
	public boolean isIntermediateBelowLimit(Context context) {
		// The counter is raised before the comparison. With a limit of 3, the first two calls
		// return true and the third returns false.
		this.setIntermediateCounter(this.getIntermediateCounter() + 1);
		PrefsStore pStore = new PrefsStore(context);
		return this.getIntermediateCounter() < pStore.getInt(KLConstants.intermediateCounterLimit);
	}
	
	/**
	 * Sets dirty and each of the 21 change flags to the same value: true forces a full write on
	 * the next partial update, false marks the instance as matching storage.
	 */
	public KLGeofence markAllChanged(boolean allChanged) {
		dirty 							= allChanged;
		changedIdServer 				= allChanged;
		changedIdUser 					= allChanged;
		changedGroup 					= allChanged;
		changedType 					= allChanged;
		changedLatitude 				= allChanged;
		changedLongitude 				= allChanged;
		changedPushRadius 				= allChanged;
		changedNearRadius 				= allChanged;
		changedInVerificationsCounter 	= allChanged;
		changedInVerificationTime 		= allChanged;
		changedOutVerificationsCounter 	= allChanged;
		changedOutVerificationTime 		= allChanged;
		changedInCounterDate 			= allChanged;
		changedOutCounterDate 			= allChanged;
		
		changedIntermediateCounter		= allChanged;
		changedDisposal 				= allChanged;
		changedExpiration 				= allChanged;
		changedTrigger 					= allChanged;
		changedSource 					= allChanged;
		changedTriggerDefault 			= allChanged;
		changedAdditionalInfo 			= allChanged;
		return this;
	}
	
	
	@KitLocateInterface
	public String getIDServer() {return this.idServer;}
	@KitLocateInterface
	public long getIDPrimary() {return this.idPrimary;}
	
	/**
	 * Konstruktor mit Koordinaten
	 * @param newLatitude
	 * @param newLongitude
	 * @param newPushRadius
	 * @param newType
	 */
	@KitLocateInterface
	public KLGeofence(float newLatitude, float newLongitude, float newPushRadius, Type newType) {
		// The constructor chain ends with setPushRadius, so a negative radius here becomes -1 and
		// later falls back to the preference default.
		initFromCoords(newLatitude, newLongitude, newType);
		this.setPushRadius(newPushRadius);
	}
	/**
	 * Konstruktor mit Koordinaten und Default-Radien
	 * @param newLatitude
	 * @param newLongitude
	 * @param newType
	 */
	@KitLocateInterface
	public KLGeofence(float newLatitude, float newLongitude, Type newType) {
		initFromCoords(newLatitude, newLongitude, newType);
	}
	
	/*
	 * Basis-Konstruktor Koordinaten
	 */
	private void initFromCoords(float newLatitude, float newLongitude, Type newType) {
		// reset runs first so the setters below see the sentinel values and record each real
		// change. The new fence starts dirty with the coordinate, type and source flags set, plus
		// the trigger flag for Type.IN.
		reset();
		this.setLatitude(newLatitude);
		this.setLongitude(newLongitude);
		this.setType(newType);
		this.setSource(Source.USER);
	}
	
	/**
	 * Gibt an, ob Geofence seit dem letzten Speichern veraendert wurde oder noch nicht in der DB ist
	 * @return
	 */
	@KitLocateInterface
	public boolean isDirty() {
		// A fence without a row id counts as dirty even after markAllChanged(false).
		return dirty || this.idPrimary == -1;
	}
	
	/**
	 * Speichert Geofence in die DB
	 * @param context
	 * @return true, wenn ohne Fehler
	 */
	@KitLocateInterface
	public boolean save(Context context) {return KLLocation.addGeofence(context, this);}
	
	@KitLocateInterface
	public String getIDUser() {
		return idUser;
	}
	
	@KitLocateInterface
	public KLGeofence setIDUser(String newUserID) {
		if (newUserID != null 
				&& (idUser == null || !newUserID.equalsIgnoreCase(idUser))) {
			idUser = newUserID;
			changedIdUser = true;
			dirty = true;
		};
		return this;
	}
	@KitLocateInterface
	public Type getType() {return this.type;}
	
	public KLGeofence setType(Type newType) {
		// newType must not be null. An actual type change restarts the counter state, and the
		// trigger becomes 1 for IN and 0 for OUT, while NONE keeps the current trigger.
		if (!newType.matches(this.type)) {
			this.type = newType;
			dirty = true;
			changedType = true;
			if (newType.matches(Type.IN)) this.setTrigger(1);
			else if (newType.matches(Type.OUT)) this.setTrigger(0);
			this.resetCounters();
		}
		return this;
	}
	
	/**
	 * Sets the field directly without flags, for loading stored rows; setType is the variant that
	 * tracks changes.
	 */
	public KLGeofence setTypeFromCode(int newTypeVal) {
	    this.type = Type.fromCode(newTypeVal);
	    return this;
	}
	
	public KLGeofence setSourceFromCode(int newSourceVal) {
		this.source = Source.fromCode(newSourceVal);
		return this;
	}
	
	public Source getSource() {return this.source;}
	
	@KitLocateInterface
	public boolean isFromServer() {return this.source.matches(Source.SERVER);}
	@KitLocateInterface
	public boolean isFromUser() {return this.source.matches(Source.USER);}
	
	public KLGeofence setSource(Source newSource) {
		// newSource must not be null.
		if (!newSource.matches(this.source)) {
			this.source = newSource;
			dirty = true;
			changedSource = true;
		}
		return this;
	}
	
	@KitLocateInterface
	public float getLatitude() {return this.latitude;}
	@KitLocateInterface
	public KLGeofence setLatitude(float newLatitude) {
		// Moving the fence invalidates any pending in/out timing, so the counters are cleared
		// along with the change.
		if (newLatitude != this.latitude) {
			this.latitude = newLatitude;
			dirty = true;
			changedLatitude = true;
			this.resetCounters();
		};
		return this;
	}
	@KitLocateInterface
	public float getLongitude() {return this.longitude;}
	@KitLocateInterface
	public KLGeofence setLongitude(float newLongitude) {
		if (newLongitude != this.longitude) {
			this.longitude = newLongitude;
			dirty = true;
			changedLongitude = true;
			this.resetCounters();
		};
		return this;
	}
	
	@KitLocateInterface
	public float getPushRadiusInMeters(Context context) {
	    // -1 is resolved against defaultPushRadius in PrefsStore on every call, so changing the
	    // preference affects every fence still on -1.
	    if (this.pushRadius == getRadiusDefault()) {
			PrefsStore pStore = new PrefsStore(context);
			return pStore.getFloat(KLConstants.defaultPushRadius);
	    } else return this.pushRadius;
	}
	@KitLocateInterface
	public KLGeofence setPushRadius(float newPushRadius) {
		// Any negative input, for example -5, is stored as -1, the default-radius marker.
		if (newPushRadius < 0.0f) {
			newPushRadius = getRadiusDefault();
		}
		if (newPushRadius!=this.pushRadius) {
			this.pushRadius = newPushRadius;
    	    dirty = true;
    	    changedPushRadius = true;
    	    // A new radius restarts in/out verification, as a coordinate change does.
    	    this.resetCounters();
		};
		return this;
	}
	
	/**
	 * Clearing goes through the setters, so each of the three is only flagged if it was not
	 * already empty or 0.
	 */
	private KLGeofence resetCounters() {
		setInCounterDate((Date)null);
		setOutCounterDate((Date)null);
		setIntermediateCounter(0);
		return this;
	}

	
	/**
	 * Setzt den Trigger-Wert, der bei applyDefaultTrigger verwendet wird
	 * @param newVal
	 * @return
	 */
	@KitLocateInterface
	public KLGeofence setTriggerDefaultValue(int newVal) {
		// Only stored here; it takes effect when applyDefaultTrigger sees trigger 0.
		if (newVal!=this.triggerDefault) {
			this.triggerDefault = newVal;
			changedTriggerDefault = true;
			dirty = true;
		}
		return this;
	}
	@KitLocateInterface
	public int getTriggerDefaultValue() {
		return this.triggerDefault;
	}
	
	@KitLocateInterface
	public String getAdditionalInfo() {return this.additionalInfo;}
	
	@KitLocateInterface
	public KLGeofence setAdditionalInfo(String newVal) {
		// newVal must not be null, and a change of letter case alone is not stored.
		if (!newVal.equalsIgnoreCase(this.additionalInfo)) {
			this.additionalInfo = newVal;
			changedAdditionalInfo = true;
			dirty = true;
		}
		return this;
	}
	@KitLocateInterface
	public int getOutVerificationCounter(Context context) {
		int counter;
		// When the counter is -1 and prefs say always verify, or the type is IN, or the trigger is
		// 0, the preference default is used; otherwise 0, and isOut then succeeds on the first fix
		// at or after the counter date.
		if(this.outVerificationsCounter==-1){
		PrefsStore pStore = new PrefsStore(context);
		if (pStore.getBoolean(KLConstants.alwaysVerifyGeofences) || this.getType().matches(Type.IN) || this.getTrigger()==0) // ...Trigger-Fence ODER permanent-Schalter ist auf "ON" ODER Fence laesst nur IN zu ...
		   counter = pStore.getInt(KLConstants.defaultOutVerificationCounter); // allwasy verify
		else counter = 0; // nie verifizieren
		}
		else{
			counter = outVerificationsCounter;
		}

		return counter;
		
	}
	@KitLocateInterface
	public KLGeofence setOutVerificationCounter(int newOutVerificationsCounter){
		// Accepts -1, to fall back to the default, or any count of 0 or more; other negatives are
		// ignored.
		if (((newOutVerificationsCounter>=0) || (newOutVerificationsCounter == -1)) && (this.outVerificationsCounter != newOutVerificationsCounter)) {
			this.outVerificationsCounter = newOutVerificationsCounter;
			dirty = true;
			changedOutVerificationsCounter = true;
		}
		return this;
	}
	@KitLocateInterface
	public int getOutVerificationTimeInSeconds(Context context){
		int time;
		// -1, the reset value, falls back to defaultOutVerificationTime; the setter below never
		// stores -1 again once a positive time is set.
		if(this.outVerificationTime == -1){
			PrefsStore pStore = new PrefsStore(context);
			time = pStore.getInt(KLConstants.defaultOutVerificationTime);
		}
		else{
			time = this.outVerificationTime;
		}
		return time;
	}
	@KitLocateInterface
	public KLGeofence setOutVerificationTime(int newOutVerificationTime){
		// Only positive times are accepted, so 0 and -1 are ignored.
		if ((newOutVerificationTime > 0)&& (this.outVerificationTime != newOutVerificationTime)) {
			this.outVerificationTime = newOutVerificationTime;
			dirty = true;
			changedOutVerificationTime = true;
		}
		return this;
	}
    @KitLocateInterface
	public int getInVerificationCounter(Context context) {
    	int counter;
    	// Mirror of the out-counter rule, with the type test reversed: the default applies for OUT
    	// fences, trigger 0 or always-verify, and otherwise the count is 0.
    	if(this.inVerificationsCounter == -1){
    		PrefsStore pStore = new PrefsStore(context);
		if (pStore.getBoolean(KLConstants.alwaysVerifyGeofences) || this.getType().matches(Type.OUT) || this.getTrigger()==0) // ...Trigger-Fence ODER permanent-Schalter ist auf "ON" ODER Fence laesst nur OUT zu ...
			counter = pStore.getInt(KLConstants.defaultInVerificationCounter); // Allwasy verify
		else 
			counter = 0; // nie verifizieren
    	}
    	else{
    		counter = this.inVerificationsCounter;
    	}
		return counter;
	}
    @KitLocateInterface
	public KLGeofence setInVerificationCounter(int newVal) {
		// Same acceptance rule as setOutVerificationCounter.
		if (((newVal>=0) || (newVal == -1)) && (this.inVerificationsCounter != newVal)) {
			this.inVerificationsCounter = newVal;
			dirty = true;
			changedInVerificationsCounter = true;
		}
		return this;
	}
    @KitLocateInterface
	public int getInVerificationTimeInSeconds(Context context) {
    	int time;
    	// -1 falls back to defaultInVerificationTime from PrefsStore.
    	if(this. inVerificationTime == -1){
    		PrefsStore pStore = new PrefsStore(context);
    		time = pStore.getInt(KLConstants.defaultInVerificationTime);
    	}
    	else{
    		time = this.inVerificationTime;
    	}
		return time;
	}
    @KitLocateInterface
	public KLGeofence setInVerificationTime(int newVal) {
		// Only positive times are accepted.
		if ((newVal>0) && (this.inVerificationTime!=newVal)) {
			this.inVerificationTime = newVal;
			dirty = true;
			changedInVerificationTime = true;
		}
		return this;
	}
    @KitLocateInterface
	public int getDisposal() {
		return disposal;
	}
    @KitLocateInterface
	public KLGeofence setDisposal(int disposal) {
        // When disposal reaches 0, isActive turns false and consumeTrigger stops.
        if (this.disposal >= -1 && this.disposal != disposal) {
            this.disposal = disposal;
            dirty = true;
            changedDisposal = true;
        }
		return this;
	}
    @KitLocateInterface
	public long getExpirationDateInMillisecondsSince1970() {
        return expirationMillis;
	}
    @KitLocateInterface
	public Date getExpirationDate() {
        // Returns null both for -1 and for any other negative value.
        return expirationMillis == getDisposalNone() || expirationMillis < 0 ? null : new Date(expirationMillis);
	}
	public KLGeofence setExpirationMillis(long millis) {
        // Accepts -1 or any value of 0 or more. A different negative value does not store itself:
        // it turns an already negative, non-(-1) expiration into -1, for example -5 becomes -1,
        // and otherwise leaves the field alone.
        if (millis == getDisposalNone() || millis >= 0) {
            if (millis != expirationMillis) {
                expirationMillis = millis;
                dirty = true;
                changedExpiration = true;
            }
        } else if (expirationMillis != getDisposalNone() && expirationMillis < 0) {
            expirationMillis = getDisposalNone();
            dirty = true;
            changedExpiration = true;
        }
        return this;
	}
    @KitLocateInterface
	public KLGeofence removeExpirationDate(){
    	// Goes through setExpirationMillis, so it is only flagged if an expiration was set.
    	this.setExpirationMillis(getDisposalNone());
        return this;
    }
    @KitLocateInterface
	public String getGroup() {
		return group;
	}
    @KitLocateInterface
	public KLGeofence setGroup(String newGroup) {
        // null is ignored, and a change of letter case alone is not stored.
        if (newGroup != null && (group == null || !newGroup.equalsIgnoreCase(group))) {
            group = newGroup;
            dirty = true;
            changedGroup = true;
        }
		return this;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	@KitLocateInterface
	public String toString() {
		// Covers the row id, the source and both counter dates, which toStringArray leaves out; it
		// does not show idPrimary's dirty state.
		String out = "(KLGeofence Primary="+idPrimary+" Server="+idServer+" User="+idUser+" Group="+group+" Type="
				+type.toString()+" Received="+source.toString()+" Latitude="+String.valueOf(latitude)+" Longitude="+String.valueOf(longitude)
				+" Push="+String.valueOf(pushRadius)+" Near="+String.valueOf(nearRadius)+" InCounter="+String.valueOf(inVerificationsCounter)
				+" InSeconds="+String.valueOf(inVerificationTime)+" OutCounter="+String.valueOf(outVerificationsCounter)
				+" OutSeconds="+String.valueOf(outVerificationTime)+" CounterIn="+inCounterDate+" CounterOut="+outCounterDate+" CounterIntermediate="
				+String.valueOf(intermediateCounter)+" Trigger="+String.valueOf(trigger)+" TriggerDefault="+String.valueOf(triggerDefault)+" Disposal="
				+String.valueOf(disposal)+" DisposalDate="+String.valueOf(expirationMillis)+" AdditionalInfo="+additionalInfo+")";
		return out;
	}
	
	// put/get changed
	/******************************************************************************************************************/
	/**
	 * @return the changedIdServer
	 */
	public boolean isIdServerChanged() {
		// Read by toContentValues(false) to decide whether the column is written; the remaining
		// getters below serve the same role for their own columns.
		return changedIdServer;
	}
	
	/**
	 * @return the changedIdUser
	 */
	public boolean isIdUserChanged() {
		return changedIdUser;
	}
	
	/**
	 * @return the changedGroup
	 */
	public boolean isGroupChanged() {
		return changedGroup;
	}
	
	/**
	 * @return the changedType
	 */
	public boolean isTypeChanged() {
		return changedType;
	}
	
	/**
	 * @return the changedLatitude
	 */
	public boolean isLatitudeChanged() {
		return changedLatitude;
	}
	
	/**
	 * @return the changedLongitude
	 */
	public boolean isLongitudeChanged() {
		return changedLongitude;
	}
	
	/**
	 * @return the changedPushRadius
	 */
	public boolean isPushRadiusChanged() {
		return changedPushRadius;
	}
	
	/**
	 * @return the changedNearRadius
	 */
	public boolean isNearRadiusChanged() {
		return changedNearRadius;
	}
	
	/**
	 * @return the changedInVerificationsCounter
	 */
	public boolean isInVerificationsCounterChanged() {
		return changedInVerificationsCounter;
	}
	
	/**
	 * @return the changedInVerificationTime
	 */
	public boolean isInVerificationTimeChanged() {
		return changedInVerificationTime;
	}
	
	/**
	 * @return the changedInCounterDate
	 */
	public boolean isInCounterDateChanged() {
		return changedInCounterDate;
	}
	
	/**
	 * @return the changedOutCounterDate
	 */
	public boolean isOutCounterDateChanged() {
		return changedOutCounterDate;
	}
	
	/**
	 * @return the changedIntermediateCounter
	 */
	public boolean isIntermediateCounterChanged() {
		return changedIntermediateCounter;
	}
	
	/**
	 * @return the changedDisposal
	 */
	public boolean isDisposalChanged() {
		return changedDisposal;
	}
	
	/**
	 * @return the changedExpiration
	 */
	public boolean isExpirationChanged() {
		return changedExpiration;
	}
	
	/**
	 * @return the changedTrigger
	 */
	public boolean isTriggerChanged() {
		return changedTrigger;
	}
	
	/**
	 * @return the changedSource
	 */
	public boolean isSourceChanged() {
		return changedSource;
	}
	
	/**
	 * @return the changedAdditionalInfo
	 */
	public boolean isAdditionalInfoChanged() {
		return changedAdditionalInfo;
	}
	
	/**
	 * @return the changedOutVerificationsCounter
	 */
	public boolean isOutVerificationsCounterChanged() {
		return changedOutVerificationsCounter;
	}
	
	/**
	 * @return the changedOutVerificationTime
	 */
	public boolean isOutVerificationTimeChanged() {
		return changedOutVerificationTime;
	}
	
	/**
	 * @return the changedTriggerDefault
	 */
	public boolean isTriggerDefaultChanged() {
		return changedTriggerDefault;
	}
}
