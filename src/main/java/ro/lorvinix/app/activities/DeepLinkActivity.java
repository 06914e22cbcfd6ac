/*
 * After the ZalraTo superclass has handled creation, reports an OPENED notification event built
 * from the launching intent.
 */
package ro.lorvinix.app.activities;

import android.os.Bundle;

import org.zalrato.android.ZalraTo;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.util.NotificationHelper;

public class DeepLinkActivity extends ZalraTo {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHelper.reportFromIntent(getIntent(), AppConstants.NotificationEvent.OPENED.toString());
    }
}
