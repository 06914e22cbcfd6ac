package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Groups the listener interfaces used to report state changes and action results.
 */
public interface Callbacks {

    /**
     * The StateListener interface is a general notification interface used to get notified about state changes.
     */
    public interface StateListener {
        /**
         * Provides a new state.
         *
         * @param state the new state.
         */

        void onStateChanged(Bundle state);

        /**
         * Variant for changes reported without a state bundle.
         */
        void onStateChanged();

    }

    /**
     * The ResultListener interface is a general action result notification.
     */
    public interface ResultListener {
        /**
         * Provides an action result.
         *
         * @param result the action result.
         */

        void onResult(ConnectionResult result);
    }
}
