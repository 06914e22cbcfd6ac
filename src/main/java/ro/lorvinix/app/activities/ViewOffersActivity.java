/*
 * Shows a pull-to-refresh list of standard campaigns, paged by a CampaignListPager through a
 * StandardOfferAdapter that both maps hold under "All"; applyFilter swaps the list's adapter by
 * category key. Loading waits on the application's location provider: getOffers re-posts itself
 * every 100 ms until the provider is READY, then asks the current adapter for its next page. A
 * refresh resets the pager, fades a white layer and reloads. It runs on pull-down, and on resume
 * when location has just become available or the application's lastUpdate is not older than
 * lastRefresh. Each resume may show one coachmark overlay, whose shown state is saved in the
 * application's install data.
 */
package ro.lorvinix.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.adapters.RenderedOfferAdapter;
import ro.lorvinix.app.adapters.StandardOfferAdapter;
import ro.lorvinix.app.paging.CampaignListPager;
import ro.lorvinix.app.paging.LocationHelper;
import ro.lorvinix.app.storage.CampaignType;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.util.DisplayUtils;
import ro.lorvinix.app.util.LicenseValidator;
import ro.lorvinix.app.util.NotificationHelper;
import ro.lorvinix.app.views.Coachmark;
import ro.lorvinix.app.views.OffersListView;
import ro.lorvinix.app.views.WhiteDialogBuilder;

public class ViewOffersActivity extends ActivityWithMenu implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * allOffersAdapters holds the adapters flushed in onStop and checked by initOfferList;
	 * offersAdapters is the lookup used by applyFilter and onBackPressed. In this code both hold
	 * only the "All" adapter.
	 */
	private Map<String, RenderedOfferAdapter> allOffersAdapters = new HashMap<String, RenderedOfferAdapter>();
	private Map<String, RenderedOfferAdapter> offersAdapters = new HashMap<String, RenderedOfferAdapter>();
	private LorviNix application;
	private RenderedOfferAdapter currentAdapter;
	/**
	 * Written by applyFilter and read inside its UI-thread runnable, where it becomes
	 * currentAdapter.
	 */
	private RenderedOfferAdapter newAdapter;

	private CampaignListPager allOffersProvider;
	private OffersListView offersList;

	/**
	 * Limits the location dialog to one showing per activity instance.
	 */
	private boolean hasShowLocationDialog = false;
	/**
	 * Starts true so the first resume does not count as location newly becoming available.
	 */
	private boolean didHaveLocation = true;
	/**
	 * Set only in onCreate and compared with the application's lastUpdate on each resume.
	 */
	private long lastRefresh;

	private View overlay;
	/**
	 * A copy of the onboarding action, kept because the onboarding data is cleared as soon as the
	 * coachmark is shown.
	 */
	private String overlayAction;
	private Handler handler;

	/**
	 * A single instance, so removeCallbacks can cancel a pending retry both in getOffers and in
	 * onDestroy.
	 */
	private Runnable getOffersRetryTask = new Runnable() {
		public void run() {
			getOffers();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (LorviNix) getApplication();
		application.currentActivity = this;

		handler=new Handler();
		
		// onNewIntent updates the same flag when the activity receives a new intent.
		LorviNix.instance.startedFromNotification=NotificationHelper.isStartedFromNotification(getIntent());
		
		String category = getIntent().getStringExtra("category");
		if (category != null) {
			category = category.trim();
			// "All", in any letter case and with surrounding spaces, becomes null, which
			// initOfferList treats the same as the default "All".
			if (category.compareToIgnoreCase("All") == 0)
				category = null;
		}

		setContentView(R.layout.offer_list_layout);

		initViews();
		// initOfferList sets currentAdapter before getOffers uses it, because runOnUiThread runs
		// its task immediately when called on the UI thread.
		initOfferList(category);

		lastRefresh=System.currentTimeMillis();
		getOffers();
		checkLocation();
		LicenseValidator.validateLicense(getApplicationContext(), null);


		setLeftButton(R.drawable.btn_menu,
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						showMenu();
					}
				});
		showLeftButton();

		setRightButton(R.drawable.btn_buy_credits,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent payIntent = new Intent(ViewOffersActivity.this,
								PaymentActivity.class);
						payIntent.putExtra("payOnly", true);
						payIntent.putExtra("url",
								AppConstants.ApiEndpoint.PAY);
						startActivity(payIntent);
					}
				});
		showRightButton();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LorviNix.instance.startedFromNotification=NotificationHelper.isStartedFromNotification(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);

		application.currentActivity = this;

		
		// Both branches do the same refresh. The first runs when location was missing at the last
		// resume and is now available. The second runs when lastUpdate is at or after lastRefresh;
		// for example, lastRefresh 1000 and lastUpdate 1000 trigger a refresh.
		if (!didHaveLocation && DisplayUtils.isLocationAvailable()) {
			allOffersProvider.refresh();
			animateWhiteLayer();
			
			getOffers();
			checkLocation();
		} else if (lastRefresh<=LorviNix.instance.lastUpdate) {
			allOffersProvider.refresh();
			animateWhiteLayer();
			
			getOffers();
			checkLocation();
		}
		// Records the current location state so the next resume can detect a change from
		// unavailable to available.
		didHaveLocation = DisplayUtils.isLocationAvailable();
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				showCoachmarks();
			}
		};
		// Coachmarks are shown 500 ms after every resume; each show method checks its own
		// conditions.
		handler.postDelayed(r, 500);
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

	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
	}

	public void onStop() {
		// Every known adapter is flushed when the screen stops, not only the one on display.
		for (RenderedOfferAdapter adapter : allOffersAdapters.values())
			adapter.flush();

		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}

	public void onDestroy() {
		handler.removeCallbacks(getOffersRetryTask);
		super.onDestroy();
	}

	public void onBackPressed() {
		// Back first closes an open coachmark. Otherwise it leaves the screen only when the "All"
		// adapter is shown, and from any other category it returns to "All".
		if (overlay != null)
			dismissCoachmark();
		else if (offersAdapters.get("All") == currentAdapter)
			super.onBackPressed();
		else
			applyFilter("All");
	}

	public void applyFilter(final String category) {
		RenderedOfferAdapter adapter = null;
		// A null or unregistered category leaves the list unchanged.
		if (category != null)
			adapter = offersAdapters.get(category);
		if (adapter != null) {
			newAdapter = adapter;

			// The old adapter is flushed only after the list holds the new one, and the fade shows
			// that the content has changed.
			runOnUiThread(new Runnable() {
				public void run() {
					offersList.setAdapter(newAdapter);
					if (currentAdapter != null)
						currentAdapter.flush();
					currentAdapter = newAdapter;
					newAdapter.onDataLoaded();
			
					animateWhiteLayer();
				}
			});
		}
	}

	private void animateWhiteLayer(){
		View whiteView = findViewById(R.id.white_overlay);
		whiteView.setVisibility(View.VISIBLE);

		// Fades the white layer from opaque to transparent over 2000 ms; fillAfter keeps it
		// transparent afterwards even though it stays VISIBLE.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setFillAfter(true);
		animation.setDuration(2000);
		whiteView.startAnimation(animation);
	}
	
	@Override
	public synchronized void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		// Only Campaign rows open an offer; other row types are ignored.
		if ((obj != null) && (obj instanceof Campaign))
			showOffer((Campaign) obj);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
		if (listView instanceof OffersListView) {
			allOffersProvider.refresh();		
			animateWhiteLayer();
			
			// The refresh gesture is ended on the next handler turn rather than when data arrives,
			// so the spinner does not wait for the network.
			notifyListViewOnRefreshComplete();
			getOffers();
			checkLocation();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
		if (listView instanceof OffersListView) {
			// Pull-up loads the next page of whichever adapter is shown at the moment.
			currentAdapter.requestNextPage();
			notifyListViewOnRefreshComplete();
		}
	}

	private void initViews() {
	}

	private void initOfferList(String category) {
		offersList = (OffersListView) findViewById(R.id.offers_list);
		offersList.setOnItemClickListener(this);
		offersList.setOnRefreshListener(this);
		allOffersProvider = new CampaignListPager(CampaignType.STANDARD);
		StandardOfferAdapter adapter = new StandardOfferAdapter(this,
				allOffersProvider);

		offersAdapters.put("All", adapter);
		allOffersAdapters.put("All", adapter);

		// A category is applied only if an adapter is registered under it, so any category other
		// than "All" falls back to "All" here.
		if (category != null && allOffersAdapters.get(category) != null)
			applyFilter(category);
		else
			applyFilter("All");
	}

	private boolean checkLocation() {
		// Returns false when location is unavailable; the dialog is shown only the first time that
		// happens for this instance.
		boolean success = true;
		if (DisplayUtils.isLocationAvailable())
			didHaveLocation = true;
		else {
			if (!hasShowLocationDialog) {
				hasShowLocationDialog = true;
				showLocationDialog();
			}
			success = false;
		}
		return success;
	}

	private void showLocationDialog() {
		WhiteDialogBuilder builder = new WhiteDialogBuilder(this);
		builder.setTitle(R.string.location_failed_title)
				.setMessage(R.string.location_failed_message)
				.setPositiveButton(R.string.location_settings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent gpsOptionsIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// NEW_TASK is set so the system location settings open in their
								// own task.
								gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(gpsOptionsIntent);
							}
						})
				.setNegativeButton(R.string.location_back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void getOffers() {
		// Removing a pending retry first keeps at most one retry queued, however often getOffers
		// is called.
		handler.removeCallbacks(getOffersRetryTask);
		// wait until the location provider is ready before loading offers
		if (LorviNix.instance.locationProvider().getState() != LocationHelper.LocationState.READY) {
			// The location provider is polled every 100 ms until it reports READY; the page
			// request happens only then.
			handler.postDelayed(getOffersRetryTask, 100);
		} else currentAdapter.requestNextPage();
	}

	private void notifyListViewOnRefreshComplete() {
		handler.post(new Runnable() {
			public void run() {
				offersList.onRefreshComplete();
			}
		});
	}

	private void showCoachmarks() {
		// Each method requires overlay to be null, so at most one coachmark appears per resume,
		// and onboarding takes precedence.
		showOnboardingCoachmark();
		showScanButtonCoachmark();
	}

	private void showScanButtonCoachmark() {
		// The scan-button coachmark needs a logged-in profile and is shown once, only after the
		// clip-offer coachmark has been marked shown.
		if (overlay == null && LorviNix.instance.profile.loggedIn 
				&& !LorviNix.instance.installData.coachmarks.scanButtonShown
				&& LorviNix.instance.installData.coachmarks.clipOfferShown) {
			// Targets the scan button near the top-right corner: 35 dp in from the right edge and
			// 42.5 dp down, with a 34 dp size, all converted to pixels.
			float x = DisplayUtils.getScreenWidth(this)
					- DisplayUtils.dpToPx(this, 35);
			float y = DisplayUtils.dpToPx(this, 42.5f);
			float size = DisplayUtils.dpToPx(this, 34);

			overlay = (View) new Coachmark(this,
					R.layout.main_scan_button_coachmark, x, y, size);
			overlay.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			overlay.findViewById(R.id.btnOverlayOk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCoachmark();
						}
					});

			addOverlay(overlay);
			overlay.requestLayout();

			// Marked and saved as soon as it is shown, so it is not repeated even if the user
			// never taps OK.
			LorviNix.instance.installData.coachmarks.scanButtonShown = true;
			LorviNix.instance.saveInstallData();
		}
	}

	private void showOnboardingCoachmark() {
		if (overlay == null && LorviNix.instance.profile.loggedIn 
				&& LorviNix.instance.installData.coachmarks.onboarding != null
				&& LorviNix.instance.installData.coachmarks.onboarding.text != null
				&& LorviNix.instance.installData.coachmarks.onboarding.text.length() != 0) {
			overlay = (View) new Coachmark(this,
					R.layout.main_onboarding_coachmark, 0, 0, 0);
			overlay.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			((TextView) overlay.findViewById(R.id.tvText))
					.setText(LorviNix.instance.installData.coachmarks.onboarding.text);
			((TextView) overlay.findViewById(R.id.btnOverlayOk))
					.setText(LorviNix.instance.installData.coachmarks.onboarding.ok);
			LorviNix.instance
					.imageLoader()
					.displayImage(
							LorviNix.instance.installData.coachmarks.onboarding.image,
							(ImageView) overlay.findViewById(R.id.ivImage));
			overlayAction = LorviNix.instance.installData.coachmarks.onboarding.action;
			overlay.findViewById(R.id.btnOverlayOk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String action = overlayAction;
							// A null or blank action just closes the overlay; otherwise the action
							// is opened as a URI with ACTION_VIEW and the overlay stays in place.
							if (action == null || action.trim().compareTo("") == 0)
								dismissCoachmark();
							else {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                        startActivity(intent);
							}
						}
					});

			addOverlay(overlay);
			overlay.requestLayout();

			// Clearing the onboarding data and saving it makes this coachmark a one-time message
			// until new onboarding data is stored.
			LorviNix.instance.installData.coachmarks.onboarding = null;
			LorviNix.instance.saveInstallData();
		}
	}

	private void dismissCoachmark() {
		if (overlay != null) {
			// Resetting overlay to null lets later coachmarks appear and lets back press act
			// normally again.
			removeOverlay();
			overlay = null;
		}
	}
}
