/*
 * Holds an action name paired with an id, both as strings.
 */
package ro.lorvinix.app.storage.request;

public final class ActionIdRequest {
	public String action;
	
	public String id;
}
