/*
 * Activity base that reports each start and stop to KLApplication after the framework callback, so
 * subclasses keep the shared activity count without extra code.
 */
package com.kl.kitlocate.interfaces;

import android.app.Activity;

import com.kl.kitlocate.KitLocateInterface;

/**
 * The Class KLActivity.
 */
@KitLocateInterface
public class KLActivity extends Activity
{
    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart()
    {
        super.onStart();

        KLApplication.onActivityStart(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop()
    {
        super.onStop();

        KLApplication.onActivityStop(this);
    }
}
