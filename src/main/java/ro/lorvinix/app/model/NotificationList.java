/*
 * One page of Notification2 messages, with skip, limit and total counts.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class NotificationList implements Serializable {

    private static final long serialVersionUID = 1L;

    public int skip;
    public int limit;
    public int total;
    public Notification2[] messages;

}
