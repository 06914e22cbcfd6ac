package com.kl.kitlocate.interfaces;

import android.content.Context;

import com.kl.kitlocate.KitLocateInterface;
import com.kl.kitlocate.shared.KLConstants;

import unnamed.PrefsStore;
import unnamed.CallbackNotifier;
import unnamed.PushTokenManager;
import unnamed.LocateHelper;
import unnamed.KitLocateInitializer;

/**
 * KitLocate class is basically about KitLocate initialization.
 * And initialization is very important for all features in kitlocate
 */

@KitLocateInterface
public class KitLocate {

	/**
	 * Inits the KitLocate SDK
	 *
	 * This is the entry point for the SDK, as such it needs to be called first on any section of the SDK.
	 * The package name of the application is used.
	 *
	 * @param context Calling context
	 * @param apiKey The API Key of the app
	 */
	@KitLocateInterface
	public static void initKitLocate(final Context context, final String apiKey) {

		// The package name comes from the application context, not from the passed context.
		String pckg = context.getApplicationContext().getPackageName();

		// This overload always passes true for autoScan.
		KitLocateInitializer.initKitLocateAsync(context, pckg, apiKey, true);
	}


	/**
	 * Inits the KitLocate SDK
	 *
	 * This is the entry point for the SDK, as such it needs to be called first on any section of the SDK.
	 *
	 * @param context 		Calling context
	 * @param apiKey 		The API Key of the app
	 * @param packageName 	The package name to be used instead of the application's one
	 */
	@KitLocateInterface
	public static void initKitLocate(final Context context, final String apiKey, final String packageName) {
		KitLocateInitializer.initKitLocateAsync(context, packageName, apiKey, true);
	}

	/**
	 * Same as the four-argument overload, with autoScan set to true.
	 */
	@KitLocateInterface
	public static void initKitLocate(final Context context, final String apiKey, final Class<?> klActivity) {
		initKitLocate(context, apiKey, klActivity, true);
	}

	/**
	 * Inits the KitLocate SDK
	 *
	 * This is the entry point for the SDK, as such it needs to be called first on any section of the SDK.
	 * The package name of the application is used.
	 *
	 * @param context 	Calling context
	 * @param apiKey 	The API Key of the app
	 * @param klActivity 	the class that should be notified of events.
	 * @param autoScan 	the flag handed to the initialization
	 */
	@KitLocateInterface
	public static void initKitLocate(final Context context, final String apiKey, final Class<?> klActivity, final boolean autoScan) {

		// The callback class is checked before initialization starts.
		CallbackNotifier.verifyCallbackClass(context, klActivity);

		final String pckg = context.getApplicationContext().getPackageName();

		KitLocateInitializer.initKitLocateAsync(context, pckg, apiKey, autoScan);

	}


	/**
	 * Get the unique KitLocate ID that was generated for this user.
	 * This can be used in communication with your server
	 *
	 * @param context 	Calling context
	 *
	 * @return the unique key in String format.
	 */
	@KitLocateInterface
	public static String getUniqueKitLocateID(Context context){
		return LocateHelper.getStoredUser(context);
	}

	/**
	 *
	 * Gets the configured Unique User ID
	 *
	 * @param context the calling activity
	 *
	 * @return uniqueUserID, or null if it still has its default value
	 */
	@KitLocateInterface
	public static String getUniqueUserID(Context context){
		PrefsStore store = new PrefsStore(context);

		String uniqueID = store.getString(KLConstants.settingBackupUrl);

		// The match is case-insensitive. A stored value equal to the default is returned as null,
		// so a caller cannot tell "never set" from "set to the default".
		if (uniqueID != null && uniqueID.equalsIgnoreCase(KLConstants.settingBackupUrl.getValue())) {
			uniqueID = null;
		}
		return uniqueID;
	}




	/**
	 * Sets the Uuid recognizable by the backend.
	 *
	 * This can be used by the backend to identify this user
	 * If preference is to have an anonymous ID, then no need to call this method
	 *
	 * @param context 	Calling context
	 * @param userID 	The Uuid that should identify an end-user in clients environment
	 */
	@KitLocateInterface
	public static void setUniqueUserID(final Context context, final String userID) {
		// The ID is stored on a new thread. A getUniqueUserID call made right after this one may
		// still return the old value.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				LocateHelper.storeUniqueId(context, userID, false);
			}
		}).start();
	}


	/**
	 * Shuts down the KitLocate SDK on a background thread
	 *
	 * @param context 	Calling context
	 */
	@KitLocateInterface
	public static void shutKitLocate(final Context context) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// The shutdown runs off the caller's thread, so the SDK may still be active when
				// shutKitLocate returns.
				KitLocateInitializer.shutKitLocate(context, false);
			}
		}).start();
	}

	/**
	 *
	 * Registers for remote push with the given sender ID
	 *
	 * @param context	Calling context
	 * @param senderID	The sender ID to register with
	 */
	@KitLocateInterface
	public static void registerForRemotePush(final Context context, final String senderID) {
		// Unlike the setters above, this runs on the caller's thread.
		PushTokenManager.setSenderId(context, senderID);
	}


}
