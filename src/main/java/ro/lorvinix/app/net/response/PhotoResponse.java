/*
 * Carries one photo string on top of ApiResult; it stays null until set.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.net.ApiResult;

public final class PhotoResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public String photo = null;

}
