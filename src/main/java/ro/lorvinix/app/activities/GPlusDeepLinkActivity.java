/*
 * Opens incoming Google+ deep links: it reads the deep-link id from the launching intent, parses
 * it as a URI and opens it with ACTION_VIEW.
 */
package ro.lorvinix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.plus.PlusShare;

public class GPlusDeepLinkActivity extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String deepLinkId = PlusShare.getDeepLinkId(intent);

        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkId));
        // setPackage limits the view intent to this app's own package, so no other app receives
        // the link.
        viewIntent.setPackage("ro.lorvinix.app");
        startActivity(viewIntent);
    }
}
