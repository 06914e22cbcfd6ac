/*
 * Holds a status string and a long timestamp, which defaults to zero.
 */
package ro.lorvinix.app.storage.request;

public final class StatusResponse {
    public String status;
    public long timestamp;
}
