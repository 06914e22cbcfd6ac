/*
 * Serializable comment with author, date as both text and Date, body text and an index defaulting
 * to -1.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;
import java.util.Date;

public final class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    public CommentAuthor author;
    public String date;
    public Date  ts;
    public String text;
    public int    index    = -1;
}
