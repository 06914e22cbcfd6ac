package de.norsalin.neoreadersdk;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the shared thread pool, so the viewfinder's tasks don't queue behind
 * one another or behind the app's serial tasks.
 */
abstract class PooledAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	public final AsyncTask<Params, Progress, Result> executePooled(Params... params)
	{
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
