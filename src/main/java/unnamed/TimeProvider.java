package unnamed;

import com.kl.kitlocate.interfaces.KLLocation;

/**
 * The time between two location iterations when no feature asks for less.
 */
public class TimeProvider {

    /**
     * The average response time chosen through KLLocation, in milliseconds. The response times
     * are stored in seconds.
     */
    public static long getWaitingTime(PrefsStore prefs) {
        return TimeUtils.toMillis(KLLocation.ResponseTime.readStoredTime(prefs).readTime(prefs));
    }
}
