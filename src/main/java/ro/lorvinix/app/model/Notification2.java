/*
 * Serializable notification message whose id, date, title, text, action, icon and status are all
 * kept as strings.
 */
package ro.lorvinix.app.model;

import java.io.Serializable;

public final class Notification2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String _id;
    public String date;
    public String title;
    public String message;
    public String action;
    public String icon;
    public String status;

}
