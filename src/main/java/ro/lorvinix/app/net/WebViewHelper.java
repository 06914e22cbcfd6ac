/*
 * Helpers that make WebViews and requests present the same identity and session as the app's API
 * client. loadWebPage copies the network client's cookies into the WebView cookie store, turns off
 * caching and saved form data, enables JavaScript and sets the user agent. It then loads the URL
 * with a Cookie header plus x-lorvinix identification headers, with SchemeWebViewClient installed
 * to divert the links listed in schemes. isNetworkAvailable and appendQuery stand alone.
 */
package ro.lorvinix.app.net;

import static ro.lorvinix.app.LorviNix.instance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;

import ro.lorvinix.app.R;
import ro.lorvinix.app.util.CarrierInfo;
import ro.lorvinix.app.util.DisplayUtils;

public final class WebViewHelper {

    /**
     * SchemeWebViewClient checks these in array order and stops at the first prefix match; the
     * mailto: entry's action is not used, since that scheme is handled separately.
     */
    public static final UrlScheme[] schemes = {
            new UrlScheme("lorvinix:", Intent.ACTION_VIEW),
            new UrlScheme("tel:", Intent.ACTION_DIAL),
            new UrlScheme("mailto:", Intent.ACTION_SENDTO)
    };

    /**
     * Example: "lorvinix-<app version>-android-19".
     */
    public static String userAgent() {
        return "lorvinix-" + instance.getAppVersion() + "-android-"
                + Build.VERSION.SDK_INT;
    }

    /**
     * Returns false when there is no active network, or when it is not both available and
     * connected or connecting.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        return activeNetworkInfo != null
                && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * A non-blank existing query is joined with "&": a URI with "page=2" plus query "sort=asc"
     * becomes "page=2&sort=asc". If building the new URI throws, the request keeps its old URI.
     */
    public static void appendQuery(HttpRequestBase request, String query) {
        URI uri = request.getURI();

        String newQuery = query;
        String oldQuery = uri.getQuery();
        if (oldQuery != null && oldQuery.trim().compareTo("") != 0) {
            newQuery = oldQuery + "&" + query;
        }

        try {
            request.setURI(new URI(uri.getScheme(), uri.getAuthority(),
                    uri.getPath(), newQuery, uri.getFragment()));

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public static void loadWebPage(WebView webView, String url) {
        Context context = webView.getContext();

        List<Cookie> cookies = instance.networkClient().getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();

            for (Cookie cookie : cookies) {
                // Cookies without an expiry date are skipped because an Expires attribute is built
                // from it; they still reach the server through the Cookie header from
                // buildCookieHeader.
                if (cookie.getExpiryDate() == null) {
                    continue;
                }

                String cookieUrl = null;
                String host = "http://";
                if (cookie.getDomain().indexOf(".") == 0) {
                    cookieUrl = host + cookie.getDomain().substring(1);
                } else {
                    cookieUrl = host + cookie.getDomain();
                }

                String cookieString = cookie.getName() + "=" + cookie.getValue()
                        + "; Domain=" + cookie.getDomain();

                // The Expires value uses US month names and GMT, giving a two-digit day, an
                // abbreviated month, a four-digit year and 24-hour time, followed by " GMT".
                String dateFormat = "dd MMM yyyy HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String expires = sdf.format(cookie.getExpiryDate()) + " GMT";
                cookieString += "; Path=" + cookie.getPath() + "; Expires=" + expires
                        + "; HttpOnly";

                cookieManager.setCookie(cookieUrl, cookieString);
            }
        }

        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The password-saving setting is touched only below API 18.
        if (Build.VERSION.SDK_INT < 18) {
            webView.getSettings().setSavePassword(false);
        }

        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(userAgent());

        webView.setWebViewClient(new WebViewClient());

        Map<String, String> headers = new HashMap<String, String>();
        String cookieHeader = buildCookieHeader();
        if (cookieHeader != null) {
            headers.put("Cookie", cookieHeader);
        }
        headers.put("x-lorvinix-uid", instance.installData.id);
        headers.put("x-lorvinix-lang", instance.getString(R.string.accepted_language));
        headers.put("x-lorvinix-cid", CarrierInfo.getNetworkOperator2());
        headers.put("x-lorvinix-accept", "application/lorvinix.api.v2.0+json");

        // For a width of 1080, a height of 1920 and a density of 3.0, the header is
        // "1080x1920x3.00". Any exception leaves the header out and the page still loads.
        try {
            int width = DisplayUtils.getScreenWidth(instance);
            int height = DisplayUtils.getScreenHeight(instance);
            float density = instance.getResources().getDisplayMetrics().density;
            headers.put("x-lorvinix-display", String.format(Locale.US, "%dx%dx%.2f", width, height, density));

        } catch (Exception e) {
            // ignored
        }

        // Replaces the plain client set earlier, so scheme links are intercepted for this load.
        webView.setWebViewClient(new SchemeWebViewClient(webView));
        webView.loadUrl(url, headers);
    }

    /**
     * Returns null when there are no cookies, so no Cookie header is added. Otherwise every cookie
     * is written as "name=value; ", trailing separator included: cookies a=1 and b=2 give "a=1;
     * b=2; ".
     */
    private static String buildCookieHeader() {
        String header = null;

        List<Cookie> cookies = instance.networkClient().getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            header = "";
            for (Cookie cookie : cookies) {
                header += cookie.getName() + "=" + cookie.getValue() + "; ";
            }
        }

        return header;
    }

    /**
     * Pairs a URL prefix with the intent action used to open matching links.
     */
    public static final class UrlScheme {

        public final String intentAction;

        public final String scheme;

        public UrlScheme(String scheme, String intentAction) {
            this.scheme = scheme;
            this.intentAction = intentAction;
        }

    }

}
