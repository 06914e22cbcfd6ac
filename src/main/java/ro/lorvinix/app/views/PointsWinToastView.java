/*
 * Builds the content view for a points-won Crouton: a label with an optional image. The public
 * constructors only build the view and leave showing it to the caller. The static entry point
 * instead loads the image by URL and shows the Crouton from the loader's callbacks, so the toast
 * appears whether or not the image arrived.
 */
package ro.lorvinix.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

/**
 * PointsWinToastView
 *
 * View shown as a Crouton toast when points are won.
 *
 * showPointsWinCrouton loads the image to display on the toast; once loading completes, fails or is
 * cancelled, the Crouton toast is shown.
 */
public class PointsWinToastView extends LinearLayout {
    /**
     * Returns nothing: the new view is not kept here, and showing it is left to the loading
     * listener.
     */
    public static void showPointsWinCrouton(Activity activity, String text, String imageUrl){
        // the view shows itself once its image has finished loading
        new PointsWinToastView(activity, text, imageUrl);
    }
	/**
	 * These three constructors inflate nothing, so the view has no children of its own.
	 */
	public PointsWinToastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PointsWinToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PointsWinToastView(Context context) {
		super(context);
	}
	
	public PointsWinToastView(Context context, String text, Bitmap image) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_points_won_toast, this);
		
		// A null bitmap keeps whatever image the layout itself sets.
		if(image != null) {
			((ImageView) findViewById(R.id.points_won_toast_textview)).setImageBitmap(image);
		}
		final TextView toastText = (TextView) findViewById(R.id.points_won_toast_icon);
		toastText.setText(text);
	}
	
	public PointsWinToastView(Context context, String text, int imageResourceId) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_points_won_toast, this);
		
		((ImageView) findViewById(R.id.points_won_toast_textview)).setImageResource(imageResourceId);
		final TextView toastText = (TextView) findViewById(R.id.points_won_toast_icon);
		toastText.setText(text);
	}
	
	public PointsWinToastView(Context context, String text) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_points_won_toast, this);
		
		((ImageView) findViewById(R.id.points_won_toast_textview)).setVisibility(View.GONE);
		final TextView toastText = (TextView) findViewById(R.id.points_won_toast_icon);
		toastText.setText(text);
	}

    private PointsWinToastView(final Activity activity, final String text, String imageUrl){
        super(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_points_won_toast, this);

        // The text is set before the load starts, so the view is complete whenever a callback
        // shows it.
        final TextView toastText = (TextView) findViewById(R.id.points_won_toast_icon);
        toastText.setText(text);

        LorviNix.instance.imageLoader().displayImage(imageUrl, (ImageView) findViewById(R.id.points_won_toast_textview), new ImageLoadingListener() {

            // Start is ignored. The three ending callbacks all show the Crouton, so a failed or
            // cancelled image still lets the toast appear, with the image view left as the loader
            // left it.
            @Override
            public void onLoadingStarted(String s, View view) {
                //nothing
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                showCrouton();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                showCrouton();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                showCrouton();
            }

            private void showCrouton(){
                // getContext returns the activity passed to super, so the check holds here;
                // Crouton.show needs an Activity.
                if (getContext() instanceof Activity) {
                    Crouton.show((Activity) getContext(), PointsWinToastView.this );
                }
            }
        });
    }

}
