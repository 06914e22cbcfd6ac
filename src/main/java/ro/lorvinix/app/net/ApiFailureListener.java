package ro.lorvinix.app.net;

/**
 * Paired with ApiCallListener; supplied per request through ApiClient.enqueue.
 */
public interface ApiFailureListener {

    /**
     * Called when an API call fails
     * @param item The call item
     * @param fromThread Indicates if the call was made from a non-UI thread
     */
    boolean onApiCallFailed(ApiRequest item, boolean fromThread);
}
