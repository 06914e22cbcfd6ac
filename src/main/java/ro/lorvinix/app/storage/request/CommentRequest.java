/*
 * Holds an offer id and a comment index, both as strings.
 */
package ro.lorvinix.app.storage.request;

public final class CommentRequest {
    public String offerId;
    public String commentIndex;
}
