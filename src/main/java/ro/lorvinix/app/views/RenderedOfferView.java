/*
 * Shows a campaign's list image with an optional flag image on top, sized against the screen width
 * from a 640x340 design. setOffer starts asynchronous loads through the app-wide image loader. The
 * listeners turn each loader callback into an event posted on the EventBus given to setEventBus.
 * The @Subscribe handlers then apply a bitmap only if its URI still matches the current offer, and
 * they run only if this view is registered with that bus. On the first layout pass the view
 * resizes itself and both images, then posts a second layout request.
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
import ro.lorvinix.app.model.Campaign;
import ro.lorvinix.app.util.DisplayUtils;

public class RenderedOfferView extends RelativeLayout {

    /**
     * Sizes in design units. Each one is scaled by screenWidth / WIDTH, so 640 maps to the full
     * screen width.
     */
    private static final double WIDTH = 640.0;
    private static final double HEIGHT = 340.0;
    private static final double FLAG_WIDTH = 170.0;
    private static final double FLAG_HEIGHT = 170.0;

    /**
     * Status codes carried in load events. The handlers below decide by the bitmap being non-null,
     * not by the status.
     */
    public static final int CANCEL = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    private ImageView renderedOffer;
    private ImageView flag;
    public int position;
    public long startDisplayTime;

    private EventBus eventBus;

    /**
     * Screen width in pixels, read once at construction and used as the target width for all
     * scaling.
     */
    private final int SCREEN_WIDTH;

    /**
     * Makes onLayout resize only once for each instance.
     */
    private boolean sizeAdjusted = false;

    /**
     * The layout must be inflated before initializeMembers, because the id lookups need the
     * inflated children.
     */
    public RenderedOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rendered_offer_view, this);
        initializeMembers();
        startDisplayTime = System.currentTimeMillis();
    }

    public RenderedOfferView(Context context) {
        super(context);
        SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rendered_offer_view, this);
        initializeMembers();
        startDisplayTime = System.currentTimeMillis();
    }

    /**
     * Must be set before any load callback fires, since every listener except onLoadingStarted
     * posts to this bus.
     */
    public synchronized void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Volatile because the subscribe handlers compare incoming URIs against this offer.
     */
    private volatile Campaign offer = null;

    /**
     * A null offer is ignored and the current offer and images stay as they are. The flag is
     * hidden before any load, so a previous offer's flag never shows. It is loaded only for a
     * non-blank URI; for example "  " trims to "" and is skipped.
     */
    public synchronized void setOffer(Campaign offer) {
        if (offer != null) {
            this.offer = offer;
            LorviNix.instance.imageLoader().loadImage(offer.listImage,
                    new RenderedOfferView.OfferImageLoaderListener());
            flag.setVisibility(View.GONE);
            if (offer.flag != null && offer.flag.trim().compareTo("") != 0) {
                LorviNix.instance.imageLoader().loadImage(offer.flag,
                        new RenderedOfferView.FlagLoaderListener());
            }
        }
    }

    public Campaign getOffer() {
        return offer;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // New LayoutParams take effect only on a later pass. So the first pass rescales, and a
        // requestLayout is posted to run after this pass rather than inside it.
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
        flag = (ImageView) findViewById(R.id.lorvinix_logo);
    }

    /**
     * getLayoutParams must be non-null, which holds once the view has a parent. Example: a 1080 px
     * screen gives 1080 x 573, because 1080*340/640 = 573.75, truncated.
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
        adjustLorvinixViewSize(screenWidth);
    }

    /**
     * The flag is square. On a 1080 px screen, 1080*170/640 = 286.875 gives 286 x 286.
     */
    private void adjustLorvinixViewSize(int screenWidth) {
        RelativeLayout.LayoutParams params = (LayoutParams) flag.getLayoutParams();
        params.width = scaleToOfferWidth(FLAG_WIDTH, screenWidth);
        params.height = scaleToOfferWidth(FLAG_HEIGHT, screenWidth);
        flag.setLayoutParams(params);
    }

    /**
     * Maps a design-unit size to pixels as requiredWidth * sourceWidth / 640. The int cast
     * truncates toward zero.
     */
    private static int scaleToOfferWidth(double sourceWidth, int requiredWidth) {
        return (int)(((double) requiredWidth * sourceWidth) / WIDTH);
    }

    /**
     *  Handle events
     **/

    class OfferImageLoadEvent {
        public final int status;
        public final String uri;
        public final Bitmap loadedImage;

        public OfferImageLoadEvent(int status, String uri, Bitmap loadedImage) {
            this.status = status;
            this.uri = uri;
            this.loadedImage = loadedImage;
        }
    }

    class FlagImageLoadEvent {
        public final int status;
        public final String uri;
        public final Bitmap loadedImage;

        public FlagImageLoadEvent(int status, String uri, Bitmap loadedImage) {
            this.status = status;
            this.uri = uri;
            this.loadedImage = loadedImage;
        }
    }

    /**
     *  Image loading listeners
     **/

    class OfferImageLoaderListener implements ImageLoadingListener {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            eventBus.post(new OfferImageLoadEvent(CANCEL, imageUri, null));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            eventBus.post(new OfferImageLoadEvent(SUCCESS, imageUri, loadedImage));
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            eventBus.post(new OfferImageLoadEvent(FAIL, imageUri, null));
        }

        /**
         * A loading placeholder fills the main image until a bitmap arrives. Failed or cancelled
         * loads post a null bitmap, so the placeholder stays.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            renderedOffer.setImageResource(R.drawable.rendered_offer_loading);
        }

    }

    class FlagLoaderListener implements ImageLoadingListener {
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            eventBus.post(new FlagImageLoadEvent(CANCEL, imageUri, null));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            eventBus.post(new FlagImageLoadEvent(SUCCESS, imageUri, loadedImage));
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            eventBus.post(new FlagImageLoadEvent(FAIL, imageUri, null));
        }

        /**
         * The flag stays hidden until onFlagImageLoaded applies a bitmap.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            flag.setVisibility(View.GONE);
        }

    }

    @Subscribe
    public synchronized void onOfferImageLoaded(OfferImageLoadEvent event) {
        // The case-insensitive URI match drops results of loads started for an earlier offer.
        // offer is set before any load starts, so it is non-null here.
        if (offer.listImage != null &&
                offer.listImage.compareToIgnoreCase(event.uri) == 0 &&
                event.loadedImage != null) {
            renderedOffer.setImageBitmap(event.loadedImage);
        }
    }

    @Subscribe
    public synchronized void onFlagImageLoaded(FlagImageLoadEvent event) {
        if (offer.flag != null &&
                offer.flag.compareToIgnoreCase(event.uri) == 0 &&
                event.loadedImage != null) {
            // This is the only place the flag becomes visible.
            flag.setImageBitmap(event.loadedImage);
            flag.setVisibility(View.VISIBLE);
        }
    }

}
