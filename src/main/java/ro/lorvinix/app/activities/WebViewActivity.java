/*
 * Loads the page named by the "url" extra into a WebView through WebViewHelper and exposes an
 * object named "LorviNixApp" to the page's JavaScript. Through that object the page can open a
 * URI, optionally closing this screen, open the side menu, or finish the activity. Back moves
 * through the WebView's history first and finishes only when there is none left.
 */
package ro.lorvinix.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.net.WebViewHelper;

public class WebViewActivity extends ActivityWithMenu implements View.OnClickListener {
	private LorviNix application;
	private WebView aboutUs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application=(LorviNix)getApplication();
		application.currentActivity=this;
		
		// The "url" extra must be present: a missing extras bundle or url throws
		// NullPointerException here.
		String url = getIntent().getExtras().getString("url").trim();
		
		setContentView(R.layout.activity_webview);
		
		aboutUs = (WebView) findViewById(R.id.promo_webview);
		aboutUs.addJavascriptInterface(new WebViewJSInterface(), "LorviNixApp");
		WebViewHelper.loadWebPage(aboutUs, url);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);

		application.currentActivity=this;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (aboutUs.canGoBack())
			aboutUs.goBack();
		else finish();
	}

	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
	}

	public void onStop() {
		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		// Passing true also deletes the WebView's cached files on disk.
		aboutUs.clearCache(true);
		
		super.onDestroy();
	}
	/**
	 * Page JavaScript calls these methods on a background thread, so openSideMenu moves its UI
	 * work onto the UI thread.
	 */
	public  class WebViewJSInterface {
	   @JavascriptInterface
       public void openUriAndClose(String url, boolean finish){
			// The URI is opened with ACTION_VIEW; when finish is true, this screen also closes.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    startActivity(intent);
			if (finish)
				WebViewActivity.this.finish();
	   }
	   @JavascriptInterface
       public void openSideMenu(){
           runOnUiThread(new Runnable() {
               public void run() {
                   showMenu();
               }
           });
	   }
	   @JavascriptInterface
       public void finish(){
	       WebViewActivity.this.finish();
	   }
	}
}
