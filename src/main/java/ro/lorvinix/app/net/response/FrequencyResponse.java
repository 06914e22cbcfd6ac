/*
 * Carries a freq string on top of ApiResult; when built through its constructor, freq starts as
 * "always".
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.net.ApiResult;

public final class FrequencyResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	// ==== FREQUENCY ================================================================

	public String freq = "always";

}
