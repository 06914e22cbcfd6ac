/*
 * Has points and pLogo like PointsBaseResponse, plus topLogo and an int won, but extends ApiResult
 * directly.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.net.ApiResult;

public final class WonPointsResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public int points;
	public String topLogo;
	public String pLogo;
	public int won;
}
