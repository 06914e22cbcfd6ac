/*
 * Intercepts WebView navigations whose URL starts with one of the prefixes in
 * WebViewHelper.schemes and hands them to another app through an intent instead of loading them.
 * The first matching scheme wins. mailto: goes through a chooser with the parsed recipients as
 * EXTRA_EMAIL, and any other match uses that scheme's own action. After launching, the view is
 * reloaded and true is returned so the WebView does not navigate itself; unmatched URLs return
 * false and load normally.
 */
package ro.lorvinix.app.net;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;

final class SchemeWebViewClient extends WebViewClient {

    private final WebView webView;

    public SchemeWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean actionTaken = false;
        for (WebViewHelper.UrlScheme scheme : WebViewHelper.schemes) {
            if (url.startsWith(scheme.scheme)) {
                if (scheme.scheme.compareTo("mailto:") == 0) {
                    MailTo mailTo = MailTo.parse(url);

                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                            Uri.parse(url));
                    intent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo());
                    // NEW_TASK lets the start succeed even if the view's context is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webView.getContext().startActivity(
                            Intent.createChooser(intent,
                                    LorviNix.instance.getString(R.string.label_send_email)));

                } else {
                    Intent intent = new Intent(scheme.intentAction, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webView.getContext().startActivity(intent);
                }

                actionTaken = true;
                webView.reload();

                break;

            }
        }

        return actionTaken;
    }

}
