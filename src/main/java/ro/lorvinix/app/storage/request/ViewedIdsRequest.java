/*
 * Holds a collection of id strings, with ts set to the current time in milliseconds when the
 * object is constructed.
 */
package ro.lorvinix.app.storage.request;

import java.util.Collection;

public final class ViewedIdsRequest {
    public Collection<String> ids;
    public long ts;

    public ViewedIdsRequest() {
        ts = System.currentTimeMillis();
    }
}
