/*
 * Drives page-by-page loading: subclasses build the request for an offset and parse items and a
 * total, while this class tracks load state, counts and listeners. loadNext sends a request with
 * this object as both success and failure callback. onApiCallComplete parses and announces items
 * on a call with fromThread true, then settles the state and announces the same items again on a
 * call with fromThread false. refresh discards requests started before it.
 */
package ro.lorvinix.app.paging;

import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.ApiResult;

public abstract class PagedLoader<T> implements ApiCallListener, ApiFailureListener, Pager<T> {

    protected Pager.LoadState state = Pager.LoadState.NO_ITEMS_REQUESTED;
    protected volatile int totalCount = 0, loadedCount, requestSpan;
    protected List<Pager.PagerListener<T>> listeners = new LinkedList<Pager.PagerListener<T>>();
    /**
     * Keeps the parsed items between the two completion calls for the same request; the second
     * call removes the entry.
     */
    protected Map<ApiRequest, List<T>> itemsByRequest = new HashMap<ApiRequest, List<T>>();
    /**
     * Responses whose startTime is earlier than this are ignored.
     */
    protected volatile long lastRequestTime = System.currentTimeMillis();

    @Override
    public final void addListener(PagerListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public final synchronized void loadNext() {
        // At most one request is in flight, and nothing is sent once the end has been reached.
        if (state == LoadState.ONGOING_REQUEST || state == LoadState.NO_MORE_ITEMS) {
            return;
        }
        if (state == LoadState.NO_ITEMS_REQUESTED) {
            state = LoadState.ONGOING_REQUEST;
            loadedCount = requestSpan = 0;
        }
        if (state == LoadState.ITEMS_AVAILABLE) {
            state = LoadState.ONGOING_REQUEST;
        }
        requestSpan += 10000;
        // The offset is loadedCount, which each parsed page advances by 10000: the first call asks
        // for 0, the next for 10000.
        HttpRequestBase request = createRequest(loadedCount);
        LorviNix.instance.networkClient().execute(request, this, this);
    }

    @Override
    public final synchronized boolean hasMore() {
        return state != Pager.LoadState.NO_MORE_ITEMS;
    }

    public final synchronized void refresh() {
        // Calls within 100 ms of the previous refresh are ignored, so listeners are not reset
        // twice in a burst.
        if (System.currentTimeMillis() - lastRequestTime >= 100) {
            lastRequestTime = System.currentTimeMillis();
            state = Pager.LoadState.NO_ITEMS_REQUESTED;
            for (Pager.PagerListener<T> pagerListener : listeners) {
                pagerListener.onReset();
            }
        }
    }

    @Override
    public synchronized void onApiCallComplete(ApiRequest request, boolean fromThread) {
        if (request.startTime < lastRequestTime) {
            return;
        }
        if (fromThread) {
            List<T> items = parseItems(request.apiResult);
            if (items != null) {
                totalCount = parseTotal(request.apiResult);
                loadedCount += 10000;
                itemsByRequest.put(request, items);
                for (PagerListener<T> listener : listeners) {
                    listener.onItems(items, fromThread);
                }
            }
        } else if (!fromThread) {
            showError(request);
            final List<T> items = itemsByRequest.get(request);
            // Null when parsing failed on the first call, in which case the state stays
            // ONGOING_REQUEST until refresh.
            if (items == null)
                return;
            // For example, with a total of 25, loadedCount is 10000 after the first page, so the
            // state becomes NO_MORE_ITEMS and hasMore turns false.
            if (loadedCount >= totalCount)
                state = Pager.LoadState.NO_MORE_ITEMS;
            else
                state = Pager.LoadState.ITEMS_AVAILABLE;
            for (PagerListener<T> listener : listeners) {
                listener.onItems(items, fromThread);
            }
            itemsByRequest.remove(request);
        }
    }

    @Override
    public synchronized boolean onApiCallFailed(ApiRequest request, boolean fromThread) {
        // A 400 or 404 ends paging: the first call caps totalCount at loadedCount, and the other
        // call shows the message and hands listeners an empty list. Returns false for these codes
        // and true otherwise.
        if (request.statusCode == 400 || request.statusCode == 404) {
            if (fromThread) {
                totalCount = loadedCount;
                state = Pager.LoadState.NO_MORE_ITEMS;
            } else {
                showError(request);
                List<T> emptyList = new LinkedList<T>();
                for (PagerListener<T> listener : listeners) {
                    listener.onItems(emptyList, fromThread);
                }
            }
            return false;
        }
        return true;
    }

    private static void showError(ApiRequest request) {
        // toast api error
        if (request.apiResult != null && request.apiResult.message != null && request.apiResult.message.trim().compareTo("") != 0) {
            // Only a non-blank server message is shown.
            Toast.makeText(LorviNix.instance, request.apiResult.message, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract List<T> parseItems(ApiResult response);

    protected abstract HttpRequestBase createRequest(int count);

    protected abstract int parseTotal(ApiResult response);

}
