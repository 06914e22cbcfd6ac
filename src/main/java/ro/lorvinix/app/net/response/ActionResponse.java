/*
 * Holds an action reply on top of ApiResult: the action name, its parameters, a code, a points
 * result with logos, and a barcode.
 */
package ro.lorvinix.app.net.response;

import java.io.Serializable;

import ro.lorvinix.app.net.ApiResult;

public final class ActionResponse extends ApiResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ActionParams is a non-static inner class, so creating one with new requires an enclosing
	 * ActionResponse. Note that failed is a string starting at "false", not a boolean.
	 */
	public final class ActionParams implements Serializable {

		private static final long serialVersionUID = 1L;

		public String url;
		public String txID = "";
		public String cMask = "";
		public String cExp = "";
		public String cFirstName = "";
		public String amount = "";
		public String failed = "false";
	}

	public String action;

	/**
	 * ASK_PIN is static, so it is a comparison constant rather than a serialized field.
	 */
	public static final String ASK_PIN = "askPin";

	public ActionParams actionParams;

	public int code;

	public int points;

	public boolean hasPoints;

	public String topLogo;

	public String pLogo;

	public String barcode;

}
