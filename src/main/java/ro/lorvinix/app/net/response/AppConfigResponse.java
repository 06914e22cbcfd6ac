/*
 * Holds app configuration on top of ApiResult: field names, an int news value, a shared secret,
 * and an onboarding step that starts null.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.net.ApiResult;
import ro.lorvinix.app.storage.model.CoachmarkStep;

public final class AppConfigResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public String[] fields;
	
	public int news;
	
	public String shared_secret;

	public CoachmarkStep onboarding = null;

}
