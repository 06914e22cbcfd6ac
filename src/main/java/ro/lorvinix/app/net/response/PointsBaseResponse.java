/*
 * Non-final base shared by the points replies, adding points, a pLogo string and a hasPoints flag.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.net.ApiResult;

public class PointsBaseResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public int points;
	public String pLogo;
	public boolean hasPoints;

}
