/*
 * Carries PaymentSettings on top of ApiResult. The field starts as a fresh PaymentSettings rather
 * than null, and PhoneNumberRequest names this class as its parser.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.PaymentSettings;
import ro.lorvinix.app.net.ApiResult;

public final class PaymentResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	// ====== PAYMENT SETTINGS ======================================================

	public PaymentSettings payment = new PaymentSettings();
	
}
