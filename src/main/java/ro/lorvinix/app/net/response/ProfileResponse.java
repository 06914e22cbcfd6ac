/*
 * Gathers a profile reply on top of ApiResult: three int values, quiet-hours and PIN flags, the
 * askPin mode, developer tool names, payment settings, phone state, photo and name. Field
 * initializers give non-null defaults: quietHours true, pinSet false, askPin "always", an empty
 * developerTools array, and fresh PaymentSettings and PhoneState objects.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.PaymentSettings;
import ro.lorvinix.app.model.PhoneState;
import ro.lorvinix.app.net.ApiResult;

public final class ProfileResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	/**
	 * ppd, fbMerged and lorvinixPoints are plain ints with no initializer, so they read 0 unless
	 * set.
	 */
	public int ppd;

	public int fbMerged;

	public int lorvinixPoints;

	// ==== QUIET HOURS =============================================================

	public boolean quietHours = true;

	// ==== PIN CODE ================================================================

	public boolean pinSet = false;

	// ==== ASK PIN ================================================================

	public String askPin = "always";

	// ==== DEVELOPER TOOLS =========================================================

	public String[] developerTools = new String[] {};

	// ====== PAYMENT SETTINGS ======================================================

	public PaymentSettings payment = new PaymentSettings();

	// ====== PHONE =================================================================

	public PhoneState phone = new PhoneState();

	// ====== NAME AND PHOTO ========================================================

	public String photo;

	/**
	 * firstName and lastName, like photo, have no initializer and start null.
	 */
	public String firstName;

	public String lastName;

}
