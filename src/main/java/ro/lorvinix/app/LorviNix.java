/*
 * Application subclass holding process-wide state: the user profile and installation record,
 * stored as JSON in the "LorviNix" shared preferences, plus lazily built network, image-loading,
 * location and viewed-offers helpers. onCreate sets the static instance, loads both records, sets
 * up crash reporting, analytics and geofencing, and restarts push registration when the stored one
 * is missing, outdated or expired. onStartActivity and onStopActivity keep a map of started
 * activity classes. When none remain, stopLorviNix flushes viewed offers and drops the helpers,
 * and the accessors rebuild them on next use. logout closes the login session, then wipes stored
 * data and files but keeps the installation record.
 */
package ro.lorvinix.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.interfaces.KitLocate;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import ro.lorvinix.app.storage.ImageCacheHelper;
import ro.lorvinix.app.storage.ViewedOffersHelper;
import ro.lorvinix.app.storage.model.GcmRegistration;
import ro.lorvinix.app.storage.model.Installation;
import ro.lorvinix.app.storage.model.UserProfile;
import ro.lorvinix.app.paging.LocationHelper;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiClient;
import ro.lorvinix.app.net.request.ViewedCampaignsRequest;
import ro.lorvinix.app.services.KitLocateCallbackClassService;
import ro.lorvinix.app.util.AppFonts;
import ro.lorvinix.app.util.InstallRegistrationTask;

/**
 * The global application instance
 **/

@ReportsCrashes(
        formUri = "http://crashes.example:6080/crash",
        customReportContent = {
        ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL,
        ReportField.CUSTOM_DATA,
        ReportField.STACK_TRACE,
        ReportField.APP_VERSION_CODE,
        ReportField.APP_VERSION_NAME,
        ReportField.USER_CRASH_DATE
    },
        httpMethod = HttpSender.Method.POST,
        formKey = "",
        reportType = HttpSender.Type.JSON,
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        formUriBasicAuthLogin = "acra",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        socketTimeout = 30000,
            disableSSLCertValidation = false
)
public class LorviNix extends Application {
                  
	// Loaded in onCreate and written back by saveProfile. finishLogout replaces it with an empty
	// profile.
	public volatile UserProfile profile;

	// Its id is attached to crash reports, and its gcm entry decides whether registration reruns
	// at startup.
	public volatile Installation installData;
	
	// Set on each onStartActivity and never cleared on stop, so it may refer to an activity that
	// has already stopped.
	public volatile Activity currentActivity;

    public volatile boolean startedFromNotification = false;
	
	// Set to the start time in onCreate.
	public volatile long lastUpdate;

	public Handler handler;
	
	private volatile ApiClient networkClient;
	
	private volatile ImageLoader imageLoader;
	
	private volatile LocationHelper locationProvider;
	
	private volatile ViewedOffersHelper viewedOffersDBHelper;
	
	// Assigned in onCreate. getApplicationCacheDir and finishLogout read through it, so they need
	// onCreate to have run.
	public static LorviNix instance;

	// Maps each activity class to whether it is started. Because it is keyed by class, two live
	// instances of one class share an entry, and stopping either marks it closed.
	public final Map<Class<? extends Activity>,Boolean> activities = new HashMap<Class<? extends Activity>,Boolean>();

	public volatile String lorviNixSharedApiSecret = "";
    // Starts null, but onCreate replaces it with the stored value or an empty string.
    public volatile String geoId = null;
    public volatile String city = "";
	
	static {
		// Loads the native library when the class is initialised, before any instance exists.
		System.loadLibrary("lavalib");
	}

	// A client that is no longer alive has its pending queue drained and is shut down. The head of
	// that queue is dropped, and a new client is seeded with the rest, so a queue of A, B, C
	// carries on as B, C.
	public ApiClient networkClient() {
		if(networkClient == null)
		{
			networkClient = new ApiClient(this);
		}
		else if(!networkClient.isAlive())
		{
			Queue<ApiRequest> drain = networkClient.drainQueue();
			networkClient.shutdown();
			drain.poll();
			networkClient = new ApiClient(this, drain);
		}
		return networkClient;
	}
	
	public LocationHelper locationProvider()
	{
        // locationProvider must be non-null here, so this may only be called after onCreate.
        // stopLorviNix stops updates but never clears the field.
        if(locationProvider.getState() == LocationHelper.LocationState.CLOSED)
        {
		    // A closed helper is not reused; a fresh one replaces it.
		    locationProvider = new LocationHelper();
        }
		return locationProvider;
	}
	
	public ImageLoader imageLoader()
	{
		// Built on first use: images decode as RGB_565 (two bytes per pixel) and are cached in
		// memory and on disk. The memory cache is capped at 4096 * 1024 = 4,194,304 bytes.
		if(imageLoader == null)
		{
			L.disableLogging();
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	        	.bitmapConfig(Bitmap.Config.RGB_565)
	        	.resetViewBeforeLoading(true)
	        	.cacheInMemory(true)
	        	.cacheOnDisc(true)
	        	.build();
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			        .memoryCache(new FIFOLimitedMemoryCache(4096 * 1024))
	                .memoryCacheSize(4096 * 1024)
	                .defaultDisplayImageOptions(options)
	                .build();
			// The loader is a shared singleton, so after stopLorviNix destroys it, this
			// re-initialises it with the same configuration.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		return imageLoader;
	}

    public ViewedOffersHelper viewedOffersDBHelper()
    {
        // stopLorviNix nulls this field, so the next call opens a new helper.
        if(viewedOffersDBHelper == null)
        {
            viewedOffersDBHelper = new ViewedOffersHelper(getApplicationContext());
        }
        return viewedOffersDBHelper;
    }
	
    /**
     * Returns the external cache directory, or the internal one if it is unavailable.
     */
    public File getApplicationCacheDir()
    {
        // Reads through the static instance, so this works only after onCreate has set it.
        File cacheDir = instance.getExternalCacheDir();

        if (cacheDir == null)
            cacheDir = instance.getCacheDir();

        return cacheDir;
    }
    @Override
    public void onCreate() {
    	super.onCreate();

        // Crash reporting is set up first, so failures in the rest of onCreate are reported.
        ACRA.init(this);

        // Analytics setup errors are swallowed so they cannot abort startup.
        try {
            Tracker googleTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            GoogleAnalytics.getInstance(this).enableAutoActivityReports(this);
            GoogleAnalytics.getInstance(this).setDryRun(false);
            googleTracker.setUseSecure(true);
            googleTracker.enableAutoActivityTracking(true);
        }
        catch(Exception e)
        {
        }

		instance = this;
		// The Handler binds to the thread running onCreate, which is the main thread.
		handler = new Handler();
    	locationProvider = new LocationHelper();

    	// Both records must be loaded before the following lines read installData.id and
    	// installData.gcm.
    	loadProfile();
		loadInstallData();

        ACRA.getErrorReporter().putCustomData("lorvinixInstallId", installData.id);
    	AppFonts.loadFonts(getApplicationContext());
    	networkClient = new ApiClient(this);

    	lorviNixSharedApiSecret = getSharedPreferences("LorviNix", Context.MODE_PRIVATE).getString("lorviNixSharedApiSecret", "");
    	geoId = getSharedPreferences("LorviNix", Context.MODE_PRIVATE).getString("lorviNixGeoId", "");
        lastUpdate = System.currentTimeMillis();

        ImageCacheHelper.clearStaleImages(getApplicationContext());

       GcmRegistration gcmSettings = instance.installData.gcm;
       // Registration reruns when no id is stored although the service is available, when the
       // stored app version differs from the installed versionCode, or when the stored expiry time
       // has passed.
       if((gcmSettings.id.length() == 0 && gcmSettings.available)
          || gcmSettings.appVersion != instance.getAppVersion()
          || gcmSettings.exprires  <= System.currentTimeMillis())
       {
           new InstallRegistrationTask().execute();
       }
        
        KitLocate.initKitLocate(getApplicationContext(), "YOUR_KITLOCATE_API_KEY", KitLocateCallbackClassService.class);
    	KLLocation.setKitLocateUseGPS(getApplicationContext(), KLLocation.GpsUse.SMART);
    	KLLocation.setKitLocateOpenWIFI(this, KLLocation.WifiOpen.SMART_HIDE);
    	KLLocation.registerGeofencing(getApplicationContext());
    	KLLocation.setSyncGeofence(getApplicationContext(), true);
    }
    
    // Returns the installed versionCode. Failing to find the app's own package becomes an
    // unchecked exception.
    public int getAppVersion()
    {
        try
        {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get lorviNix application package name: " + e);
        }
    }
    
    // A missing key falls back to "{}". A parse failure or a null result is replaced by a new
    // profile and saved at once, so the next start reads a valid value. Loads and saves are
    // synchronized on this instance, so they never interleave.
    private synchronized void loadProfile()
    {
		SharedPreferences prefs = getSharedPreferences("LorviNix", Context.MODE_PRIVATE);
		String jsonProfile = prefs.getString("lorviNixProfile", "{}");
		
		Gson parser = new Gson();
        try
        {
		    profile = parser.fromJson(jsonProfile, UserProfile.class);
        }
        catch(Exception e)
        {
            profile = new UserProfile();
            saveProfile();
        }
        if(profile == null)
        {
            profile = new UserProfile();
            saveProfile();
        }

    }
    
	// commit blocks until the preferences write completes.
	public synchronized void saveProfile()
    {
		Gson parser = new Gson();
		String jsonProfile = parser.toJson(profile);
		
		SharedPreferences prefs = getSharedPreferences("LorviNix", Context.MODE_PRIVATE);
		prefs.edit().putString("lorviNixProfile", jsonProfile).commit();
    }
	
	// Follows the same pattern as loadProfile, except the record is always saved after loading.
	// Even a newly created Installation is stored and reused on later starts.
	private synchronized void loadInstallData()
    {
		SharedPreferences prefs = getSharedPreferences("LorviNix", Context.MODE_PRIVATE);
		String jsonInstallData = prefs.getString("lorviNixInstallData", "{}");
		
		Gson parser = new Gson();
        try
        {
		    installData = parser.fromJson(jsonInstallData, Installation.class);
        }
        catch(Exception e)
        {
            installData = new Installation();
        }
        saveInstallData();
    }
    
	public synchronized void saveInstallData()
    {
		Gson parser = new Gson();
		String jsonInstallData = parser.toJson(installData);
		
		SharedPreferences prefs = getSharedPreferences("LorviNix", Context.MODE_PRIVATE);
		prefs.edit().putString("lorviNixInstallData", jsonInstallData).commit();
    }

	public void onStartActivity(Activity context)
	{
		this.currentActivity = context;

        // Checked before this activity is marked started, so only the first activity of a session
        // requests the single location fix.
        if(!hasOpenActivities())
        {
            locationProvider().requestSingleFix();
        }

		activities.put(context.getClass(), true);

        GoogleAnalytics.getInstance(this).reportActivityStart(context);

		// While shutdown is set, each activity that starts is finished at once. The flag clears
		// only when all have stopped and the null-context teardown runs.
		if(shutdown)
		{
			stopLorviNix(context);
		}
		else
		{
			locationProvider().requestUpdates();
		}
		
	}
	
	// Marks the class stopped; when no class remains started, the full teardown runs.
	public void onStopActivity(Activity context)
	{
		activities.put(context.getClass(), false);
        GoogleAnalytics.getInstance(this).reportActivityStop(context);
		if(!hasOpenActivities())
		{
			stopLorviNix(null);
		}
	}
	
	// ORs every entry's flag; an empty map gives false.
	public boolean hasOpenActivities()
	{
		boolean result = false;
		for(Class<?> key : activities.keySet())
		{
			result |= activities.get(key);
		}
		return result;
	}
	
	private volatile boolean shutdown = false;
	
	// A null context means the full teardown: pending viewed offers are sent, helpers are stopped
	// and cleared, and the flags reset. With an activity, this only finishes it if it is not
	// already finishing, and leaves shutdown set.
	public void stopLorviNix(Activity context)
	{
		shutdown = true;

		if(context == null)
		{
			if(viewedOffersDBHelper().countViewedOffers() > 0)
			{
				// Pending viewed offers are popped from the database. If the request fails or is
				// cancelled, the failure callback writes them back once, on the worker pass (the
				// main looper pass repeats the call), and reports the failure as handled, so no
				// error screen follows.
				networkClient().enqueue(new ViewedCampaignsRequest(viewedOffersDBHelper().popViewedOffers()), null, new ApiFailureListener() {

					@Override
					public boolean onApiCallFailed(ApiRequest request, boolean fromThread)
					{
						boolean processed = false;
						if(request.request instanceof ViewedCampaignsRequest)
						{
							processed = true;
							ViewedCampaignsRequest viewedOffersRequest = (ViewedCampaignsRequest) request.request;
							if(fromThread)
								viewedOffersDBHelper().saveOffers(viewedOffersRequest.campaigns);
						}
						// Requests of any other type return true.
						return !processed;
					}
				});
			}

			// The location helper is stopped but kept; locationProvider() replaces it only once
			// its state is CLOSED.
			if(locationProvider != null)
			{
				locationProvider.stopUpdates();
			}
			if(networkClient != null)
			{
				networkClient.shutdown();
			}
			networkClient = null;
			if(imageLoader != null)
			{
				imageLoader.destroy();
				imageLoader = null;
			}
			viewedOffersDBHelper = null;

            startedFromNotification = false;
			shutdown = false;
		}
		else if(!context.isFinishing())
		{
			context.finish();
		}
	}
	
	// Uses the active session, falling back to one opened from cache. With no session, or one
	// already closed, logout finishes at once. Otherwise a LogoutCallback is attached and the
	// session is closed with its token cleared, and finishLogout runs when the callback sees a
	// closed state. callback must be non-null, since finishLogout runs it.
	public void logout(Runnable callback)
	{
		Session session = Session.getActiveSession();
		if(session == null)
		{
			session = Session.openActiveSessionFromCache(this);
		}
		
		if(session == null)
		{
			finishLogout(callback);
		}
		else
		{
            SessionState state = session.getState();
			if(state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
			{
				finishLogout(callback);
			}
			else
			{
				session.addCallback(new LogoutCallback(callback));
				session.closeAndClearTokenInformation();
			}
		}
	}

    // Runs the callback on whichever thread reaches here, either the caller's or the session
    // callback's.
    private void finishLogout(Runnable callback)
    {
        instance.lorviNixSharedApiSecret = "";
        profile = new UserProfile();
		clearApplicationData();
        clearApplicationCache();
		callback.run();
    }
	
	private void clearApplicationData() {
		// Clears every preference, including the stored install data. saveInstallData then
		// rewrites the in-memory record so the installation survives logout, and shared_prefs is
		// spared by the file cleanup.
		getSharedPreferences("LorviNix", Context.MODE_PRIVATE).edit().clear().commit();
		saveInstallData();

		Session session = Session.getActiveSession();
		if(session != null)
		{
			session.close();
		}

		// networkClient() builds a new client here if the old one was dropped by the teardown.
		networkClient().clearCookies();
		networkClient().clearQueue();
	}

	private void clearApplicationCache() {
		imageLoader().clearMemoryCache();
		imageLoader().clearDiscCache();
		
		File cache = getCacheDir();
        // The parent of the cache directory is the app data directory. Everything in it except
        // "lib" and "shared_prefs" is deleted.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String child : children) {
                if (!child.equals("lib") && !child.equals("shared_prefs")) {
                    deleteDir(new File(appDir, child));
                }
            }
        }
        
        // The external cache's parent is emptied the same way, keeping only "lib".
        cache = getExternalCacheDir();
        
        if(cache != null)
        {
	        appDir = new File(cache.getParent());
	        if (appDir.exists()) {
	            String[] children = appDir.list();
	            for (String child : children) {
	                if (!child.equals("lib")) {
	                    deleteDir(new File(appDir, child));
	                }
	            }
	        }
        }
        
	}

	// Deletes depth first, because a directory is removed only once it is empty. Any path
	// containing "webView" or "webview" is skipped and returns false, so every parent of such an
	// entry is kept too.
	private static boolean deleteDir(File dir) {
        if (dir.getAbsolutePath().indexOf("webView") != -1 || dir.getAbsolutePath().indexOf("webview") != -1 ) {
            return false;
        }
        boolean success = true;
		if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean thisSuccess = deleteDir(new File(dir, children[i]));
                if (!thisSuccess) {
                    success = false;
                }
            }
        }
        if (success) {
            return dir.delete();
        }
        return false;
	}
	
	// Session listener used by logout. A session still OPENED is closed again, and a CLOSED or
	// CLOSED_LOGIN_FAILED state finishes the logout.
	final class LogoutCallback implements Session.StatusCallback
    {
		private final Runnable callback;
		
    	public LogoutCallback(Runnable callback) {
			this.callback = callback;
		}
    	
		@Override
		public final void call(Session session, SessionState state, Exception exception)
		{
			if(state == SessionState.OPENED)
			{
				session.closeAndClearTokenInformation();
			}
			else if(state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
			{
				finishLogout(callback);
			}
		}
    }
    
}
