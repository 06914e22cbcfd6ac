/*
 * Flat display copy of a Comment, taking the author's photo and name, the date, text and index;
 * the empty constructor leaves index at -1.
 */
package ro.lorvinix.app.comment;

import ro.lorvinix.app.model.Comment;

public final class CommentItem {
    public String authorPhoto;
    public String authorName;
    public String date;
    public String text;
    public int    index = -1;

    public CommentItem() {
        // Do nothing
    }

    public CommentItem(Comment comment) {
        this.authorPhoto = comment.author.photo;
        this.authorName = comment.author.name;
        this.date = comment.date;
        this.text = comment.text;
        this.index = comment.index;
    }
}
