/*
 * Stand-in for the Facebook Android SDK 3.x Session, which no registry serves as a jar. Facebook
 * sign-in is a sign-in service that is not rebuilt here: this plain stand-in signs in at once when
 * asked, issuing an access token that it keeps in its own preferences (the SDK's token cache), and
 * grants the permissions asked for. State changes reach the callbacks on the main looper, as the
 * SDK delivers them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** Callbacks of resumed UiLifecycleHelpers: they hear whichever session is active. */
    static final Set<StatusCallback> activeSessionCallbacks = new CopyOnWriteArraySet<StatusCallback>();

    /** The application those helpers belong to: a new one is a new process, where earlier helpers are gone. */
    static Context callbacksApplication;

    private static volatile Session activeSession;

    private final SharedPreferences cache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private volatile SessionState state;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();

    private Session(Context context) {
        cache = context.getSharedPreferences("com.facebook.stand-in", Context.MODE_PRIVATE);
        accessToken = cache.getString("token", null);
        permissions.addAll(Arrays.asList(cache.getString("permissions", "public_profile").split(",")));
        state = accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a new active session; without a cached token it signs in only when login UI is allowed. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Builder(activity).build();
        if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        session.open();
        return session;
    }

    /** As above, for a fragment that the SDK's login screen answers. */
    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(fragment.getActivity(), allowLoginUI, callback);
    }

    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Builder(context).build();
        if (session.state != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        session.open();
        return session;
    }

    private void open() {
        state = SessionState.OPENING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != SessionState.OPENING) {
                    return;
                }
                if (accessToken == null) {
                    accessToken = "fb-" + UUID.randomUUID();
                    cache.edit().putString("token", accessToken).commit();
                }
                changeState(SessionState.OPENED);
            }
        });
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void refreshPermissions() {
        if (isOpened()) {
            changeState(SessionState.OPENED_TOKEN_UPDATED);
        }
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request.permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request.permissions);
    }

    private void grant(List<String> asked) {
        for (String permission : asked) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        cache.edit().putString("permissions", android.text.TextUtils.join(",", permissions)).commit();
        refreshPermissions();
    }

    public void close() {
        if (state != SessionState.CLOSED) {
            changeState(SessionState.CLOSED);
        }
    }

    public void closeAndClearTokenInformation() {
        cache.edit().clear().commit();
        accessToken = null;
        close();
    }

    private void changeState(final SessionState newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, newState, null);
                }
                if (activeSession == Session.this) {
                    for (StatusCallback callback : activeSessionCallbacks) {
                        callback.call(Session.this, newState, null);
                    }
                }
            }
        });
    }
}
