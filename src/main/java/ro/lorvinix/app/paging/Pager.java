/*
 * Contract for incremental loaders: callers register listeners and call loadNext while hasMore
 * holds, and each page arrives through onItems, or a reset through onReset.
 */
package ro.lorvinix.app.paging;

import java.util.List;

public interface Pager<T> {

    public void addListener(PagerListener<T> listener);

    public void loadNext();

    public boolean hasMore();

    public enum LoadState {
        NO_ITEMS_REQUESTED, ONGOING_REQUEST, ITEMS_AVAILABLE, NO_MORE_ITEMS
    }

    public interface PagerListener<T> {

        public void onReset();

        public void onItems(List<T> items, boolean fromThread);
    }

}
