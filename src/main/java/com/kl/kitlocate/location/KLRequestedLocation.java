package com.kl.kitlocate.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLLocation;
import com.kl.kitlocate.location.interfaces.KLLocationFoundInterface;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import unnamed.PrefsStore;
import unnamed.TriStateOption;
import unnamed.LocationListenerHelper;
import unnamed.LocationRelay;
import unnamed.ResultFactory;
import unnamed.LocationController;
import unnamed.LocationResult;
import unnamed.LocationTrigger;
import unnamed.LocationCallback;
import unnamed.CallbackNotifier;
import unnamed.LocateHelper;
import unnamed.LocationSession;
import unnamed.LocationProviderState;
import unnamed.DeviceIdProvider;

/**
 * A configurable location search. SINGLE instances are created fresh on each request and are kept
 * in singleRequests while they run. ONGOING uses one shared instance. The setters return this for
 * chaining. Provider, interval and distance settings are read only when the worker registers, so
 * changing them after start has no effect on the current run.
 */
@KitLocateInterface
public class KLRequestedLocation {

	/**
	 * @hide
	 */
	@KitLocateInterface
	public boolean isRunning() {
		// runCount goes up when a worker starts and down on stop and on worker exit. It is clamped
		// at 0.
		return runCount > 0;
	}

	/**
	 * Sets use of GPS when obtaining location.
	 *
	 * @param setGPS Set to enable GPS
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setLocationProviderGPS(boolean setGPS) {
		// An explicit call overrides the default. The constructor's (true, true) defers to the
		// stored GpsUse preference instead.
		return setGpsConfig(setGPS, false);
	}

	/**
	 * The number of milliseconds to wait between location updates
	 * Default is 10000 milliseconds
	 *
	 * @param time the number of milliseconds to be used in requesting location updates
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setTimeBarrier(long time) {
		timeBarrier = time;
		return this;
	}

	/**
	 * The number of milliseconds that must pass since the last location before a suitable location is reported again.
	 * The default is 0 milliseconds
	 *
	 * @param time the number of milliseconds to be used
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setMinimumTimeInMilliseconds(long time) {
		// Checked only on the early "suitable" path in onLocation. The worker resets the reference
		// time at start and after every delivery.
		minimumTimeInMilliseconds = time;
		return this;
	}

	/**
	 * The number of distance in meters to be changed before sending notifications.
	 * The default value is 5 meters.
	 *
	 * @param distance Distance changed by meter
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setDistanceBarrier(float distance) {
		distanceBarrier = distance;
		return this;
	}

	/**
	 * Sets whether should use WIFI when obtaining locations.
	 *
	 * @param setOpenWIFI Set to enable WIFI
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setOpenWIFI(boolean setOpenWIFI) {
		return setWifiConfig(setOpenWIFI, false);
	}

	/**
	 * The number of milliseconds to wait after registration to location receivers for a prolonged search for the
	 * best location, with the default being 6000 milliseconds (6 seconds), with a minimum of
	 * 500 milliseconds.
	 *
	 * @param millis Time in milliseconds
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setTimeOutInMilliseconds(long millis) {

		// Values below 500 are raised to 500 (200 becomes 500). This is how long each worker round
		// waits before it forces a query.
		if (millis < 500) {
			millis = 500;
		}
		timeOutInMilliseconds = millis;
		return this;
	}

	/**
	 * The level of accuracy that is being sought.
	 *
	 * The lower the value the better, but the less likely to be succeeded, and vice-versa.
	 * The default is 100 meters, with a minimum acceptable value of 3.
	 *
	 * @param accuracyDestination Level of accuracy
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setAccuracyDestinationInMeters(float accuracyDestination) {

		// Values below 3 are raised to 3 (1.5 becomes 3).
		if (accuracyDestination < 3) {
			accuracyDestination = 3;
		}

		accuracyDestinationInMeters = accuracyDestination;
		return this;
	}

	/**
	 * Sets whether should use network provider when obtaining locations. Default is yes.
	 *
	 * @param setNetwork Set to enable network provider
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setLocationProviderNetwork(boolean setNetwork) {
		this.networkProvider = setNetwork;
		return this;
	}

	/**
	 * Returns if the Location Provider for Passive is enabled
	 *
	 * @return passiveProvider
	 */
	private boolean isPassiveProvider() {
		return passiveProvider;
	}

	/**
	 * Sets whether should use passive provider when obtaining locations. Default is yes.
	 *
	 * @param setPassive Set to enable passive provider
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setLocationProviderPassive(boolean setPassive) {
		this.passiveProvider = setPassive;
		return this;
	}

	/**
	 * Sets whether the callback will happen immediately after a new location is found, or
	 * will callback occur after a search for the best relative location within time constraints.
	 *
	 * @param callbackWhenSuitable Set whether the callback will happen immediately
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setToCallbackWhenSuitableLocationFound(boolean callbackWhenSuitable) {
		this.callbackWhenSuitable = callbackWhenSuitable;
		return this;
	}

	/**
	 * Sets whether the instance should alert the callback, or whether it should be ignored for the
	 * running instance.
	 *
	 * @param triggerCallbacks True to allow callbacks to trigger, false to disable them
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setToTriggerCallbacks(boolean triggerCallbacks) {
		this.triggerCallbacks = triggerCallbacks;
		return this;
	}

	/**
	 * Sets whether the class instance should be ended automatically when the application is put
	 * to the background, or it should continue until finishing the instance search.
	 * The default is true for the ongoing instance and false for single instances.
	 *
	 * @param stopOnForeground True to stop all instances when the app is paused, false to disable
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setStopOnForeground(boolean stopOnForeground) {
		this.stopOnForeground = stopOnForeground;
		return this;
	}

	/**
	 * Stops all of the instances that were previously set to be tracked with "setStopOnForeground()",
	 * this includes the ongoing instance and the "getNewSingleLocation" instances.
	 */
	public static synchronized void stopRunningLocations() {
		if (ongoingInstance != null && ongoingInstance.isStopOnForeground()) {
			ongoingInstance.stop();
		}

		// Removal from singleRequests happens on the worker thread through removeSingleRequest.
		// That method needs this same class lock, so the list does not change during this loop.
		for (KLRequestedLocation instance : singleRequests) {
			if (instance.isStopOnForeground()) {
				instance.stop();
			}
		}
	}

	private static synchronized void addSingleRequest(KLRequestedLocation instance) {
		singleRequests.add(instance);
	}

	private static synchronized void removeSingleRequest(KLRequestedLocation instance) {
		singleRequests.remove(instance);

		// A single request that ends without delivering still notifies its callback, so the caller
		// learns it finished, unless callbacks are disabled.
		if (!instance.isLocationDelivered() && instance.isTriggerCallbacks()) {
			CallbackNotifier.notifySingleLocation(instance.getContext(), instance.getCallback());
		}
	}

	//inner class Location Worker, performs the location calculation
	class LocationWorker extends Thread {

		/**
		 * Starts with no permits. queryLocation releases one after a delivery, which ends the
		 * worker's timed wait early.
		 */
		Semaphore wakeSignal;

		private LocationWorker() {
			super();
			wakeSignal = new Semaphore(0);
		}

		@Override
		public void run() {

			// If the worker is interrupted before it runs, nothing is registered, but stopIfIdle
			// below still runs.
			if (!interrupted()){

				LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
				// The minimum-time barrier counts from the start of the search. This is also the
				// reference time passed to getLocation.
				lastLocationTime = LocateHelper.now();

				LocationRelay locationRelay = new LocationRelay(getContext(), new LocationCallback() {
					@Override
					@KitLocateInterface
					public void onLocation(Location location) {
						// Early delivery needs all three: callbackWhenSuitable set, the barrier
						// passed, and an accuracy at or below the target. Otherwise fixes only
						// feed the relay until the timeout.
						if (isCallbackWhenSuitable() &&
								isBarrierTimeExceeded() &&
								location.hasAccuracy() &&
								location.getAccuracy() <= getAccuracyDestinationInMeters()) {

							queryLocation(false);
						}
					}
				});

				PrefsStore store = new PrefsStore(getContext());
				boolean canFine = LocateHelper.checkPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION", KLConstants.permFineLocationState, "ACCESS_FINE_LOCATION");
				boolean canCoarse = LocateHelper.checkPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION", KLConstants.permCoarseLocationState, "ACCESS_COARSE_LOCATION");

				boolean useFine = getGpsConfig().isDefault()
						? KLLocation.GpsUse.load(store).shouldUseGps(getContext())
						: getGpsConfig().getBooleanValue();


				boolean usingNetwork = false;
				boolean usingGPS = false;

				// Cleared so each run can deliver again.
				locationDelivered = false;
				// Register the providers that are available and allowed
				if (LocationProviderState.isNetworkProviderEnabled(context) && canCoarse && isNetworkProvider()) {
					// Paired with the release below using the same 5000L value.
					DeviceIdProvider.getInstance().request(getContext(), 5000L, getWifiConfig().getBooleanValue(), getWifiConfig().isDefault(), "KLNewSingleLocation");
					// Updates arrive on the main looper, so onLocation runs on the main thread,
					// not on this worker.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getTimeBarrier(), getDistanceBarrier(), locationRelay, Looper.getMainLooper());
					usingNetwork = true;
				}

				LocationSession session = new LocationSession();

				// The passive provider needs fine permission here. It does not count as an active
				// provider in the check below.
				if (canFine && isPassiveProvider()) {
					locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, getTimeBarrier(), getDistanceBarrier(), locationRelay, Looper.getMainLooper());
				}

				if (LocationProviderState.isGpsProviderEnabled(getContext()) && canFine && useFine) {
					store.addRecord("FORCE_GPS", "KLRequstedLocation", KLConstants.FORCE_GPS_EVENT);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getTimeBarrier(), getDistanceBarrier(), locationRelay, Looper.getMainLooper());

					usingGPS = true;
				}

				LocationListenerHelper listenerHelper = null;
				if (isWifiScanEnabled() && LocateHelper.checkGooglePlayServices(getContext())) {
					// The helper starts only when ALLOW_LISTENER_HELPER is set and either neither
					// network nor GPS is registered or the cached location is not valid.
					boolean startWifiScan = store.getBoolean(KLConstants.USE_LOCATION_HELPER)
							?
							!(usingNetwork || usingGPS) || !LocationController.getInstance().getCache().isValid()
							: false;

					if (startWifiScan) {
						listenerHelper = new LocationListenerHelper(getContext(), useFine, locationRelay);
					}
				}

				session.start(getContext(), true);

				while (isRunning() && !isInterrupted()) {
					try {
						// A timeout forces a query that accepts any found location, whatever its
						// accuracy.
						if (!wakeSignal.tryAcquire(1, getTimeOutInMilliseconds(), TimeUnit.MILLISECONDS)) {
							queryLocation(true);
						}

						// SINGLE leaves after one round. ONGOING clears the delivered flag and
						// drains extra permits, so a stale release cannot cut the next wait short.
						if (requestMode.isOngoing()) {

							try {
								lock.acquire();
							} catch (InterruptedException e) {
								// interrupted while waiting, so the lock is not held
								break;
							}

							if (locationWorker != null) {
								locationDelivered = false;
								locationWorker.wakeSignal.drainPermits();
							}

							lock.release();
						}
						else
							break;
					} catch (InterruptedException e) {
						// interrupted, so the search ends
						break;
					}
				}

				if (locationManager != null) {
					// Removes every provider registered with this relay in one call.
					locationManager.removeUpdates(locationRelay);
				}

				if (listenerHelper != null)
					listenerHelper.stop();

				DeviceIdProvider.getInstance().release(getContext(), 5000L);
			}
			// Runs on every worker exit, so the run count and the mode's onStop follow the end of the
			// thread, unless a restart has already replaced this worker.
			stopIfIdle();
		}

	}

	/**
	 * Shared across instances and changed only under the class monitor.
	 */
	private static ArrayList<KLRequestedLocation> singleRequests = new ArrayList<KLRequestedLocation>();

	private static KLRequestedLocation ongoingInstance = null;

	/**
	 * Creates an instance of NewSingleLocation
	 *
	 * @param context Context
	 *
	 * @return a new location instance
	 */
	@KitLocateInterface
	public static KLRequestedLocation getNewSingleLocation(Context context) {
		return new KLRequestedLocation(context, RequestMode.SINGLE);
	}

	/**
	 * Gets the current running, or new instance of KLRequestLocation that will search and callback
	 * until it is stopped.
	 *
	 * NOTE: By default the instance stops when the application goes to the background.
	 * To change this behavior call function "setStopOnForeground(boolean)" before starting the search.
	 *
	 * @param context Calling Activity's context, to be used in callbacks
	 *
	 * @return ongoingInstance
	 */
	@KitLocateInterface
	public static synchronized KLRequestedLocation getOnGoingLocation(Context context) {

		// There is one ongoing instance. Later calls only replace its context; all other settings
		// persist.
		if (ongoingInstance == null) {
			ongoingInstance = new KLRequestedLocation(context, RequestMode.ONGOING);
		}
		else {
			ongoingInstance.setContext(context);
		}

		return ongoingInstance;
	}

	/**
	 * Use this to stop every single location instance, except the ongoing (which needs to be stopped manually)
	 *
	 * @return a boolean value, used if have been any instances stopped
	 */
	@KitLocateInterface
	public static synchronized boolean stopAllSingleLocation() {

		// Returns true whenever at least one single request was in the list.
		boolean overallResult = false;

		for (KLRequestedLocation instance : singleRequests) {
			instance.stop();
			overallResult |= true;
		}

		return overallResult;
	}


	/**
	 * A single-permit semaphore. It guards locationWorker and locationDelivered across the caller,
	 * worker and main-looper threads.
	 */
	private Semaphore lock = new Semaphore(1);
	private LocationWorker locationWorker = null;
	private KLLocationFoundInterface callback;
	private Context context;
	private int runCount;

	private RequestMode requestMode;

	private TriStateOption gpsConfig;
	private long timeBarrier;
	private float distanceBarrier;

	private TriStateOption wifiConfig;
	private long timeOutInMilliseconds;
	private float accuracyDestinationInMeters;

	private boolean networkProvider;
	private boolean passiveProvider;
	private boolean callbackWhenSuitable;
	private boolean wifiScanEnabled;

	private long lastLocationTime;
	private long minimumTimeInMilliseconds;

	private boolean locationDelivered;
	private boolean triggerCallbacks;

	private boolean stopOnForeground;

	private static final String TAG = KLRequestedLocation.class.getSimpleName() + ": ";

	private KLRequestedLocation(Context context, RequestMode mode) {

		// the start mode
		requestMode = mode;

		// SINGLE keeps running in the background and calls back as soon as a fix is suitable.
		// ONGOING stops in the background and waits for the timeout.
		switch (mode) {
			case SINGLE:
				setStopOnForeground(false);
				setToCallbackWhenSuitableLocationFound(true);
				break;

			case ONGOING:
				setStopOnForeground(true);
				setToCallbackWhenSuitableLocationFound(false);
				break;
		}

		// default behavior
		setWifiScanEnabled(true);
		setLocationProviderPassive(true);
		setLocationProviderNetwork(true);

		// set callback to null
		setObjectCallBack(null);
		// set context
		setContext(context);
		// set runcount to 0
		resetRunCount();

		// setup configs
		setGpsConfig(true, true);
		// WiFi defaults to off but is marked as default, and that flag is passed on to
		// DeviceIdProvider.
		setWifiConfig(false, true);
		setTimeBarrier(10000);
		setDistanceBarrier(5);

		setTimeOutInMilliseconds(6000);
		setAccuracyDestinationInMeters(100);

		// default determine outcome
		setToTriggerCallbacks(true);

		// initial delay defaults to none, allowing any first hit
		setMinimumTimeInMilliseconds(0);
	}


	/**
	 * Starts the location search
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public synchronized KLRequestedLocation start() {
		return start(false);
	}

	/**
	 * Starts the location search, if it is not running yet
	 *
	 * @param interruptRunning Choose to interrupt the existing/running instance, if set to true
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public synchronized KLRequestedLocation start(boolean interruptRunning) {
		startWorker(interruptRunning);

		return this;
	}

	/**
	 * Stops the current request, locked to ensure only see correct execution order
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public synchronized KLRequestedLocation stop() {
		// The count is lowered before the interrupt, so the worker loop and queryLocation see the
		// request as stopped. On exit the worker lowers it again, and the clamp keeps it at 0.
		adjustRunCount(false);
		stopLocked();

		return this;
	}

	private void stopIfIdle() {
		boolean idle;
		synchronized (this) {
			lock.acquireUninterruptibly();
			boolean current = locationWorker == Thread.currentThread();
			if (current) {
				locationWorker = null;
			}
			lock.release();

			// A worker replaced by a restart leaves the count and onStop to the new one.
			if (!current) {
				return;
			}
			adjustRunCount(false);
			idle = !isRunning();
		}
		// onStop runs only once the count reaches 0, outside the instance monitor.
		if (idle) {
			requestMode.onStop(this);
		}
	}

	private void stopLocked() {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			// do nothing
		}

		interruptWorker();

		lock.release();
	}

	private void interruptWorker() {
		if (locationWorker != null) {
			locationWorker.interrupt();
		}
	}

	private boolean startWorker(boolean restart) {

		boolean started = true;

		try {
			lock.acquire();
		} catch (InterruptedException e) {
			// do nothing
		}

		if (restart && locationWorker != null) {
			interruptWorker();
			// The replaced worker leaves its count and onStop to the new one.
			adjustRunCount(false);
			locationWorker = null;
		}

		// Nothing new starts while a worker is held; started is false in that case.
		if (locationWorker == null) {
			locationWorker = new LocationWorker();
			locationWorker.start();

			adjustRunCount(true);

			// For SINGLE this adds the instance to singleRequests.
			requestMode.onStart(this);
		}
		else {
			started = false;
		}

		lock.release();

		return started;
	}

	private boolean isBarrierTimeExceeded() {
		// The check is strict, so with the default 0 any elapsed time above 0 passes. With a
		// minimum of 2000, a last time of 10000 and now 13000, the difference is 3000 and passes.
		return Math.abs(LocateHelper.now() - lastLocationTime) > getMinimumTimeInMilliseconds();
	}

	/**
	 * force comes from the timeout and accepts any found location. Otherwise the fix needs
	 * callbackWhenSuitable and an accuracy strictly below the target.
	 */
	private void queryLocation(final boolean force) {
		// only do calculations if running is set!
		if (isRunning() && !isLocationDelivered() && (force || isCallbackWhenSuitable())) {

			KLLocationValue loc = LocationController.getInstance().getLocation(context, true, lastLocationTime, true, new ResultFactory() {

				// use the result factory interface to provide our outcome checking to them
				@Override
				public LocationResult create(Context ctx, KLLocationValue location) {
					return KLLocationValue.isLocationFound(location) && (force ||
							isCallbackWhenSuitable() &&
									location.getAccuracyInMeters(ctx, false) < getAccuracyDestinationInMeters())
							? new LocationResult(true, location)
							: new LocationResult(false, null);
				}

			}, LocationTrigger.REQUESTED_LOCATION);

			// need to lock to ensure we are not deleted while working!
			if (loc != null) {
				try {
					lock.acquire();
				} catch (InterruptedException e) {
					// nothing to do here :)
				}

				// Checked under the lock so the delivered flag, the wake release and the new
				// reference time change together.
				if (locationWorker != null) {
					if (isTriggerCallbacks()) {
						// The callback fires only if triggerCallbacks is set. The delivered flag
						// is set either way, so no second notice is sent on stop.
						requestMode.onLocationFound(this, loc);
					}

					locationDelivered = true;
					locationWorker.wakeSignal.release();
					lastLocationTime = LocateHelper.now();
				}

				lock.release();
			}
		}
	}

	private KLLocationFoundInterface getCallback() {
		return callback;
	}

	private Context getContext() {
		return context;
	}

	private KLRequestedLocation setContext(Context context) {
		this.context = context;
		return this;
	}

	private KLRequestedLocation resetRunCount() {
		runCount = 0;
		return this;
	}

	private KLRequestedLocation adjustRunCount(boolean increase) {
		if (increase) {
			runCount++;
		}
		else {
			runCount--;
		}

		// Stop and worker exit both lower the count. For example, 1 becomes 0, then -1, which is
		// clamped back to 0.
		if (runCount < 0) {
			runCount = 0;
		}
		return this;
	}

	/**
	 * useDefault true defers to the stored preference when the worker reads it.
	 */
	private KLRequestedLocation setGpsConfig(boolean on, boolean useDefault) {
		gpsConfig = TriStateOption.fromFlags(on, useDefault);
		return this;
	}

	private TriStateOption getGpsConfig() {
		return gpsConfig;
	}

	private long getTimeBarrier() {
		return timeBarrier;
	}

	private float getDistanceBarrier() {
		return distanceBarrier;
	}

	private KLRequestedLocation setWifiConfig(boolean on, boolean useDefault) {
		wifiConfig = TriStateOption.fromFlags(on, useDefault);
		return this;
	}

	private TriStateOption getWifiConfig() {
		return wifiConfig;
	}

	private long getTimeOutInMilliseconds() {
		return timeOutInMilliseconds;
	}

	private float getAccuracyDestinationInMeters() {
		return accuracyDestinationInMeters;
	}

	private boolean isNetworkProvider() {
		return networkProvider;
	}

	private boolean isWifiScanEnabled() {
		return wifiScanEnabled;
	}

	private KLRequestedLocation setWifiScanEnabled(boolean wifiScanEnabled) {
		this.wifiScanEnabled = wifiScanEnabled;
		return this;
	}

	private boolean isCallbackWhenSuitable() {
		return callbackWhenSuitable;
	}

	private boolean isTriggerCallbacks() {
		return triggerCallbacks;
	}

	private boolean isLocationDelivered() {
		return locationDelivered;
	}

	private void setLocationDelivered(boolean locationDelivered) {
		this.locationDelivered = locationDelivered;
	}

	private boolean isStopOnForeground() {
		return stopOnForeground;
	}

	private long getMinimumTimeInMilliseconds() {
		return minimumTimeInMilliseconds;
	}


	/**
	 * Set the objectCallback with the new value
	 *
	 * @param objectCallBack set the new objectCallback
	 *
	 * @return this object
	 */
	@KitLocateInterface
	public KLRequestedLocation setObjectCallBack(KLLocationFoundInterface objectCallBack) {
		callback = objectCallBack;
		return this;
	}


	/**
	 * Holds the per-mode behavior: loop or single round, list tracking, and which notifier is
	 * used.
	 */
	enum RequestMode {
		ONGOING {
			@Override
			final boolean isOngoing() {
				return true;
			}

			@Override
			final void onStart(KLRequestedLocation instance) {

			}

			@Override
			final void onStop(KLRequestedLocation instance) {
				// An ongoing search that ends with nothing delivered uses the single-location
				// notifier.
				if (!instance.isLocationDelivered() && instance.isTriggerCallbacks()) {
					CallbackNotifier.notifySingleLocation(instance.getContext(), instance.getCallback());
				}
			}

			@Override
			final void onLocationFound(KLRequestedLocation instance, KLLocationValue location) {
				// Only the context and callback are passed; the found value itself is not
				// forwarded here.
				CallbackNotifier.notifyForegroundLocation(instance.getContext(), instance.getCallback());
			}
		},
		SINGLE {
			@Override
			final boolean isOngoing() {
				return false;
			}

			@Override
			final void onStart(KLRequestedLocation instance) {
				addSingleRequest(instance);
			}

			@Override
			final void onStop(KLRequestedLocation instance) {
				removeSingleRequest(instance);
			}

			@Override
			final void onLocationFound(KLRequestedLocation instance, KLLocationValue location) {
				CallbackNotifier.notifySingleLocation(instance.getContext(), instance.getCallback());
			}

		};

		abstract boolean isOngoing();

		abstract void onStart(KLRequestedLocation instance);

		abstract void onLocationFound(KLRequestedLocation instance, KLLocationValue location);

		abstract void onStop(KLRequestedLocation instance);
	}

}
