/*
 * Hosts a menu fragment behind a ContentWrapper view, which shrinks to reveal the menu and expands
 * to hide it. Subclass layouts go into the wrapper through the overridden setContentView, and the
 * action-bar buttons, title, colour and overlays are all passed to it. On each resume the menu
 * shows the profile photo, and each time the menu opens the points labels are refreshed. Back
 * closes an open menu before anything else, and a screen started from the menu waits for the menu
 * to close first.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.fragments.MenuFragment;
import ro.lorvinix.app.views.ContentWrapper;

public class ActivityWithMenu extends FragmentActivity {

    private MenuFragment menu;

    private ContentWrapper contentWrapper;
    private TextView pointsLabel;
    private TextView pointsAmount;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the framework's setContentView directly, because this class's override forwards to
        // contentWrapper, which is not assigned yet.
        super.setContentView(R.layout.menu_activity);

        contentWrapper = (ContentWrapper) findViewById(R.id.content_wrapper);

        pointsLabel = (TextView) findViewById(R.id.points_label);
        pointsAmount = (TextView) findViewById(R.id.points_amount);

        contentWrapper.post(new Runnable() {

            @Override
            public void run() {
                Rect hr = new Rect();
                contentWrapper.getHitRect(hr);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is looked up in the menu container and is not created here. onResume needs
        // both the fragment and its view to be non-null.
        menu = (MenuFragment) fragmentManager.findFragmentById(R.id.menu_container);
    }

    @Override
    public void setContentView(int layoutId) {
        contentWrapper.setContent(layoutId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null or whitespace-only photo URL falls back to the not-logged-in image. Otherwise the
        // image loader fills the menu's user image view from the URL.
        if (LorviNix.instance.profile.photo != null && LorviNix.instance.profile.photo.trim().compareTo("") != 0) {
            LorviNix.instance.imageLoader().displayImage(LorviNix.instance.profile.photo,
                    (ImageView) menu.getView().findViewById(R.id.lorvinix_user_image));
        } else {
            ((ImageView) menu.getView().findViewById(R.id.lorvinix_user_image)).setImageResource(R.drawable.notloggedin);
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first. While the wrapper is animating, back is ignored, so only
        // an expanded, idle wrapper lets the activity handle back normally.
        if (contentWrapper.isShrunk()) {
            contentWrapper.expand();
        } else {
            if (!contentWrapper.isAnimating()) {
                super.onBackPressed();
            }
        }
    }

    public void updatePoints() {
        // Zero or negative points blank both labels. For example, 25 points shows "25" together
        // with the available-points message.
        if (LorviNix.instance.profile.lorvinixPoints <= 0) {
            pointsAmount.setText("");
            pointsLabel.setText("");
        } else {
            pointsAmount.setText(String.format("%d", LorviNix.instance.profile.lorvinixPoints));
            pointsLabel.setText(R.string.profile_available_msg);
        }
    }

    public void showMenu() {
        updatePoints();
        contentWrapper.shrink();
    }

    public void hideMenu() {
        contentWrapper.expand();
    }

    public void closeMenuAndStartActivity(final Class<? extends Activity> activity) {
        // The menu starts expanding, and the activity is started 250 ms later, after the close
        // animation has had time to run.
        contentWrapper.expand();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityWithMenu.this, activity);
                // PaymentActivity and any subclass of it open in pay-only mode, with the PAY
                // endpoint as the "url" extra.
                if (PaymentActivity.class.isAssignableFrom(activity)) {
                    intent.putExtra("payOnly", true);
                    intent.putExtra("url", AppConstants.ApiEndpoint.PAY.toString());
                }
                startActivity(intent);
            }
        }, 250L);
    }

    public void setLeftButton(int buttonImage, OnClickListener listener) {
        contentWrapper.setLeftButton(buttonImage, listener);
    }

    public void setLeftButton(Bitmap bitmap, OnClickListener listener) {
        contentWrapper.setLeftButton(bitmap, listener);
    }

    public void setRightButton(int buttonImage, OnClickListener listener) {
        contentWrapper.setRightButton(buttonImage, listener);
    }

    public void setRightButton(Bitmap bitmap, OnClickListener listener) {
        contentWrapper.setRightButton(bitmap, listener);
    }

    public void hideLeftButton() {
        contentWrapper.hideLeftButton();
    }

    public void hideRightButton() {
        contentWrapper.hideRightButton();
    }

    public void showLeftButton() {
        contentWrapper.showLeftButton();
    }

    public void showRightButton() {
        contentWrapper.showRightButton();
    }

    public void setActionBarBackgroundColor(int color) {
        contentWrapper.setBackgroundColor(color);
    }

    public void setTitle(String title) {
        contentWrapper.setTitle(title);
    }

    public boolean addOverlay(View view) {
        return contentWrapper.addOverlay(view);
    }

    public void removeOverlay() {
        contentWrapper.removeOverlay();
    }
}
