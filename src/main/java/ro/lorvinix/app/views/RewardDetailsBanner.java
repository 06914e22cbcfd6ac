/*
 * Header for reward details: a spacer that forwards touches to a ViewPager, and a details bar with
 * merchant logo, countdown and discount. Every part is sized against the screen width from a
 * 640x740 design. setReward fills in the logo and the discount. A Countdown runnable on the view's
 * Handler rewrites the remaining time every second while stopped is false. onActivityStop sets
 * stopped and removes the countdown, and onActivityStart clears it and posts it again. The first
 * layout pass resizes the children and posts a second layout request.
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
import ro.lorvinix.app.model.Reward;
import ro.lorvinix.app.util.DisplayUtils;

public class RewardDetailsBanner extends RelativeLayout {

    /**
     * Design units. Each is scaled by screenWidth / 640, so a 1080 px screen maps 740 to 1248 px.
     */
    private static final double WIDTH = 640.0;
    private static final double HEIGHT = 740.0;
    private static final double PAGER_HEIGHT = 560.0;
    private static final double BAR_SIZE = 240.0;
    private static final double BLACK_BAR_SIZE = 140.0;
    private static final double WHITE_SPACE_SIZE = 100.0;

    private ImageView logo;
    private TextView timeLeft;
    private TextView discount;

    private RelativeLayout detailsBar;
    private View detailsBlackBackground;
    private View whiteSpace;
    private TouchForwardView viewPagerSpacer;
    /**
     * Created at construction, so its runnables run on the constructing thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * The instance that onActivityStop removes and onActivityStart posts. initialize posts a
     * separate Countdown, which stops only through the stopped flag it checks.
     */
    private Countdown countdown = new Countdown();

    /**
     * Read by the countdown each tick. It stays null until setReward, and until then the text
     * shows offer_expired.
     */
    private volatile Reward reward;

    private volatile boolean stopped = false;

    private boolean sizeAdjusted = false;

    private final int SCREEN_WIDTH;

    public RewardDetailsBanner(Context context) {
        super(context);
        SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
        initialize();
    }

    public RewardDetailsBanner(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
        initialize();
    }

    public RewardDetailsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
        initialize();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!sizeAdjusted) {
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

    /**
     * Sets the reward this view reflects details about.
     */
    public void setReward(Reward reward) {
        this.reward = reward;
        // The placeholder is set first, so an earlier reward's logo never stays on screen when the
        // new one has no logo.
        logo.setImageResource(R.drawable.reward_list_item_loading);
        if (reward.merchant != null &&
                reward.merchant.logo != null &&
                reward.merchant.logo.trim().compareTo("") != 0) {
            LorviNix.instance.imageLoader().displayImage(reward.merchant.logo,
                    logo);
        }
        // The text starts with a space. Value "20" and unit "%" give " 20 %", and both null give "
        // ". reward.value must be non-null.
        String discountString = " ";
        if (reward.value.value != null) {
            discountString += reward.value.value + " ";
        }
        if (reward.value.unit != null) {
            discountString += reward.value.unit;
        }
        discount.setText(discountString);
    }

    public void setImageViewPager(ViewPager viewPager) {
        // Touches on the spacer area are handed to this pager.
        viewPagerSpacer.setHandlingView(viewPager);
    }

    public View getViewPagerTouchInterceptorView() {
        return viewPagerSpacer;
    }

    /**
     * Each run updates the text and reposts itself 1000 ms later. Once stopped is true, it does
     * neither, which ends the chain.
     */
    class Countdown implements Runnable {

        @Override
        public void run() {
            if (!stopped) {
                timeLeft.setText(getTimeLeft());
                handler.postDelayed(this, 1000);
            }
        }

        private String getTimeLeft() {
            String timeLeftStr = null;
            String tmp;

            if (reward == null) {
                timeLeftStr = LorviNix.instance.getString(R.string.offer_expired);

            } else {
                // Milliseconds left: the stored timeLeft minus the time elapsed since receiveTime.
                long time = reward.timeLeft
                        - (System.currentTimeMillis() - reward.receiveTime);

                // Example: 90,061,000 ms gives 25 hours, 1 minute, 1 second and 1 day, so
                // single_day_left is shown.
                long hours = (time) / (60 * 60 * 1000);
                long minutes = (time % (60 * 60 * 1000)) / (60 * 1000);
                long seconds = (time % (60 * 60 * 1000) % (60 * 1000)) / 1000;
                long days = hours / 24;

                // Larger units win: any whole day shows days only, and 1 to 23 hours show h/m/s. A
                // negative time, such as -5000 ms, fails every check and falls to offer_expired.
                if (days == 1) {
                    timeLeftStr = LorviNix.instance
                            .getString(R.string.single_day_left);
                } else if (days > 1) {
                    tmp = LorviNix.instance.getString(R.string.days_left);
                    timeLeftStr = String.format(tmp, days);
                } else if (hours > 0) {
                    tmp = LorviNix.instance.getString(R.string.time_left);
                    timeLeftStr = String.format(tmp, hours, minutes, seconds);
                } else if (minutes > 0) {
                    tmp = LorviNix.instance.getString(R.string.minutes_left);
                    timeLeftStr = String.format(tmp, minutes, seconds);
                } else if (seconds > 0) {
                    tmp = LorviNix.instance.getString(R.string.seconds_left);
                    timeLeftStr = String.format(tmp, seconds);
                } else {
                    timeLeftStr = LorviNix.instance
                            .getString(R.string.offer_expired);
                }
            }

            return timeLeftStr;
        }
    }

    private void initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reward_details_banner, this);
        // The ids are looked up right after inflation, because the scaling methods and setReward
        // depend on these fields.
        viewPagerSpacer = (TouchForwardView) findViewById(R.id.viewPagerSpacer);
        detailsBar = (RelativeLayout) findViewById(R.id.detailsBar);
        detailsBlackBackground = findViewById(R.id.detailsBlackBackground);
        whiteSpace = findViewById(R.id.whiteSpace);
        logo = (ImageView) findViewById(R.id.merchantLogo);
        timeLeft = (TextView) findViewById(R.id.timeLeft);
        discount = (TextView) findViewById(R.id.discount);
        // The first tick runs as soon as the handler's queue reaches it, so the text fills before
        // any reward is set.
        handler.post(new Countdown());
    }

    public void onActivityStop() {
        stopped = true;
        handler.removeCallbacks(countdown);
    }

    public void onActivityStart() {
        stopped = false;
        handler.post(countdown);
    }

    /**
     * The root gets width and height, and the logo gets both as a square. The other children get
     * only heights. On a 1080 px screen: pager 945, bar and logo 405, black background 236, white
     * space 168.
     */
    private void scaleToScreen() {
        int screenWidth = SCREEN_WIDTH;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = scaleToOfferWidth(WIDTH, screenWidth);
        params.height = scaleToOfferWidth(HEIGHT, screenWidth);
        setLayoutParams(params);
        adjustPagerViewSize(SCREEN_WIDTH);
        adjustDetailsBarViewSize(SCREEN_WIDTH);
        adjustDetailsBlackBackgroundViewSize(SCREEN_WIDTH);
        adjustWhiteSpaceSize(SCREEN_WIDTH);
        adjustLogoViewSize(SCREEN_WIDTH);
        adjustTimeLeftViewSize(SCREEN_WIDTH);
        adjustDiscountViewSize(SCREEN_WIDTH);
        // Marks this view for a fresh layout so the changed child params are measured again.
        forceLayout();
    }

    private void adjustPagerViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) viewPagerSpacer
                .getLayoutParams();
        params.height = scaleToOfferWidth(PAGER_HEIGHT, screenWidth);
        viewPagerSpacer.setLayoutParams(params);
    }

    private void adjustDetailsBarViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) detailsBar
                .getLayoutParams();
        params.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
        detailsBar.setLayoutParams(params);
    }

    private void adjustDetailsBlackBackgroundViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) detailsBlackBackground
                .getLayoutParams();
        params.height = scaleToOfferWidth(BLACK_BAR_SIZE, screenWidth);
        detailsBlackBackground.setLayoutParams(params);
    }

    private void adjustWhiteSpaceSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) whiteSpace
                .getLayoutParams();
        params.height = scaleToOfferWidth(WHITE_SPACE_SIZE, screenWidth);
        whiteSpace.setLayoutParams(params);
    }

    private void adjustLogoViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) logo
                .getLayoutParams();
        params.width = scaleToOfferWidth(BAR_SIZE, screenWidth);
        params.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
        logo.setLayoutParams(params);
    }

    private void adjustTimeLeftViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) timeLeft
                .getLayoutParams();
        params.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
        timeLeft.setLayoutParams(params);
    }

    private void adjustDiscountViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) discount
                .getLayoutParams();
        params.height = scaleToOfferWidth(BAR_SIZE, screenWidth);
        discount.setLayoutParams(params);
    }

    private static int scaleToOfferWidth(double sourceWidth, int requiredWidth) {
        // Pixels = requiredWidth * sourceWidth / 640, truncated by the int cast.
        return (int) (((double) requiredWidth * sourceWidth) / WIDTH);
    }
}
