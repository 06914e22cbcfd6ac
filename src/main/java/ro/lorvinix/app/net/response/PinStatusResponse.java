/*
 * Carries a pinSet flag that starts true, unlike ProfileResponse, whose pinSet starts false.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.net.ApiResult;

public final class PinStatusResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	// ==== PIN CODE ================================================================

	public boolean pinSet = true;

}
