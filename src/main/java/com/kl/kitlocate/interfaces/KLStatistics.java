package com.kl.kitlocate.interfaces;

import android.content.Context;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import unnamed.PrefsStore;
import unnamed.EventTracker;

/**
 *	This class is used to keep track of which user events you like to track
 */

@KitLocateInterface
public class KLStatistics {


	/**
	 * Adds a record to the User Statistics
	 *
	 * This is for tracking user actions within your app with a relative value.
	 * The record is stored on a background thread.
	 *
	 * @param context 	Context from which the method is being called from.
	 * @param key		String which identifies this track.
	 * @param value		String containing extra information on the event being tracked.
	 */
	@KitLocateInterface
	public static void logUserEvent(final Context context, final String key, final String value){
		recordEvent(context, key, value, false);
	}

	/**
	 * Adds a record to the User Statistics
	 *
	 * This is for tracking user actions within your app with a relative value.
	 * The record is stored on a background thread.
	 *
	 * @param context 	Context from which the method is being called from.
	 * @param key		String which identifies this track.
	 * @param value		String containing extra information on the event being tracked.
	 * @param realtime 	Whether the event should be handled right away
	 */
	@KitLocateInterface
	public static void logUserEvent(final Context context, final String key, final String value, final boolean realtime){
		recordEvent(context, key, value, realtime);
	}

	/**
	 * Adds a record to the User Statistics
	 *
	 * This is for tracking user actions within your app with a relative value.
	 * The record is stored on a background thread.
	 *
	 * @param context 	Context from which the method is being called from.
	 * @param key		String which identifies this track.
	 * @param values	String[] containing extra information on the event being tracked.
	 */
	@KitLocateInterface
	public static void logUserEvent(final Context context, final String key, final String[] values){
		recordEvent(context, key, values, false);
	}

	/**
	 * Adds a record to the User Statistics
	 *
	 * This is for tracking user actions within your app with a relative value.
	 * The record is stored on a background thread.
	 *
	 * @param context 	Context from which the method is being called from.
	 * @param key		String which identifies this track.
	 * @param values	String[] containing extra information on the event being tracked.
	 * @param realtime 	Whether the event should be handled right away
	 */
	@KitLocateInterface
	public static void logUserEvent(final Context context, final String key, final String[] values, boolean realtime){
		recordEvent(context, key, values, realtime);
	}

	/**
	 * Every public overload ends up here. The value is typed as Object so one path serves both a
	 * String and a String[]; any other type stores nothing, though the realtime step below still
	 * runs. Each call starts its own thread, so the caller returns at once and two calls made in a
	 * row are not guaranteed to be stored in that order.
	 */
	private static void recordEvent(final Context context, final String key, final Object value, final boolean isRealtime){
		new Thread(new Runnable() {
			@Override
			public final void run() {
				PrefsStore store = new PrefsStore(context);
				if (value instanceof String) {
					String sValue = (String) value;
					// The event is stored with the realtime flag and also added as a record tagged
					// USER_EVENT_RECORD.
					store.storeUserEvent(key, sValue, isRealtime);
					store.addRecord(key, sValue, KLConstants.USER_EVENT_RECORD);
				}
				else if (value instanceof String[]) {
					String[] sValues = (String[]) value;
					store.storeUserEvents(key, sValues, isRealtime);
					store.addRecords(key, sValues, KLConstants.USER_EVENT_RECORD);

				}
				// The tracker runs only after the store calls above, on the same thread, so a
				// realtime run already sees this event.
				if (isRealtime) {
					EventTracker tracker = new EventTracker(context);
					tracker.setSource("UserEvent").execute();
				}
			}
		}).start();
	}


}
