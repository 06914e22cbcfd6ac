/*
 * Carries an array of Comment objects on top of the ApiResult base fields.
 */
package ro.lorvinix.app.net.response;

import ro.lorvinix.app.model.Comment;
import ro.lorvinix.app.net.ApiResult;

public final class CommentsResponse extends ApiResult {

	private static final long serialVersionUID = 1L;

	public Comment[] comments;
}
