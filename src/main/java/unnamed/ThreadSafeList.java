/*
 * Each method synchronizes on the list. getItems returns a copy, so callers iterate a snapshot
 * that later add or clear calls do not change.
 */
package unnamed;

import java.util.ArrayList;

public class ThreadSafeList<T extends ExtraBaseObject> {

	private ArrayList<T> items = new ArrayList<T>();

	public synchronized ArrayList<T> getItems() {
		return new ArrayList<T>(this.items);
	}

	public synchronized void clear() {
		this.items.clear();
	}

	public synchronized void add(T value) {
		this.items.add(value);
	}

}
