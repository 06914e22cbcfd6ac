/*
 * Shows a reward's grid image in a tile half the screen wide, less a 5 dp gap, using a 316x338
 * design. setReward starts an asynchronous load. The listener posts the result on the EventBus
 * given to setEventBus, and onRewardImageLoaded applies the bitmap only if its URI matches the
 * current reward. On the first layout pass the view and its image are resized, then a second
 * layout request is posted.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.model.Reward;
import ro.lorvinix.app.util.DisplayUtils;

public class RenderedRewardView extends RelativeLayout {

    /**
     * Design size of one tile. WIDTH maps to the tile width, so the tile keeps a 316:338 shape.
     */
    private static final double WIDTH = 316.0;
    private static final double HEIGHT = 338.0;

    public static final int CANCEL = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    private ImageView renderedOffer;
    public int position;
    public long startDisplayTime;

    private EventBus eventBus;

    private final int SCREEN_WIDTH;

    private boolean sizeAdjusted = false;

    private Reward reward = null;

    public RenderedRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tile width in pixels. For example, a 1080 px screen and a 15 px gap give (1080 - 15) / 2
        // = 532.5, truncated to 532.
        SCREEN_WIDTH = (int) ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 5.0F)) / 2.0F);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the same layout as the offer view, but only the rendered_offer image is used
        // here.
        inflater.inflate(R.layout.rendered_offer_view, this);
        initializeMembers();
        startDisplayTime = System.currentTimeMillis();
    }

    public RenderedRewardView(Context context) {
        super(context);
        SCREEN_WIDTH = (int) ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 5.0F)) / 2.0F);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rendered_offer_view, this);
        initializeMembers();
        startDisplayTime = System.currentTimeMillis();
    }

    /**
     * reward must be non-null, since gridImage is read at once. The listener posts to eventBus, so
     * setEventBus must come first.
     */
    public synchronized void setReward(Reward reward) {
        this.reward = reward;
        LorviNix.instance.imageLoader().loadImage(reward.gridImage,
                new RenderedRewardView.RewardImageLoaderListener());
    }

    public synchronized void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Subscribe
    public synchronized void onRewardImageLoaded(RewardImageLoadEvent event) {
        // Results for a URI other than the current gridImage, or with a null bitmap after a
        // failure or cancel, are ignored.
        if (reward.gridImage != null &&
                reward.gridImage.compareToIgnoreCase(event.uri) == 0 &&
                event.loadedImage != null) {
            renderedOffer.setImageBitmap(event.loadedImage);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Resizes once, then posts requestLayout so the new params are applied on a later pass.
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

    private void initializeMembers() {
        renderedOffer = (ImageView) findViewById(R.id.rendered_offer);
    }

    /**
     * Example with a 532 px tile: the width is 532 and the height is 532*338/316 = 569.04, giving
     * 569.
     */
    private void scaleToScreen() {
        int screenWidth = SCREEN_WIDTH;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = scaleToOfferWidth(WIDTH, screenWidth);
        params.height = scaleToOfferWidth(HEIGHT, screenWidth);
        setLayoutParams(params);
        adjustRenderedOfferViewSize(screenWidth);
    }

    private void adjustRenderedOfferViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) renderedOffer.getLayoutParams();
        params.width = scaleToOfferWidth(WIDTH, screenWidth);
        params.height = scaleToOfferWidth(HEIGHT, screenWidth);
        renderedOffer.setLayoutParams(params);
    }

    /**
     * Pixels = requiredWidth * sourceWidth / 316, truncated by the int cast.
     */
    private static int scaleToOfferWidth(double sourceWidth, int requiredWidth) {
        return (int)(((double) requiredWidth * sourceWidth) / WIDTH);
    }

    /**
     *  Handle events
     **/

    class RewardImageLoadEvent {
        public final int status;
        public final String uri;
        public final Bitmap loadedImage;

        public RewardImageLoadEvent(int status, String uri, Bitmap loadedImage) {
            this.status = status;
            this.uri = uri;
            this.loadedImage = loadedImage;
        }
    }

    /**
     *  Image loading listeners
     **/

    class RewardImageLoaderListener implements ImageLoadingListener {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            eventBus.post(new RewardImageLoadEvent(CANCEL, imageUri, null));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            eventBus.post(new RewardImageLoadEvent(SUCCESS, imageUri, loadedImage));
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            eventBus.post(new RewardImageLoadEvent(FAIL, imageUri, null));
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // A placeholder is shown until a loaded bitmap replaces it.
            renderedOffer.setImageResource(R.drawable.reward_grid_item_loading);
        }

    }

    /**
     * Runnable that sets a bitmap on an ImageView and invalidates it so it redraws. It touches a
     * view, so it must run on that view's UI thread.
     */
    public static class UIUpdater implements Runnable {

        private ImageView view;
        private Bitmap image;

        public UIUpdater(ImageView view, Bitmap image) {
            this.view = view;
            this.image = image;
        }

        @Override
        public void run() {
            view.setImageBitmap(image);
            view.invalidate();
        }

    }

}
