/*
 * Callback for a finished ApiRequest; fromThread tells whether it runs off the main thread.
 */
package ro.lorvinix.app.net;

public interface ApiCallListener {
	void onApiCallComplete(ApiRequest item, boolean fromThread);
}
