/*
 * Adds a header row with an icon and a title above the content area of the sliding-menu activity
 * it extends. onCreate puts the header layout inside the parent's content wrapper. The overridden
 * setContentView then inflates each subclass layout into the header's content frame, so subclasses
 * may call it only after super.onCreate has run. The icon comes either from a drawable resource or
 * from a URL loaded through the application's image loader.
 */
package ro.lorvinix.app.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

public class ActivityWithHeader extends ActivityWithMenu {

    private FrameLayout contentWrapper;
    private TextView headerTitle;
    private ImageView headerIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This goes through ActivityWithMenu.setContentView, so the header layout is placed inside
        // the menu's content wrapper instead of replacing the whole window.
        super.setContentView(R.layout.header_activity);

        headerIcon = (ImageView) findViewById(R.id.header_icon);
        headerTitle = (TextView) findViewById(R.id.header_title);
        contentWrapper = (FrameLayout) findViewById(R.id.header_content);
    }

    @Override
    public void setContentView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to contentWrapper, which stays null until onCreate has looked it
        // up.
        inflater.inflate(layoutId, contentWrapper, true);
    }

    public void setHeaderIcon(int resourceId) {
        headerIcon.setImageResource(resourceId);
    }

    public void setHeaderIcon(String url) {
        // The logo shows while the URL loads. A failed or cancelled load leaves the logo in place,
        // and only a completed load swaps in the bitmap.
        headerIcon.setImageResource(R.drawable.logo);
        LorviNix.instance.imageLoader().loadImage(url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                headerIcon.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public void setHeaderTitle(int resourceId) {
        headerTitle.setText(resourceId);
    }

    public void setHeaderTitle(String title) {
        headerTitle.setText(title);
    }

}
