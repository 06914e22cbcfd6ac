/*
 * Shows one campaign: it requests the campaign by the id in the launching intent, then fills the
 * banner, image pager, description, social counters, comments and a shop map from the reply.
 * Network results arrive through onApiCallComplete and onApiCallFailed, which branch on the
 * runtime type of the result and only touch views for main-looper calls. Share, love, comment and
 * flag screens are started for a result, and onActivityResult routes their outcome by request
 * code, often into a server request whose reply updates counters. The map and the campaign become
 * ready independently, so shop pins are placed by whichever of displayOfferFromResponse or
 * initializeMap runs once both flags are set. A PointsAnnouncer sends an update request 10 seconds
 * after each load and is held back while the activity is paused.
 */
package ro.lorvinix.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.adapters.ImagePagerAdapter;
import ro.lorvinix.app.comment.CommentItem;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.model.CampaignDetailResponse;
import ro.lorvinix.app.model.Comment;
import ro.lorvinix.app.model.Shop;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.request.CampaignCommentRequest;
import ro.lorvinix.app.net.request.CampaignGetRequest;
import ro.lorvinix.app.net.request.CampaignUpdateRequest;
import ro.lorvinix.app.net.request.ClipRequest;
import ro.lorvinix.app.net.request.FacebookLoginRequest2;
import ro.lorvinix.app.net.request.FavoritesDeleteRequest;
import ro.lorvinix.app.net.request.FavoritesPostRequest;
import ro.lorvinix.app.net.request.GooglePlusLoginRequest;
import ro.lorvinix.app.net.request.TwitterActionRequest;
import ro.lorvinix.app.net.response.BonusPointsResponse;
import ro.lorvinix.app.net.response.CampaignResponse;
import ro.lorvinix.app.net.response.CommentsResponse;
import ro.lorvinix.app.net.response.OfferPointsResponse;
import ro.lorvinix.app.net.response.PointsBaseResponse;
import ro.lorvinix.app.net.response.RewardPointsResponse;
import ro.lorvinix.app.net.response.WonPointsResponse;
import ro.lorvinix.app.views.Coachmark;
import ro.lorvinix.app.views.CommentView;
import ro.lorvinix.app.views.OfferDetailsBanner;
import ro.lorvinix.app.views.PointsWinToastView;
import ro.lorvinix.app.views.TouchInterceptScrollView;

/**
 * Serves as its own click listener and as API listener for campaign, comment, clip and update
 * requests; replies to share actions go to socialActionResponseHandler instead.
 */
public class DisplayOfferActivity extends ActivityWithMenu implements OnClickListener, ApiCallListener, ApiFailureListener
{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult picks its branch by
	 * matching them, so each value must stay distinct.
	 */
	private static final int QR_RESULT_CODE = 1;
	private static final int COMMENT_RESULT_CODE = 2;
	private static final int FACEBOOK_RESULT_CODE = 3;
	private static final int TWITTER_RESULT_CODE = 4;
	private static final int GPLUS_RESULT_CODE = 5;
	private static final int LOVE_RESULT_CODE = 6;
	private static final int FLAG_RESULT_CODE = 7;

	private Campaign offer;
	private LorviNix application;
	private OfferDetailsBanner banner;
	private TextView description;
	private ViewPager offerImagePager;
	private TouchInterceptScrollView activityContent;
	private LinearLayout linearLayout;
	private LinearLayout social;
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	/**
	 * Read by addShopPins and showClipOfferCoachmark as a gate; it is set on every path that
	 * displays a campaign response.
	 */
	private volatile boolean offerLoaded = false;
	private volatile AuthState authState = AuthState.NOT_AUTHENTICATED;
	/**
	 * Optional follow-up taken from the intent and run once after the campaign is first shown,
	 * then cleared; "view" is normalised to null so it behaves like no action.
	 */
	private String action;
	/**
	 * Set only after the fragment returned a non-null map, so centerMap and addShopPins never
	 * dereference a null map while it is false.
	 */
	private boolean mapInitialized = false;
	private Handler handler;
	private View overlay;
	/**
	 * Delayed update request; its pending flag records whether a post is still owed after a pause.
	 */
	private PointsAnnouncer announcer;
	/**
	 * Set in onPause and cleared in onResume; the campaign handler checks it before posting the
	 * announcer.
	 */
	private boolean paused;

	/**
	 * Every CommentView added to the comment list, kept so a flag result can reset all of them at
	 * once.
	 */
	private List<CommentView> commentViews = new LinkedList<CommentView>();

	/**
	 * Kept in a field because the unlock click must remove this exact instance from the scroll
	 * view's handling list.
	 */
	private TouchInterceptScrollView.HandlingView mapEnablerHandlingView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		application = (LorviNix)getApplication();

		setContentView(R.layout.offer);

		// The intent must carry an offerId extra: getExtras and trim are called with no null
		// checks.
		String offerId = getIntent().getExtras().getString("offerId").trim();
		action = getIntent().getExtras().getString("action");
		if (action != null) {
			action = action.trim();
			// The match ignores case, so "View" or "VIEW" also mean no follow-up action.
			if (action.compareToIgnoreCase("view") == 0) {
				action = null;
			}
		}

		// A placeholder holding only the id, so the request and the announcer have an id before
		// the real campaign arrives; displayOfferFromResponse replaces it.
		offer = new Campaign();
		offer._id = offerId;

		authState = AuthState.NOT_AUTHENTICATED;
		application.networkClient().send(new CampaignGetRequest(offer._id), this, this);

		initMembers();

		this.setLeftButton(R.drawable.back_btn, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DisplayOfferActivity.this.finish();
			}
		});
		this.showLeftButton();

		this.setRightButton(R.drawable.pay_btn, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DisplayOfferActivity.this, PaymentActivity.class);
				intent.putExtra("payOnly", true);
				intent.putExtra("url", AppConstants.ApiEndpoint.PAY);
				DisplayOfferActivity.this.startActivity(intent);
			}
		});
		this.showRightButton();

		// handler and announcer are created here because onResume, which follows onCreate, uses
		// both.
		handler = new Handler();
		announcer = new PointsAnnouncer(offer._id, this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		this.overridePendingTransition(0, 0);

		application.currentActivity = this;

		// The campaign is fetched again on resume only while authState is AUTHENTICATING.
		if (authState == AuthState.AUTHENTICATING) {
			application.networkClient().send(new CampaignGetRequest(offer._id), this, this);
		}

		paused = false;
		// Re-posts an update that onPause cancelled; the full 10 s delay starts over.
		if (announcer.pending) {
			handler.postDelayed(announcer, 10 * 1000L);
		}

		// Tries the coachmark 500 ms after each resume; it does nothing until the campaign has
		// loaded, and displayOfferFromResponse tries again when no action is pending.
		handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showClipOfferCoachmark();
				}
			}, 500L);
	}

	@Override
	public void onPause()
	{
		// paused is set before the callback is removed, so a campaign reply handled after this
		// line leaves the announcer unposted but pending for onResume.
		paused = true;
		handler.removeCallbacks(announcer);

		super.onPause();
	}

	/**
	 * Replaces the placeholder with the server campaign and redraws the views; offerLoaded must be
	 * true before addShopPins, or its guard returns early. A pending action runs once, matched
	 * ignoring case; an unknown action is just cleared without running anything.
	 */
	public void displayOfferFromResponse(ApiRequest res) {
		offer = ((CampaignResponse)res.apiResult).campaign;
		banner.setOffer(offer);
		updateUI();
		offerLoaded = true;
		addShopPins();
		initializeMap();
		if (action == null) {
			showClipOfferCoachmark();
		} else {
			if (action.compareToIgnoreCase("postFacebook") == 0) {
				this.facebook();
			} else if (action.compareToIgnoreCase("postTwitter") == 0) {
				this.twitter();
			} else if (action.compareToIgnoreCase("postGPlus") == 0) {
				this.gPlus();
			} else if (action.compareToIgnoreCase("love") == 0) {
				this.love();
			} else if (action.compareToIgnoreCase("comment") == 0) {
				this.comment();
			}

			action = null;
		}
	}

	@Override
	public void onApiCallComplete(final ApiRequest res, final boolean fromThread)
	{
		// Worker-thread calls are ignored on every branch; only main-looper calls update state or views.
		if ( ! fromThread) {
			// A campaign load also (re)arms the announcer: pending is set so that, if the activity
			// is paused now, onResume posts it instead.
			if (res.apiResult instanceof CampaignResponse) {
				this.displayOfferFromResponse(res);
				authState = AuthState.AUTHENTICATED;
				offerLoaded = true;

				// The periodic update request starts 10 s after each main-looper campaign load.
				// onPause removes it while the activity is not visible and onResume posts it again.
				announcer.pending = true;
				if (!paused) {
					handler.postDelayed(announcer, 10 * 1000L);
				}
			} else if (res.apiResult instanceof WonPointsResponse) {
				WonPointsResponse b = (WonPointsResponse)res.apiResult;
				// A zero won value shows nothing; any other value shows the server message with
				// its points logo.
				if (b.won != 0) {
					PointsWinToastView.showPointsWinCrouton(this, b.message, b.pLogo);
				}
			} else if (res.apiResult instanceof CommentsResponse) {
				Comment[] comments = ((CommentsResponse)res.apiResult).comments;
				// Only comments past the known count get new views. Example: the offer held 3 and
				// the reply holds 5, so the array has length 2 and receives comments[3] and
				// comments[4] with index 3 and 4; a shorter reply gives length 0 but still
				// replaces offer.comments.
				Comment[] newComments = new Comment[Math.max(0, comments.length - offer.comments.length)];
				int newCommentsLen = newComments.length;
				// Read before offer.comments is replaced at the next step; the copy loop offsets
				// from this old length.
				int oldCommentsLen = offer.comments.length;

				offer.comments = comments;

				for (int i = 0; i < newCommentsLen; i++) {
					newComments[i] = comments[oldCommentsLen + i];
					newComments[i].index = oldCommentsLen + i;
				}

				// Each new view is appended after the existing ones with a flag listener that
				// carries the comment's array index.
				for (Comment c : newComments)
				{
					CommentView commentView = new CommentView(DisplayOfferActivity.this);
					if (c != null) {
						commentView.setComment(new CommentItem(c));
						if (c.author.photo != null && c.author.photo.trim().compareTo("") != 0) {
							LorviNix.instance.imageLoader().displayImage(c.author.photo, commentView.getProfilePictureView());
						}
					}

					linearLayout.addView(commentView);
					FlagClickListener cvlistener = new FlagClickListener();
					cvlistener.index = c.index;
					commentView.setOnFlagClickListener(cvlistener);

					commentViews.add(commentView);
				}

				// The counter shows the full length of the reply, not only the new comments.
				LinearLayout social = (LinearLayout)findViewById(R.id.offerSocial);
				((TextView)social.findViewById(R.id.offerSocialComment)).setText(String.valueOf(comments.length));

				activityContent.requestLayout();
			} else if (res.apiResult instanceof CampaignDetailResponse) {
				// Replaces the footer button and recolours the footer; Color.parseColor throws
				// IllegalArgumentException if a colour string cannot be parsed.
				offer.button = ((CampaignDetailResponse)res.apiResult).button;

				if ( ! fromThread) {
					TextView txt = (TextView)findViewById(R.id.offerFooterText);
					txt.setText(offer.button.text);
					txt.setTextColor(Color.parseColor(offer.button.textColor));

					findViewById(R.id.offerFooter).setBackgroundColor(Color.parseColor(offer.button.color));
				}
			}
		}
	}

	@Override
	public boolean onApiCallFailed(final ApiRequest res, final boolean fromThread)
	{
		// Failures are dispatched by result type too; a CampaignDetailResponse failure shows the
		// server message, or a fixed text when that message is blank, and returns false, while
		// every other case returns true.
		if (res.apiResult instanceof CampaignDetailResponse) {
			if ( ! fromThread) {
				if (res.apiResult != null && res.apiResult.message != null && res.apiResult.message.trim().compareTo("") != 0) {
					Toast.makeText(this, res.apiResult.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "Clipping failed", Toast.LENGTH_LONG).show();
				}
			}

			return false;
		} else if (res.apiResult instanceof CampaignResponse) {
			if ( ! fromThread) {
				// offerLoaded is set before the display call, so the pins and coachmark gates open
				// on this path as well.
				offerLoaded = true;
				this.displayOfferFromResponse(res);
			}

			if (res.statusCode == 401) {
				return true;
			}
		}

		return true;
	}

// ----------------------------------------------------------------------------------------

	static enum AuthState { NOT_AUTHENTICATED, AUTHENTICATING, AUTHENTICATED }

	/**
	 * Only results that are not RESULT_CANCELED act on the returned data; a cancelled flag screen
	 * still resets the comment views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != RESULT_CANCELED)
		{
			if (requestCode == QR_RESULT_CODE)
			{
				qrScanned(data);
			}
			else if (requestCode == COMMENT_RESULT_CODE)
			{
				postComment(data);
			}
			else if (requestCode == FACEBOOK_RESULT_CODE)
			{
				// Only a non-null postId from the share screen is reported to the server with the
				// offer/want action.
				String postId = data.getStringExtra("postId");
				if (postId != null)
				{
					LorviNix.instance.networkClient().send(new FacebookLoginRequest2("offer/want", offer._id, postId), socialActionResponseHandler, socialActionResponseHandler);
				}
			}
			else if (requestCode == TWITTER_RESULT_CODE)
			{
				// compareTo is called on the result extra directly, so a non-cancelled result from
				// these screens needs that extra present.
				if (data.getStringExtra("result").compareTo("success") == 0) {
					LorviNix.instance.networkClient().send(new TwitterActionRequest("offer/want", offer._id), socialActionResponseHandler, socialActionResponseHandler);
				}
			}
			else if (requestCode == GPLUS_RESULT_CODE)
			{
				if (data.getStringExtra("result").compareTo("success") == 0) {
					LorviNix.instance.networkClient().send(new GooglePlusLoginRequest("offer/want", offer._id), socialActionResponseHandler, socialActionResponseHandler);
				}
			}
			else if (requestCode == LOVE_RESULT_CODE)
			{
				String status = data.getStringExtra("result");
				boolean currentLoved = data.getBooleanExtra("loved", false);

				// The favourite flips only when the returned state differs from the current one.
				// Example: loved is true and isFavorite is false, so toggleFavourite runs; if both
				// are true nothing happens.
				if (status.compareTo("success") == 0) {
					if (currentLoved != offer.isFavorite) {
						toggleFavourite();
					}
				}
			}
			else if (requestCode == FLAG_RESULT_CODE)
			{
				Toast.makeText(this, data.getExtras().getString("message"), Toast.LENGTH_LONG).show();

				// Every comment view gets hideIfNotAtIndex(-1) after a completed flag.
				for (CommentView cv : commentViews) {
					cv.hideIfNotAtIndex(-1);
				}
			}
		}
		else
		{
			// A cancelled result may come with no data; a "failed" result extra marks the status
			// fail, anything else marks it cancel.
			if (data != null)
			{
				boolean errorStatus = false;

				String status = data.getStringExtra("result");
				if (status != null) {
					errorStatus = status.compareTo("failed") == 0;
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", offer._id);
				map.put("status", errorStatus ? "fail" : "cancel");

				if (requestCode == FLAG_RESULT_CODE) {
					for (CommentView cv : commentViews) {
						cv.hideIfNotAtIndex(-1);
					}
				}
			}
		}
	}

// ----------------------------------------------------------------------------------------

	@Override
	public void onStart()
	{
		super.onStart();

		// The banner is started after the application is told of this activity; onStop undoes the
		// two in reverse order.
		LorviNix.instance.onStartActivity(this);

		banner.onActivityStart();
	}

	@Override
	public void onStop()
	{
		banner.onActivityStop();
		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}

// ----------------------------------------------------------------------------------------

	@Override
	public void onClick(View v)
	{
		// Routes clicks from the footer, the five social controls and the map lock image set up in
		// updateUI.
		switch (v.getId())
		{
			case R.id.offerFooter:
				scan();
				break;
			case R.id.offerSocialFacebook:
				facebook();
				break;
			case R.id.offerSocialTwitter:
				twitter();
				break;
			case R.id.offerSocialGooglePlus:
				gPlus();
				break;
			case R.id.offerSocialHeart:
				love();
				break;
			case R.id.offerSocialCommentBtn:
				comment();
				break;
			case R.id.offerMapEnabler:
				// Unlocks the map one way: the map becomes a handling view, the lock image stops
				// taking clicks, and its own handling entry is removed.
				activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(findViewById(R.id.map), true, true));
				ImageView enabler = (ImageView)findViewById(R.id.offerMapEnabler);
				enabler.setImageResource(R.drawable.ic_unlocked_map);
				enabler.setClickable(false);
				enabler.setScrollContainer(false);
				enabler.invalidate();
				activityContent.removeHandlingView(mapEnablerHandlingView);
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open coachmark; only with no overlay does it leave the activity.
		if (overlay != null)
		{
			dismissCoachmark();
		}
		else {
			super.onBackPressed();
		}
	}

// ----------------------------------------------------------------------------------------

	private void initMembers()
	{
		// Looks up views and registers them with the scroll container's touch handling; it must
		// run before any campaign is displayed, since updateUI and displayOfferFromResponse use
		// these fields.
		offerImagePager = (ViewPager)findViewById(R.id.offerImagePager);
		activityContent = (TouchInterceptScrollView)findViewById(R.id.activityContent);
		linearLayout = (LinearLayout)findViewById(R.id.offerComments);

		banner = (OfferDetailsBanner)findViewById(R.id.offerDetailsBanner);
		description = (TextView)findViewById(R.id.offerDescriptionText);

		mapEnablerHandlingView = new TouchInterceptScrollView.HandlingView(findViewById(R.id.offerMapEnabler), false, false);

		offerImagePager.setPageMargin(0);

		banner.setImageViewPager(offerImagePager);

		// The image pager is the scroll container's parallax view.
		activityContent.setParallaxView(offerImagePager);
		activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(banner.getViewPagerTouchInterceptorView(), true, false));
		activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(description, false, false));
		activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(findViewById(R.id.offerSocial), false, false));
		activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(findViewById(R.id.offerFooter), false, false));
		activityContent.addHandlingView(mapEnablerHandlingView);
		activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(findViewById(R.id.offerComments), true, false));
	}

	/**
	 * Fills every view from offer; offer.button and offer.comments must be non-null, since both
	 * are dereferenced unchecked.
	 */
	private void updateUI()
	{
		TextView txt = (TextView)findViewById(R.id.offerFooterText);
		txt.setText(offer.button.text);
		txt.setTextColor(Color.parseColor(offer.button.textColor));

		findViewById(R.id.offerFooter).setBackgroundColor(Color.parseColor(offer.button.color));

		banner.setOffer(offer);

		offerImagePager.setAdapter(new ImagePagerAdapter(this, offer.detailImages));
		description.setText(offer.text);
		// Tapping the description drops the ellipsis and lifts the line limit, showing the full
		// text.
		description.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				description.setEllipsize(null);
				description.setMaxLines(Integer.MAX_VALUE);
				description.requestLayout();
			}
		});

		// The social field is assigned here; SocialActionResponseHandler reads it, so updateUI
		// must have run before any share reply arrives.
		social = (LinearLayout)findViewById(R.id.offerSocial);
		social.findViewById(R.id.offerSocialFacebook).setOnClickListener(this);
		social.findViewById(R.id.offerSocialTwitter).setOnClickListener(this);
		social.findViewById(R.id.offerSocialGooglePlus).setOnClickListener(this);
		social.findViewById(R.id.offerSocialHeart).setOnClickListener(this);
		social.findViewById(R.id.offerSocialCommentBtn).setOnClickListener(this);
		findViewById(R.id.offerMapEnabler).setOnClickListener(this);
		((TextView)social.findViewById(R.id.offerFacebookCount)).setText(String.valueOf(offer.fb));
		((TextView)social.findViewById(R.id.offerTweetsCount)).setText(String.valueOf(offer.tw));
		((TextView)social.findViewById(R.id.offerGooglePlusCount)).setText(String.valueOf(offer.gPlusCount));
		((TextView)social.findViewById(R.id.offerLoveCount)).setText(String.valueOf(offer.fav));
		((TextView)social.findViewById(R.id.offerSocialComment)).setText(String.valueOf(offer.comments.length));

		if (offer.isFavorite) {
			((ImageView)social.findViewById(R.id.offerSocialHeartImage)).setImageResource(R.drawable.ic_heart_filled);
		} else {
			((ImageView)social.findViewById(R.id.offerSocialHeartImage)).setImageResource(R.drawable.ic_heart_empty);
		}

		((RelativeLayout)findViewById(R.id.offerFooter)).setOnClickListener(this);

		for (int index = 0; index < offer.comments.length; ++index)
		{
			Comment c = offer.comments[index];

			// Each comment's index is its position in offer.comments; the flag listener passes
			// that index on to flag().
			c.index = index;

			CommentView commentView = new CommentView(DisplayOfferActivity.this);
			if (c != null) {
				commentView.setComment(new CommentItem(c));
				if (c.author.photo != null && c.author.photo.trim().compareTo("") != 0) {
					LorviNix.instance.imageLoader().displayImage(c.author.photo, commentView.getProfilePictureView());
				}
			}

			linearLayout.addView(commentView);
			FlagClickListener cvlistener = new FlagClickListener();
			cvlistener.index = c.index;
			commentView.setOnFlagClickListener(cvlistener);

			commentViews.add(commentView);
		}

		activityContent.requestLayout();
	}

	/**
	 * Handles the replies to share actions: on the main looper it shows the server message and
	 * raises one share counter.
	 */
	class SocialActionResponseHandler implements ApiCallListener, ApiFailureListener {
		@Override
		public boolean onApiCallFailed(final ApiRequest res, final boolean fromThread)
		{
			// Shows the server message with its points logo only on the main looper, for non-blank messages.
			if ( ! fromThread) {
				// The result is cast unchecked, so replies handled here must carry a
				// PointsBaseResponse.
				PointsBaseResponse b = (PointsBaseResponse)res.apiResult;
				if (res.apiResult != null && res.apiResult.message != null && res.apiResult.message.trim().compareTo("") != 0) {
					PointsWinToastView.showPointsWinCrouton(DisplayOfferActivity.this, res.apiResult.message, b.pLogo);
				}
			}

			return false;
		}

		@Override
		public void onApiCallComplete(final ApiRequest res, final boolean fromThread)
		{
			if ( ! fromThread) {
				PointsBaseResponse b = (PointsBaseResponse)res.apiResult;
				if (res.apiResult != null && res.apiResult.message != null && res.apiResult.message.trim().compareTo("") != 0) {
					PointsWinToastView.showPointsWinCrouton(DisplayOfferActivity.this, res.apiResult.message, b.pLogo);
				}

				// The counter raised is chosen by the reply subtype: OfferPointsResponse raises
				// fb, RewardPointsResponse gPlusCount, BonusPointsResponse tw; all three labels
				// are then redrawn.
				if (b instanceof OfferPointsResponse) {
					offer.fb++;
				} else if (b instanceof RewardPointsResponse) {
					offer.gPlusCount++;
				} else if (b instanceof BonusPointsResponse) {
					offer.tw++;
				}

				((TextView)social.findViewById(R.id.offerFacebookCount)).setText(String.valueOf(offer.fb));
				((TextView)social.findViewById(R.id.offerTweetsCount)).setText(String.valueOf(offer.tw));
				((TextView)social.findViewById(R.id.offerGooglePlusCount)).setText(String.valueOf(offer.gPlusCount));
			}
		}
	}

// ----------------------------------------------------------------------------------------

	private final SocialActionResponseHandler socialActionResponseHandler = new SocialActionResponseHandler();

	/**
	 * An active footer button sends a clip request; an inactive one shows its message only when
	 * that message is not blank, else the tap does nothing.
	 */
	private void scan()
	{
		if (offer.button.active) {
			LorviNix.instance.networkClient().send(new ClipRequest(offer._id), this, this);
		} else if (offer.button.inactiveMessage != null && offer.button.inactiveMessage.trim().compareTo("") != 0) {
			Toast.makeText(this, offer.button.inactiveMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the scan result extras unchanged into WinActivity, with false and 0 as defaults for
	 * the missing flag and points.
	 */
	private void qrScanned(Intent data)
	{
		Bundle extras = data.getExtras();

		String message = extras.getString("message");
		String topLogo = extras.getString("topLogo");
		boolean hasPoints = extras.getBoolean("hasPoints", false);
		int points = extras.getInt("points", 0);
		String pLogo = extras.getString("pLogo");

		Intent intent = new Intent(this, WinActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("topLogo", topLogo);
		intent.putExtra("hasPoints", hasPoints);
		intent.putExtra("points", points);
		intent.putExtra("pLogo", pLogo);
		startActivity(intent);
	}

	private void facebook()
	{
		// The offer id is passed as the id extra; the graph extras tell the share screen which
		// action and object to post.
		String commentId = offer._id;
		String contentUrl = "http://dealsapp.example/fb/deals/" + offer._id;
		Intent intent = new Intent(DisplayOfferActivity.this, FacebookActivity.class);
		intent.putExtra("id", commentId);
		intent.putExtra("graphAction", "deal");
		intent.putExtra("graphObject", contentUrl);
		intent.putExtra("graphPath", "me/dealsapp_app:want");
		startActivityForResult(intent, FACEBOOK_RESULT_CODE);
	}

	private void twitter()
	{
		// The shared text is the default string followed by the offer's page address.
		String text = getResources().getString(R.string.twitter_default_post) + " http://dealsapp.example/fb/deals/" + offer._id;
		Intent intent = new Intent(this, TwitterActivity.class);
		intent.putExtra("text", text);
		startActivityForResult(intent, TWITTER_RESULT_CODE);
	}

	private void gPlus()
	{
		// Passes an app deep link for the offer alongside its web address and default text.
		String deepLinkID = "dealsapp://offers/" + offer._id;
		String contentUrl = "http://dealsapp.example/fb/deals/" + offer._id;
		String text = getResources().getString(R.string.gplus_default_text);
		Intent intent = new Intent(this, GPlusActivity.class);
		intent.putExtra("deepLinkID", deepLinkID);
		intent.putExtra("contentUrl", contentUrl);
		intent.putExtra("text", text);
		startActivityForResult(intent, GPLUS_RESULT_CODE);
	}

	/**
	 * The comment index goes to the flag screen with the offer id; its outcome comes back under
	 * FLAG_RESULT_CODE.
	 */
	private void flag(int commentIndex)
	{
		Intent intent = new Intent(this, FlagActivity.class);
		intent.putExtra("commentIndex", commentIndex);
		intent.putExtra("offerId", offer._id);
		startActivityForResult(intent, FLAG_RESULT_CODE);
	}

	private void love()
	{
		Intent intent = new Intent(this, LoveActivity.class);
		startActivityForResult(intent, LOVE_RESULT_CODE);
	}

	/**
	 * Updates the flag, count and heart right away and sends the server request without a
	 * listener, so the display does not wait for or react to the reply.
	 */
	private void toggleFavourite() {
		if (offer.isFavorite) {
			offer.isFavorite = false;
			offer.fav--;
			LorviNix.instance.networkClient().sendAndForget(new FavoritesDeleteRequest(offer._id));
		} else {
			offer.isFavorite = true;
			offer.fav++;
			LorviNix.instance.networkClient().sendAndForget(new FavoritesPostRequest(offer._id));
		}

		LinearLayout social = (LinearLayout)findViewById(R.id.offerSocial);
		((TextView)social.findViewById(R.id.offerLoveCount)).setText(String.valueOf(offer.fav));

		if (offer.isFavorite) {
			((ImageView)social.findViewById(R.id.offerSocialHeartImage)).setImageResource(R.drawable.ic_heart_filled);
		} else {
			((ImageView)social.findViewById(R.id.offerSocialHeartImage)).setImageResource(R.drawable.ic_heart_empty);
		}
	}

	/**
	 * Public, unlike the other launchers; the reply comes back under COMMENT_RESULT_CODE.
	 */
	public void comment()
	{
		Intent intent = new Intent(this, CommentActivity.class);
		startActivityForResult(intent, COMMENT_RESULT_CODE);
	}

	/**
	 * Built once per comment view; index is set right after construction and read on each click.
	 */
	private class FlagClickListener implements OnClickListener {
		public int index;

		@Override
		public void onClick(View v) {
			flag(this.index);
		}
	}

	private void postComment(Intent data)
	{
		String commentContent = data.getStringExtra("comment");
		// A missing or blank comment sends nothing.
		if (commentContent == null || commentContent.trim().compareTo("") == 0) return;

		// The reply is handled by this activity's onApiCallComplete.
		LorviNix.instance.networkClient().sendWithListener(new CampaignCommentRequest(offer._id, commentContent), this);
	}

// ----------------------------------------------------------------------------------------

	private synchronized void initializeMap()
	{
		// Retries every 5 ms on a new Handler until the fragment exists and returns a map; each
		// retry re-enters this method.
		if ( ! mapInitialized) {
			mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			if (mapFragment != null) {
				map = mapFragment.getMap();
			}

			if (mapFragment == null || map == null) {
				Handler h = new Handler();
				h.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							initializeMap();
						}
					}, 5L);
				return;
			}

			map.setMyLocationEnabled(true);
			try
			{
				// Any exception from clearing the map is ignored, so setup continues.
				map.clear();
			}
			catch (Exception e) {
			}

			// mapInitialized is set first so the guard in addShopPins passes; pins appear here
			// only if the campaign has already loaded.
			mapInitialized = true;
			addShopPins();
		}
	}

	/**
	 * Frames the user and the nearest shop; without a location from the map it uses the provider's
	 * last fix, or fixed fallback coordinates.
	 */
	private void centerMap() {
		if ( ! mapInitialized) return;

		Location currentLoc = map.getMyLocation();
		double currentLat, currentLon;

		if (currentLoc != null)
		{
			currentLat = currentLoc.getLatitude();
			currentLon = currentLoc.getLongitude();
		}
		else
		{
			// Default location if no user location obtained.
			currentLat = 44.428667;
			currentLon = 26.10447;

			// A cached fix from the app's location provider overrides the fixed fallback when one
			// exists.
			Location lastLocation = LorviNix.instance.locationProvider().lastKnownLocation();
			if (lastLocation != null) {
				currentLat = lastLocation.getLatitude();
				currentLon = lastLocation.getLongitude();
			}
		}

		double[] nearestShopCoordinates = { currentLat, currentLon };
		double minDist = Double.MAX_VALUE;
		// Shop loc holds longitude first, then latitude. With no shops the frame covers only the
		// current position plus padding.
		for (Shop s : offer.shops)
		{
			if (minDist > distanceTo(currentLat, currentLon, s))
			{
				minDist = distanceTo(currentLat, currentLon, s);
				nearestShopCoordinates[0] = s.loc[1];
				nearestShopCoordinates[1] = s.loc[0];
			}
		}

		// Example: current (10.00, 20.00), nearest shop (10.02, 19.97) give latitudes 10.00 to
		// 10.02 and longitudes 19.97 to 20.00; padding 0.005 makes southwest (9.995, 19.965) and
		// northeast (10.025, 20.005).
		double lowerLat = nearestShopCoordinates[0] < currentLat ? nearestShopCoordinates[0] : currentLat;
		double upperLat = nearestShopCoordinates[0] > currentLat ? nearestShopCoordinates[0] : currentLat;
		double lowerLon = nearestShopCoordinates[1] < currentLon ? nearestShopCoordinates[1] : currentLon;
		double upperLon = nearestShopCoordinates[1] > currentLon ? nearestShopCoordinates[1] : currentLon;

		double padLat = 0.005;
		double padLon = 0.005;

		LatLng southwest = new LatLng(lowerLat - padLat, lowerLon - padLon);
		LatLng northeast = new LatLng(upperLat + padLat, upperLon + padLon);
		LatLngBounds bounds = new LatLngBounds(southwest, northeast);
		// The 10 is the pixel padding kept between the bounds and the map's edge.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}

	private synchronized void addShopPins()
	{
		// Runs only once both the campaign and the map are ready, so whichever of them finishes
		// second places the pins.
		if ( ! offerLoaded) return;
		if ( ! mapInitialized) return;

		centerMap();

		// A second pass 200 ms later recomputes the frame from whatever location the map reports
		// then.
		handler.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					centerMap();
				}
			}, 200L);

		// Add shop markers.
		for (Shop s : offer.shops)
		{
			MarkerOptions marker = new MarkerOptions();
			marker.position(new LatLng(s.loc[1], s.loc[0]));
			marker.draggable(false);
			marker.title(s.name);
			marker.snippet(s.address);
			map.addMarker(marker);
		}
	}

// ----------------------------------------------------------------------------------------

	private float[] distanceInternal = new float[1];

	/**
	 * Writes into the shared one-element array, so each call overwrites the last result; the value
	 * is read before the next call.
	 */
	private float distanceTo(double lat, double lng, Shop shop)
	{
		Location.distanceBetween(lat, lng, shop.loc[1], shop.loc[0], distanceInternal);
		return distanceInternal[0];
	}

	private void showClipOfferCoachmark()
	{
		// Shown once: it needs a logged-in profile, a loaded offer and the install flag still
		// false, which is then set and saved.
		if (LorviNix.instance.profile.loggedIn && LorviNix.instance.installData.coachmarks.clipOfferShown == false && offerLoaded == true)
		{
			overlay = new Coachmark(this, R.layout.shopping_card_coachmark, 0f, 0f, 0f);
			overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			overlay.findViewById(R.id.coachmarkClose).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismissCoachmark();
					}
				});
			addOverlay(overlay);
			overlay.requestLayout();
			LorviNix.instance.installData.coachmarks.clipOfferShown = true;
			LorviNix.instance.saveInstallData();
		}
	}

	private void dismissCoachmark()
	{
		// Safe to call twice; the null check makes a second call a no-op.
		if (overlay != null)
		{
			this.removeOverlay();
			overlay = null;
		}
	}

	/**
	 * Static, so it holds only the id and listener it was given; the id is the placeholder's, set
	 * in onCreate.
	 */
	static class PointsAnnouncer implements Runnable {
		private String id;
		private ApiCallListener listener;
		boolean pending;

		public PointsAnnouncer(String id, ApiCallListener l) {
			this.id = id;
			this.listener = l;
		}

		@Override
		public void run() {
			// pending is cleared before sending, so a later resume does not post it again; its
			// reply reaches onApiCallComplete through the listener.
			pending = false;
			LorviNix.instance.networkClient().sendWithListener(new CampaignUpdateRequest(id), this.listener);
		}
	}
}
