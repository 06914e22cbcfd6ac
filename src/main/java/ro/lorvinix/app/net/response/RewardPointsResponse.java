/*
 * Adds no fields to PointsBaseResponse; GooglePlusLoginRequest names it as its parser.
 */
package ro.lorvinix.app.net.response;

public final class RewardPointsResponse extends PointsBaseResponse {

	private static final long serialVersionUID = 1L;

}
