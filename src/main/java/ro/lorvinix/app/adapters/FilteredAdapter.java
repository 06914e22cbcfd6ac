package ro.lorvinix.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ro.lorvinix.app.paging.PagedLoader;
import ro.lorvinix.app.paging.Pager;

/**
 * A list adapter fed page by page from a PagedLoader. Subclasses create and bind the item views.
 */
public abstract class FilteredAdapter<T> extends BaseAdapter implements Pager.PagerListener<T> {
    protected final List<T> items = new ArrayList<T>();
    protected final PagedLoader<T> dataSource;
    private boolean loaded = false;

    public FilteredAdapter(PagedLoader<T> dataSource) {
        this.dataSource = dataSource;
        dataSource.addListener(this);
    }

    public abstract void bindView(Object item, View itemView);

    public abstract View createView();

    /**
     * Called when this adapter is shown in the list again. Nothing to do by default.
     */
    public void onDataLoaded() {
    }

    /**
     * Called when this adapter leaves the list. Nothing to keep by default.
     */
    public void flush() {
    }

    public void requestNextPage() {
        dataSource.loadNext();
    }

    /**
     * True once the first page (or the end of the list) has arrived since the last reset.
     */
    public synchronized boolean isLoaded() {
        return loaded;
    }

    @Override
    public synchronized int getCount() {
        return items.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView();
        bindView(getItem(position), view);
        return view;
    }

    @Override
    public synchronized void onReset() {
        items.clear();
        loaded = false;
        notifyDataSetChanged();
    }

    /**
     * The loader calls this twice for each page: first on the network thread with true, then on
     * the main thread with false. Only the main thread pass changes the list.
     */
    @Override
    public synchronized void onItems(List<T> list, boolean fromThread) {
        if (!fromThread) {
            items.addAll(list);
            loaded = true;
            notifyDataSetChanged();
        }
    }
}
