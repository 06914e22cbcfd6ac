/*
 * Same fields as PointsBaseResponse; FacebookLoginRequest2 names it as its parser.
 */
package ro.lorvinix.app.net.response;

public final class OfferPointsResponse extends PointsBaseResponse {

	private static final long serialVersionUID = 1L;

}
