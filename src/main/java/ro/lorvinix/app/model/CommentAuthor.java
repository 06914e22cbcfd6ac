/*
 * Serializable comment author: id, display name and photo reference.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class CommentAuthor implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String photo;
}
