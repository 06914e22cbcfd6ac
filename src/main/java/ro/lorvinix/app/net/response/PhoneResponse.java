/*
 * Carries a PhoneState that starts as a new instance rather than null; PhoneValidationRequest
 * names this class as its parser.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.PhoneState;
import ro.lorvinix.app.net.ApiResult;

public final class PhoneResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	// ====== PHONE =================================================================

	public PhoneState phone = new PhoneState();

}
