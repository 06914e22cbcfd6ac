/*
 * Generic source that returns its items as a list.
 */
package ro.lorvinix.app.provider;

import java.util.List;

public interface ItemProvider<T> {
    public List<T> getItems();
}
