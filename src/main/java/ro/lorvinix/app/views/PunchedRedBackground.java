/*
 * Full-screen red layer with a transparent round hole, drawn from a bitmap that is built when the
 * view is attached and released when it is detached.
 */
package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import ro.lorvinix.app.R;
import ro.lorvinix.app.util.DisplayUtils;

/**
 * PunchedRedBackground
 *
 * Screen-sized red background with a transparent circular hole punched at (holeX, holeY).
 */
public class PunchedRedBackground extends View {

    private Bitmap mask;

    private final Paint  paint = new Paint();
    private final float  holeY;
    private final float  holeX;
    private final float  holeSize ;
	
	/**
	 * Constructors without hole values use radius 0, which draws no hole, so the layer is solid
	 * red.
	 */
	public PunchedRedBackground(Context context) {
		super(context);
		holeSize = 0;
		holeY = 0;
		holeX = 0;
	}


	public PunchedRedBackground(Context context, float holeX, float holeY, float holeSize) {
		super(context);
		this.holeX = holeX;
		this.holeY = holeY;
		this.holeSize= holeSize ;

	}

	public PunchedRedBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		holeSize = 0;
		holeY = 0;
		holeX = 0;

	}

	public PunchedRedBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		holeSize = 0;
		holeY = 0;
		holeX = 0;

	}

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();


        // ARGB_8888 keeps an alpha channel, which the CLEAR circle needs to leave transparent
        // pixels; at 1080 by 1920 it costs 1080*1920*4 = 8,294,400 bytes.
        mask = Bitmap.createBitmap(DisplayUtils.getScreenWidth(getContext()), DisplayUtils.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
	    // CLEAR mode zeroes the pixels under the circle instead of painting over the red, and that
	    // is what cuts the hole.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawColor(getContext().getResources().getColor(R.color.basic_background_red_color));
        canvas.drawCircle(holeX, holeY, holeSize, paint);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        // Recycling frees the bitmap memory at once; onDraw then sees null and draws nothing.
        mask.recycle();
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas){
        if(mask != null){
            canvas.drawBitmap(mask, 0, 0, paint);
        }
    }
}
