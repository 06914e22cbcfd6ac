/*
 * Wraps a NotificationList in messagesList; AccountMessagesRequest names this class as its parser.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.NotificationList;
import ro.lorvinix.app.net.ApiResult;

public final class MessagesResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public NotificationList messagesList;
}
