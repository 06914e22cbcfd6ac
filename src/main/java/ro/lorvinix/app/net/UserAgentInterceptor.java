/*
 * Interceptor that sets a header named HTTP_USER_AGENT on each request, using the same string
 * ApiClient sets as its standard user agent.
 */
package ro.lorvinix.app.net;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public final class UserAgentInterceptor implements HttpRequestInterceptor {

	@Override
	public final void process(HttpRequest httpRequest, HttpContext httpContext) throws HttpException, IOException {
		httpRequest.setHeader("HTTP_USER_AGENT", WebViewHelper.userAgent());
	}
}
