/*
 * Pages through the account's messages, asking AccountMessagesRequest for each offset and reading
 * the message array and total from a MessagesResponse.
 */
package ro.lorvinix.app.paging;

import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

import ro.lorvinix.app.model.Notification2;
import ro.lorvinix.app.net.ApiResult;
import ro.lorvinix.app.net.request.AccountMessagesRequest;
import ro.lorvinix.app.net.response.MessagesResponse;

public final class MessagePager extends PagedLoader<Notification2> {
	
	@Override
	protected final HttpRequestBase createRequest(int count) {
		return new AccountMessagesRequest(count);
	}

	@Override
	protected final List<Notification2> parseItems(ApiResult response) {
        try {
            // Any failure, such as a response of another type, yields null, which PagedLoader
            // treats as a page without items; parseTotal falls back to 0 in the same way.
            return Arrays.asList(((MessagesResponse)response).messagesList.messages);
        } catch (Exception e) {
            return null;
        }
	}

	@Override
	protected final int parseTotal(ApiResult response) {
        try {
            return ((MessagesResponse)response).messagesList.total;
        } catch (Exception e) {
            return 0;
        }
	}

}
