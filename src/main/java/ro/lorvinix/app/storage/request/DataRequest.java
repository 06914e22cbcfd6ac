/*
 * Holds three strings, type, data and id, with no defaults.
 */
package ro.lorvinix.app.storage.request;

public final class DataRequest {
	public String type;
	
	public String data;
	
	public String id;
}
