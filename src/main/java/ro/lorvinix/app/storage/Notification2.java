package ro.lorvinix.app.storage;

/**
 * Defaults: userAction opens offers, channel 1, badge 0, no instant action.
 */
public class Notification2 {

    public String id;

    /**
     * The message payload of the notification.
     */
    public String message;

    /**
     * A deep link or URI to navigate to
     */
    public String userAction = "lorvinix://offers";

    public int badge = 0;

    public int channel = 1;

    public boolean instantAction = false;

}
