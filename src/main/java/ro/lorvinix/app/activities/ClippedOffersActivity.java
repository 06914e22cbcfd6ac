/*
 * Lists standard campaigns as offers in a pull-to-refresh list inside the menu layout, and opens
 * an offer's details when its row is tapped. A CampaignPager feeds a ClippedOfferAdapter stored
 * under "All", and applyFilter swaps the list's adapter. A fetch waits for the location provider
 * to be ready, retrying every 100 ms. It then asks the current adapter for a page and polls until
 * that adapter reports it is loaded, at which point a no-results image becomes the empty view.
 * Resume and pull-down reload when location has just become ready or when the application reports
 * newer data.
 */
package ro.lorvinix.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import java.util.HashMap;
import java.util.Map;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.adapters.ClippedOfferAdapter;
import ro.lorvinix.app.adapters.RenderedOfferAdapter;
import ro.lorvinix.app.storage.CampaignType;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.paging.CampaignPager;
import ro.lorvinix.app.paging.LocationHelper;
import ro.lorvinix.app.util.DisplayUtils;
import ro.lorvinix.app.util.LicenseValidator;
import ro.lorvinix.app.util.NotificationHelper;
import ro.lorvinix.app.views.OffersListView;
import ro.lorvinix.app.views.WhiteDialogBuilder;

public class ClippedOffersActivity extends ActivityWithMenu implements OnClickListener, OnItemClickListener,
        OnRefreshListener2<ListView> {
    /**
     * Set once in onCreate, and compared against the application's lastUpdate in onResume.
     */
    private long lastRefresh;
    private Handler handler;
    private OffersListView offersList;
    private View transparentView;
    private ImageView noOffersView;
    /**
     * allOffersAdapters holds the adapters flushed in onStop, and offersAdapters is where
     * applyFilter looks up categories. initOfferList puts the same "All" adapter in both.
     */
    private Map<String, RenderedOfferAdapter> allOffersAdapters = new HashMap<String, RenderedOfferAdapter>();
    private Map<String, RenderedOfferAdapter> offersAdapters = new HashMap<String, RenderedOfferAdapter>();
    /**
     * newAdapter carries the chosen adapter into the runnable posted by applyFilter.
     * currentAdapter is the one on screen, and it is the one getOffers, the poll and pull-up page
     * through.
     */
    private RenderedOfferAdapter newAdapter;
    private RenderedOfferAdapter currentAdapter;
    private boolean hasShowLocationDialog = false;
    private LorviNix application;
    private CampaignPager allOffersProvider;
    /**
     * Records whether location was ready at the last resume or check. onResume reloads when this
     * goes from false to ready.
     */
    private boolean didHaveLocation = true;
    /**
     * Set once the no-offers image has been installed as the empty view, so each load installs it
     * only once. Pull-down resets it.
     */
    private boolean emptyViewShown = false;

    private EmptyViewPollRunnable pollAdapterTask = new EmptyViewPollRunnable();

    private Runnable getOffersRetryTask = new Runnable() {

        @Override
        public void run() {
            getOffers();
        }
    };

    /**
     * Re-posts itself every 100 ms until the current adapter reports it is loaded, then installs
     * the no-offers image as the empty view. It stops quietly once the activity is finishing.
     */
    private class EmptyViewPollRunnable implements Runnable {

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            if (!currentAdapter.isLoaded()) {
                handler.postDelayed(this, 100);
            } else {
                if (currentAdapter.isLoaded() && !emptyViewShown) {
                    emptyViewShown = true;
                    offersList.setEmptyView(noOffersView);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (LorviNix) getApplication();
        application.currentActivity = this;
        handler = new Handler();

        LorviNix.instance.startedFromNotification = NotificationHelper.isStartedFromNotification(getIntent());

        String filterId = getIntent().getStringExtra("category");
        if (filterId != null) {
            filterId = filterId.trim();
            // "All" in any letter case means no filter, so it is turned into null.
            if (filterId.compareToIgnoreCase("All") == 0)
                filterId = null;
        }

        // Goes through ActivityWithMenu's override, which places this layout inside the sliding
        // content wrapper.
        super.setContentView(R.layout.clipped_offers_activity);

        initViews();
        // This must run before getOffers, because it sets currentAdapter, which getOffers and the
        // poll use without a null check. On the UI thread, runOnUiThread runs the applyFilter
        // runnable at once, so the adapter is already set by then.
        initOfferList(filterId);

        lastRefresh = System.currentTimeMillis();

        getOffers();
        checkLocation();

        LicenseValidator.validateLicense(getApplicationContext(), null);

        setLeftButton(R.drawable.menu_button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        showLeftButton();

        setRightButton(R.drawable.accesa_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClippedOffersActivity.this, PaymentActivity.class);
                intent.putExtra("payOnly", true);
                intent.putExtra("url", AppConstants.ApiEndpoint.PAY);
                startActivity(intent);
            }
        });
        showRightButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LorviNix.instance.startedFromNotification = NotificationHelper.isStartedFromNotification(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        overridePendingTransition(0, 0);

        application.currentActivity = this;

        // Reloads in two cases: location was missing at the last resume and is ready now, or
        // lastUpdate is at or after lastRefresh (for example lastRefresh 1000 and lastUpdate
        // 1500). In any other case the list is left as it is.
        if (!(didHaveLocation) && DisplayUtils.isLocationReady()) {
            allOffersProvider.refresh();
            animateWhiteLayer();
            getOffers();
            checkLocation();
        } else if (lastRefresh <= LorviNix.instance.lastUpdate) {
            allOffersProvider.refresh();
            animateWhiteLayer();
            getOffers();
            checkLocation();
        }

        didHaveLocation = DisplayUtils.isLocationReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void switchToAllOffers() {
        applyFilter("All");
        getOffers();
    }

    private void showOffer(Campaign offer) {
        Intent intent = new Intent(this, DisplayOfferActivity.class);
        intent.putExtra("offerId", offer._id);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        LorviNix.instance.onStartActivity(this);
    }

    @Override
    public void onStop() {
        for (RenderedOfferAdapter adapter : allOffersAdapters.values()) {
            adapter.flush();
        }

        LorviNix.instance.onStopActivity(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the location retry loop. The empty-view poll ends on its own through its
        // isFinishing check.
        handler.removeCallbacks(getOffersRetryTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from any other category returns to "All". Back leaves the screen only when "All" is
        // already shown.
        RenderedOfferAdapter allAdapter = offersAdapters.get("All");

        if (allAdapter == currentAdapter) {
            super.onBackPressed();
        } else {
            applyFilter("All");
        }
    }

    /**
     * A null or unknown category is ignored, and the list keeps its adapter. Otherwise, on the UI
     * thread, the list switches to the new adapter, the old one is flushed, and a white fade
     * covers the change.
     */
    public void applyFilter(String category) {
        RenderedOfferAdapter adapter = null;

        if (category != null) {
            adapter = offersAdapters.get(category);
        }

        if (adapter != null) {
            newAdapter = adapter;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offersList.setAdapter(newAdapter);

                    if (currentAdapter != null) {
                        currentAdapter.flush();
                    }

                    currentAdapter = newAdapter;
                    newAdapter.onDataLoaded();

                    animateWhiteLayer();
                }
            });
        }
    }

    /**
     * Fades a white layer from opaque to transparent over 2000 ms. Fill-after keeps it transparent
     * afterwards, even though its visibility stays VISIBLE.
     */
    private void animateWhiteLayer() {
        View whiteLayer = findViewById(R.id.white_layer);
        whiteLayer.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(2000);
        whiteLayer.startAnimation(animation);
    }

    @Override
    public synchronized void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long idx) {
        Object obj = adapterView.getItemAtPosition(index);

        // Only a Campaign item opens the details screen, passing its _id as "offerId". Any other
        // item is ignored.
        if (obj != null && obj instanceof Campaign) {
            showOffer((Campaign) obj);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refreshes the pager, then shows a blank empty view instead of the no-offers image until
        // the poll sees the reload finish, then fetches again.
        if (refreshView instanceof OffersListView) {
            allOffersProvider.refresh();
            animateWhiteLayer();
            // Posted to the handler, so the list leaves its refreshing state after this callback
            // has returned.
            notifyListViewOnRefreshComplete();
            offersList.setEmptyView(transparentView);
            emptyViewShown = false;

            getOffers();
            checkLocation();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView instanceof OffersListView) {
            currentAdapter.requestNextPage();
            notifyListViewOnRefreshComplete();
        }
    }

    /**
     * transparentView is the blank full-size empty view used while loading. noOffersView is the
     * centred no-results picture on white, shown when loading finishes with no rows.
     */
    private void initViews() {
        transparentView = new View(this);
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        transparentView.setLayoutParams(params);

        noOffersView = new ImageView(this);
        ViewGroup.LayoutParams paramsno = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        noOffersView.setScaleType(ScaleType.CENTER_INSIDE);
        noOffersView.setBackgroundResource(R.color.white);
        noOffersView.setImageResource(R.drawable.search_noresult);
        noOffersView.setLayoutParams(paramsno);
    }

    private void initOfferList(String filterId) {
        offersList = (OffersListView) findViewById(R.id.offer_gallery);
        offersList.setOnItemClickListener(this);
        offersList.setOnRefreshListener(this);

        allOffersProvider = new CampaignPager(CampaignType.STANDARD);

        ClippedOfferAdapter offerAdapter = new ClippedOfferAdapter(this, allOffersProvider);
        offersAdapters.put("All", offerAdapter);
        allOffersAdapters.put("All", offerAdapter);

        // Only "All" is registered above, so any other filterId falls back to "All".
        if (filterId == null || allOffersAdapters.get(filterId) == null) {
            applyFilter("All");
        } else {
            applyFilter(filterId);
        }
    }

    private boolean checkLocation() {
        boolean ret = true;

        // When location is off, the settings dialog appears at most once per activity instance,
        // and the method returns false.
        if (DisplayUtils.isLocationReady()) {
            didHaveLocation = true;
        } else {
            if (!hasShowLocationDialog) {
                hasShowLocationDialog = true;
                showLocationDialog();
            }

            ret = false;
        }

        return ret;
    }

    private void showLocationDialog() {
        WhiteDialogBuilder builder = new WhiteDialogBuilder(this);
        builder.setTitle(R.string.location_dialog_title);
        builder.setMessage(R.string.location_dialog_text);
        builder.setPositiveButton(R.string.location_go, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

        builder.setNegativeButton(R.string.location_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void getOffers() {
        // Any pending retry is cleared first, so repeated calls never stack several retry loops.
        handler.removeCallbacks(getOffersRetryTask);
        // Nothing is requested until location is READY. Until then the method re-runs itself every
        // 100 ms.
        if (LorviNix.instance.locationProvider().getState() != LocationHelper.LocationState.READY) {
            handler.postDelayed(getOffersRetryTask, 100);
        } else {
            currentAdapter.requestNextPage();
            // The poll is removed before it is re-posted, so only one copy runs, starting 100 ms
            // after the page request.
            handler.removeCallbacks(pollAdapterTask);
            handler.postDelayed(pollAdapterTask, 100);
        }
    }

    private void notifyListViewOnRefreshComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                offersList.onRefreshComplete();
            }
        });
    }
}
