package unnamed;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kl.kitlocate.shared.KLConstants;

import java.io.IOException;

/**
 * ===============================================================================================================
 * PUSH TOKEN MANAGEMENT - GCM token lifecycle on the client side
 * ===============================================================================================================
 * This class handles:
 * - Asynchronous token refresh
 * - Token storage with app version invalidation
 * - Token reset
 * - Sender ID management and token regeneration for new senders
 */
public class PushTokenManager
{
    /**
     * Fetches a fresh token for the configured sender id, clears any previously stored token,
     * and stores the new one. Runs when forced, or when a sender id is configured and no valid
     * token is stored. Nothing happens when no GCM router instance is available.
     */
    public static void refreshPushToken(final Context context, final boolean isForce)
    {
        // Without force, a refresh happens only when a sender id is set and no token valid for the
        // current app version is stored.
        if (isForce || (getSenderId(context) != null && getStoredPushToken(context) == null))
        {
            Thread registerGCM = new Thread(new Runnable()
            {
                public void run()
                {
                    // Without a router instance, the thread ends and leaves the stored token
                    // untouched.
                    GoogleCloudMessaging instance = GoogleCloudMessaging.getInstance(context);
                    if (instance != null)
                    {
                        try
                        {
                            String senderId = getSenderId(context);
                            // On IOException nothing below runs, so the previously stored token
                            // stays in place.
                            String t = instance.register(senderId);
                            // Clearing first makes storePushToken see no old token. With force
                            // set, the new token is stored and logged even if it equals the old
                            // one.
                            clearPushToken(context);
                            storePushToken(context, t, true);
                        } catch (IOException e)
                        {
                            AppLogger.logMessage("Push token registration failed: " + e.getMessage(), true);
                        }
                    }
                }
            });
            registerGCM.start();
        }
    }

    public static String getSenderId(Context context)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        return preferenceStore.getString(KLConstants.settingPushSenderId);
    }

    /**
     * Reads the stored push token, but only returns it if the stored app version matches the
     * current one — a token obtained under another app version is treated as invalid, hence
     * null in that case.
     */
    public static String getStoredPushToken(Context context)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        // A token stored under another app version is reported as null. For example, a token
        // stamped with version 41 is ignored once the app reports 42, which lets refreshPushToken
        // fetch a new one.
        String strTemp = preferenceStore.getString(KLConstants.settingPushToken);

        // NOT ALLOW OLD VERSION OR APP TOKEN
        return (strTemp != null && preferenceStore.getInt(KLConstants.settingPriorityLevel) == LocateHelper.getAppVersionCode(context)) ? strTemp : null;
    }

    /**
     * Stores a new sender id and triggers a forced token refresh, but only if the sender id
     * changed or no valid token is stored yet.
     */
    public static void setSenderId(Context context, String senderID)
    {
        PrefsStore preferenceStore = new PrefsStore(context);

        // TO AVOID NEW SENDER ID BEING SAME AS OLD ID AND PUSH TOKEN ALSO EXISTS
        boolean isChanged = true;
        String oldSenderID = preferenceStore.getString(KLConstants.settingPushSenderId);
        // The comparison ignores case, so "ABC" and "abc" count as the same sender. A null
        // senderID always counts as changed.
        if (oldSenderID != null && oldSenderID.equalsIgnoreCase(senderID) && getStoredPushToken(context) != null)
        {
            isChanged = false;
        }

        if (isChanged)
        {
            preferenceStore.addEventValue("GOOGLE_SENDER_ID", senderID, KLConstants.logPushRegistration);
            preferenceStore.putString(KLConstants.settingPushSenderId, senderID);

            refreshPushToken(context, true);
        }
    }

    /**
     * Clears the stored app-version stamp and the stored token itself.
     */
    public static void clearPushToken(Context context)
    {
        PrefsStore preferenceStore = new PrefsStore(context);

        preferenceStore.remove(KLConstants.settingPriorityLevel);
        preferenceStore.remove(KLConstants.settingPushToken);
    }

    /**
     * Stamps the current app version (so the token is later recognized as valid) and, when
     * forced, when no token was stored or when the token changed, logs the token, stores it
     * and sends a tracker event.
     */
    public static void storePushToken(Context context, String newToken, boolean isForce)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        String oldToken = preferenceStore.getString(KLConstants.settingPushToken);
        // The version stamp is written on every call, even when the token itself is not stored.
        preferenceStore.putInt(KLConstants.settingPriorityLevel, LocateHelper.getAppVersionCode(context));
        if(newToken == null)
        {
            // A null token is stored as an empty string, which getStoredPushToken then returns as
            // a present token.
            newToken = "";
        }

        // When not forced, the token is stored only if there was no old token or it differs
        // ignoring case. For example, old "abc" and new "ABC" stores nothing.
        boolean isChanged = ((!isForce && oldToken == null) || (oldToken != null && !oldToken.equalsIgnoreCase(newToken)));
        if(isForce || isChanged)
        {
            preferenceStore.addEventValue("PUSH_TOKEN", newToken, KLConstants.logPushRegistration);
            preferenceStore.putString(KLConstants.settingPushToken, newToken);

            new EventTracker(context).setTrigger("PushToken").send();
        }
    }

}
