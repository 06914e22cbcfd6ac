/*
 * Square offer image view that sizes itself and its inner image to the full screen width on its
 * first layout, then posts a re-layout. setOffer shows a placeholder and hands the URL to the
 * app's image loader. UIUpdater is a separate runnable that sets a bitmap when run.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.util.DisplayUtils;

public class RenderedLargeImageView extends RelativeLayout {
	
	/**
	 * Holds the view and bitmap it is given and applies them when run; view calls must run on the
	 * UI thread, so post it there.
	 */
	public static class UIUpdater implements Runnable {
		
		private ImageView view;
		private Bitmap image;
		
		public UIUpdater(ImageView v, Bitmap image) {
			this.view = v;
			this.image = image;
		}

		@Override
		public void run() {
			view.setImageBitmap(image);
			view.invalidate();
		}
		
	}
	
	private static int scaleToOfferWidth(double size, int screenWidth) {
		return (int) ((screenWidth * size) / WIDTH);
	}
	
	/**
	 * WIDTH and HEIGHT are equal and match the grid width, so both sides come out exactly as the
	 * screen width: 1080 px gives 1080 by 1080.
	 */
	private static final double WIDTH = 320.0;
	private static final double HEIGHT = 320.0;
	
	private ImageView renderedOffer;
	
	private boolean sizeAdjusted = false;
	private final int SCREEN_WIDTH;
	
	public RenderedLargeImageView(Context context) {
		super(context);
		SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_offer_image, this);
		initializeMembers();
	}
	
	/**
	 * Inflates a different layout than the plain constructor; both layouts must contain
	 * offer_details_image.
	 */
	public RenderedLargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SCREEN_WIDTH = DisplayUtils.getScreenWidth(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_offer_details_image, this);
		initializeMembers();
	}
	
	/**
	 * The placeholder stays in place until the loader sets the loaded image.
	 */
	public synchronized void setOffer(String url) {
		renderedOffer.setImageResource(R.drawable.offer_placeholder); // fall back image
		LorviNix.instance.imageLoader().displayImage(url, renderedOffer);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs once; the posted requestLayout gives a pass that uses the scaled sizes.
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
	
	private void initializeMembers() {
		this.renderedOffer = (ImageView) findViewById(R.id.offer_details_image);
	}
	
	private void scaleToScreen() {
		int screenWidth = SCREEN_WIDTH;
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = scaleToOfferWidth(WIDTH, screenWidth);
		layoutParams.height = scaleToOfferWidth(HEIGHT, screenWidth);
		setLayoutParams(layoutParams);
		
		adjustRenderedOfferViewSize(screenWidth);
		
	}
	
	private void adjustRenderedOfferViewSize(int screenWidth) {
		// The inner image must sit directly in a RelativeLayout for this cast to work.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.renderedOffer.getLayoutParams();
		layoutParams.width = scaleToOfferWidth(WIDTH, screenWidth);
		layoutParams.height = scaleToOfferWidth(HEIGHT, screenWidth);
		this.renderedOffer.setLayoutParams(layoutParams);
	}
}
