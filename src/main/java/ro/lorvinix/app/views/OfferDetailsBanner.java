/*
 * Builds the offer details header: a block with a fixed aspect ratio, sized from the screen width,
 * holding a spacer for the image pager, a details bar, the merchant logo, the discount and a
 * time-left countdown. Each size comes from a 640-unit-wide design grid and is applied once, on
 * the first layout pass, followed by a posted re-layout. setOffer supplies the data.
 * onActivityStart and onActivityStop start and end a countdown that updates once a second through
 * the shared handler, reading the volatile offer and stopped fields.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.util.DisplayUtils;

public class OfferDetailsBanner extends RelativeLayout {
	
	/**
	 * Scales a design-grid size to pixels, truncating: on a 1080 px screen HEIGHT 740 gives
	 * 1248.75, cut to 1248.
	 */
	private static int scaleToOfferWidth(double size, int screenWidth) {
		return (int) ((screenWidth * size) / WIDTH);
	}
	
	private static final double WIDTH = 640.0;
	private static final double HEIGHT = 740.0;

	/**
	 * PAGER_HEIGHT equals the 560-unit height OfferDetailsViewPager uses, so the spacer and the
	 * pager get the same pixel height.
	 */
	private static final double PAGER_HEIGHT = 560.0;
	private static final double BLACK_BAR_SIZE = 140.0;
	private static final double BAR_SIZE = 240.0;
	private static final double WHITE_SPACE_SIZE = 100.0;
	
	private Handler handler = new Handler();
	private Countdown countdown = new Countdown();
	
	private volatile Campaign offer;
	private volatile boolean stopped = false;
	
	private TouchForwardView viewPagerSpacer;
	private RelativeLayout detailsBar;
	private View detailsBlackBackground;
	private View whiteSpace; 
	private ImageView logo;
	private TextView timeLeft;
	private TextView discount;
	
	/**
	 * Set on the first onLayout so scaling runs once; SCREEN_WIDTH is read only at construction.
	 */
	private boolean sizeAdjusted = false;
	private final int SCREEN_WIDTH;
	
	/**
	 * Caches the inflated children; each adjust method casts their params to
	 * RelativeLayout.LayoutParams, so their parent must be a RelativeLayout.
	 */
	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_offer_details_header, this);
		
		viewPagerSpacer = (TouchForwardView) findViewById(R.id.offer_details_view_pager_spacer_view);
		detailsBar = (RelativeLayout) findViewById(R.id.offer_details_bar);
		detailsBlackBackground = findViewById(R.id.offer_details_black_background);
		whiteSpace = findViewById(R.id.offer_details_white_space);
		logo = (ImageView) findViewById(R.id.offer_details_logo);
		timeLeft = (TextView) findViewById(R.id.offer_details_time_left);
		discount = (TextView) findViewById(R.id.offer_details_discount);
	}
	
	public OfferDetailsBanner(Context context) {
		super(context);
		SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
		initialize();
	}
	
	public OfferDetailsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
		initialize();
	}
	
	public OfferDetailsBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
		initialize();
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Params changed while layout is running do not affect this pass, so the posted
		// requestLayout asks for a new pass that uses the scaled sizes.
		if(!sizeAdjusted) {
			sizeAdjusted = true;
			scaleToScreen();
			
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
		
		super.onLayout(changed, l, t, r, b);
	}
	
	private void adjustPagerViewSize(int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.viewPagerSpacer.getLayoutParams();
		layoutParams.height = scaleToOfferWidth(PAGER_HEIGHT, screenWidth);
		this.viewPagerSpacer.setLayoutParams(layoutParams);
	}
	
	private void adjustDetailsBarViewSize(int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.detailsBar.getLayoutParams();
		layoutParams.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
		this.detailsBar.setLayoutParams(layoutParams);
	}
	
	private void adjustDetailsBlackBackgroundViewSize(int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.detailsBlackBackground.getLayoutParams();
		layoutParams.height = scaleToOfferWidth(BLACK_BAR_SIZE, screenWidth);
		this.detailsBlackBackground.setLayoutParams(layoutParams);
	}
	
	private void adjustWhiteSpaceSize(int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.whiteSpace.getLayoutParams();
		layoutParams.height = scaleToOfferWidth(WHITE_SPACE_SIZE, screenWidth);
		this.whiteSpace.setLayoutParams(layoutParams);
	}
	
	/**
	 * The logo is square: BAR_SIZE on both sides, which is 405 px on a 1080 px screen; the other
	 * adjust methods change only height.
	 */
	private void adjustLogoViewSize(int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.logo.getLayoutParams();
		layoutParams.width = scaleToOfferWidth(BAR_SIZE, screenWidth);
		layoutParams.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
		this.logo.setLayoutParams(layoutParams);
	}
	
	private void adjustTimeLeftViewSize(int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.timeLeft.getLayoutParams();
		layoutParams.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
		this.timeLeft.setLayoutParams(layoutParams);
	}
	
	private void adjustDiscountViewSize(int screenWidth) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.discount.getLayoutParams();
		layoutParams.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
		this.discount.setLayoutParams(layoutParams);
	}
	
	/**
	 * Sizes this view first, then each child from the same width; on a 1080 px screen the banner
	 * becomes 1080 by 1248.
	 */
	private void scaleToScreen() {
		int screenWidth = SCREEN_WIDTH;
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = scaleToOfferWidth(WIDTH, screenWidth);
		layoutParams.height = scaleToOfferWidth(HEIGHT, screenWidth);
		setLayoutParams(layoutParams);
		
		adjustPagerViewSize(screenWidth);
		adjustDetailsBarViewSize(screenWidth);
		adjustDetailsBlackBackgroundViewSize(screenWidth);
		adjustWhiteSpaceSize(screenWidth);
		adjustLogoViewSize(screenWidth);
		adjustTimeLeftViewSize(screenWidth);
		adjustDiscountViewSize(screenWidth);
		
		forceLayout();
	}
	
	public void setImageViewPager(ViewPager imageViewPager) {
		viewPagerSpacer.setHandlingView(imageViewPager);
	}
	
	/**
	 * The placeholder logo is set first so a reused view shows no earlier logo; the loader
	 * replaces it only for a non-blank URL. offer and offer.offer must be non-null. Value 30 and
	 * unit % give the text " 30 %"; with both null it stays one space.
	 */
	public void setOffer(Campaign offer) {
		this.offer = offer;
		this.logo.setImageResource(R.drawable.no_logo);
		if(offer.merchant != null && offer.merchant.logo != null && offer.merchant.logo.trim().compareTo("") != 0) {
			LorviNix.instance.imageLoader().displayImage(offer.merchant.logo, this.logo);
		}
		String txt = " ";
		if(offer.offer.value != null) {
			txt += offer.offer.value + " ";
		}
		if(offer.offer.unit != null) {
			txt += offer.offer.unit;
		}
		this.discount.setText(txt);
	}
	
	/**
	 * Reposts itself every 1000 ms while stopped is false.
	 */
	class Countdown implements Runnable {

		@Override
		public void run() {
			if(!stopped) {
				String timeString = getTimeLeft();
				timeLeft.setText(timeString);
				handler.postDelayed(this, 1000);
			}
		}
		
		private String getTimeLeft() {
			String timeString;
			if(offer == null) {
				timeString = LorviNix.instance.getString(R.string.time_left_ending_now);
			} else {
				// Remaining ms: offer.timeLeft minus the time elapsed since receiveTime on the
				// device clock.
				long leftFromReference = offer.timeLeft - (System.currentTimeMillis() - offer.receiveTime);
				
				// hours is the total hour count, not the hour of the day: 90,061,000 ms gives
				// hours 25, 1 minute, 1 second and days 1.
				long hours = leftFromReference / (1000*60*60);
				long left = leftFromReference % (1000*60*60);
				
				long days = hours / (24);
				long minutes = left / (1000*60);
				left = left % (1000*60);
				long seconds = left / 1000;
				
				// The largest unit wins: 3,725,000 ms (1 h 2 min 5 s) uses the hours format; zero
				// or negative time shows ending-now, as a null offer does.
				if(days == 1) {
					timeString = LorviNix.instance.getString(R.string.time_left_one_day);
				} else if(days > 1) {
					timeString = String
							.format(LorviNix.instance.getString(R.string.time_left_hours_days),
									days);
				} else if(hours > 0) {
					timeString = String
							.format(LorviNix.instance.getString(R.string.time_left_hours),
									hours, minutes, seconds);
				} else if(minutes > 0) {
					timeString = String
							.format(LorviNix.instance.getString(R.string.time_left_minutes),
									minutes, seconds);
				} else if(seconds > 0) {
					timeString = String
							.format(LorviNix.instance.getString(R.string.time_left_seconds),
									seconds);
				} else {
					timeString = LorviNix.instance.getString(R.string.time_left_ending_now);
				}
			}
			return timeString;
		}	
	}
	
	/**
	 * stopped also makes a tick that is already running skip its repost.
	 */
	public void onActivityStop() {
		stopped = true;
		handler.removeCallbacks(countdown);
	}

	/**
	 * Each call posts another tick, so pair it with onActivityStop.
	 */
	public void onActivityStart() {
		stopped = false;
		handler.post(countdown);		
	}

	public View getViewPagerTouchInterceptorView() {
		return viewPagerSpacer;
	}
}
