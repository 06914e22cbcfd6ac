/*
 * A full-screen web view of the news page. Back, or any click routed here, always goes to
 * ViewOffersActivity and finishes this screen. The web view's cache is cleared when the activity
 * is destroyed.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import de.norsalin.neoreadersdk.R;
import ro.lorvinix.app.net.WebViewHelper;

public class NewsActivity extends Activity implements OnClickListener {

    private LorviNix application;

    private WebView news;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (LorviNix) getApplication();
        application.currentActivity = this;

        setContentView(R.layout.activity_news);
        news = (WebView) findViewById(R.id.wv_news);
        WebViewHelper.loadWebPage(news, AppConstants.ApiEndpoint.NEWS.toString());
    }

    @Override
    public void onClick(View v) {
        // Every click is treated as a back press.
        onBackPressed();

    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);

        // Takes currentActivity back on resume, since another activity such as LoveActivity can
        // claim it while this one is covered.
        application.currentActivity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Starts ViewOffersActivity with no flags and then finishes. The news screen is therefore
        // left off the back stack instead of being returned to.
        Intent intent = new Intent(this, ViewOffersActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        LorviNix.instance.onStartActivity(this);
    }

    @Override
    public void onStop() {
        LorviNix.instance.onStopActivity(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Passing true also deletes the cache files stored on disk, not just the in-memory cache.
        news.clearCache(true);
        super.onDestroy();
    }
}
