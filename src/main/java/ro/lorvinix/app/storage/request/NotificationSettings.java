/*
 * Holds notifications per day, zero by default, and a quiet hours flag, true by default.
 */
package ro.lorvinix.app.storage.request;

public final class NotificationSettings {
    public int notificationsPerDay = 0;
    public boolean quietHours = true;
}
