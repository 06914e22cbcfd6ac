/*
 * Mutable record of one HTTP call as it moves through ApiClient: the request and listeners go in,
 * then the attempt count, millisecond timestamps, status code, body and parsed result are filled
 * in. statusCode stays 0 when no response arrives.
 */
package ro.lorvinix.app.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public final class ApiRequest {
    public HttpRequestBase request;
    public HttpResponse response;
    public ApiCallListener listener;
    public ApiFailureListener failureListener;
    public int statusCode;
    public String responseBody;
    public ApiResult apiResult;
    public boolean parsed = false;
    public long queuedTime;
    public long startTime;
    public long endTime;
    public int retryCount = 0;

    public ApiRequest(HttpRequestBase request, ApiCallListener listener, ApiFailureListener failureListener) {
        this.request = request;
        this.listener = listener;
        this.failureListener = failureListener;
    }
}
