package ro.lorvinix.app.model;

/**
 * Single entry of NotificationList.messages; every field, date included, is kept as text.
 */
public final class Notification2 {

    public String _id;
    public String date;
    public String title;
    public String message;
    public String action;
    public String icon;
    public String status;

}
