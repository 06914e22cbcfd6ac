/*
 * Shows a web page in a WebView through the server's BROWSE endpoint, passing the target address
 * from the "url" extra as an encoded query value. Page scripts can reach the activity through a
 * JavaScript object named LorviNixApp, either to open a link with ACTION_VIEW or to close the
 * screen. Back steps through the WebView history before it finishes the activity.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.net.WebViewHelper;

public class BrowseActivity extends Activity implements OnClickListener {
    private LorviNix application;
    private WebView aboutUs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (LorviNix) getApplication();
        application.currentActivity = this;

        Bundle bundle = getIntent().getExtras();
        // The intent must carry a "url" extra. Whitespace around it is trimmed before encoding.
        String url = bundle.getString("url").trim();

        setContentView(R.layout.aboutus_activity);
        aboutUs = (WebView) findViewById(R.id.aboutus);

        aboutUs.addJavascriptInterface(new WebViewJSInterface(), "LorviNixApp");
        // Uri.encode keeps the address as a single query value. For example, "a b" becomes
        // "a%20b".
        WebViewHelper.loadWebPage(aboutUs, AppConstants.ApiEndpoint.BROWSE.toString() + "?url=" + Uri.encode(url));
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);

        application.currentActivity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (aboutUs.canGoBack()) {
            aboutUs.goBack();
        } else {
            finish();
        }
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
        // Passing true clears the WebView's disk cache as well as its memory cache.
        aboutUs.clearCache(true);
        super.onDestroy();
    }

    public class WebViewJSInterface {
        /**
         * Page JavaScript calls this on a WebView background thread, not the UI thread. It opens
         * the URI with ACTION_VIEW and, when close is true, also finishes this screen through the
         * finish method below.
         */
        @JavascriptInterface
        public void openUriAndClose(String uri, boolean close) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            BrowseActivity.this.startActivity(i);
            if (close) {
                finish();
            }
        }

        @JavascriptInterface
        public void finish() {
            BrowseActivity.this.finish();
        }
    }
}
