package org.zalrato.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Deep-link router. The host of the link it is opened with names a route; the router activity's
 * manifest meta-data maps each route to the activity that opens. Every query parameter goes along
 * as a String extra, and a link opened from a notification (the intent carries "notificationId")
 * adds startedFromNotification "true". The router then finishes; a link with no route opens
 * nothing.
 */
public class ZalraTo extends Activity
{
    private static final String TAG = "ZalraTo";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Uri link = getIntent().getData();
        try
        {
            Bundle routes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            Intent intent = new Intent().setClassName(this, routes.getString(link.getHost()));
            for (String name : link.getQueryParameterNames())
            {
                intent.putExtra(name, link.getQueryParameter(name));
            }
            if (getIntent().hasExtra("notificationId"))
            {
                intent.putExtra("startedFromNotification", "true");
            }
            startActivity(intent);
        }
        catch (Exception e)
        {
            MDLLog.e(TAG, "No route for " + link, e);
        }
        finish();
    }
}
