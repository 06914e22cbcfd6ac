/*
 * Holds an id, app version, exprires value and availability flag, defaulting to empty, zero, zero
 * and true.
 */
package ro.lorvinix.app.storage.model;

public final class GcmRegistration {
    public String id = "";
    public int appVersion = 0;
    public long exprires = 0L;
    public boolean available = true;
}
