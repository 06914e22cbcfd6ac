/*
 * Adds nothing to PointsBaseResponse; it only gives this reply its own type.
 */
package ro.lorvinix.app.net.response;

public final class BonusPointsResponse extends PointsBaseResponse {

	private static final long serialVersionUID = 1L;

}
