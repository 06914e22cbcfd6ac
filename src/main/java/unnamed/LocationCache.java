package unnamed;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.kl.kitlocate.class_interface.KLLocationValue;

import java.util.ArrayList;

/**
 * The last fixes the providers delivered, newest last, up to a capacity. A fix is "loaded" once a
 * selection has used it.
 */
public class LocationCache {

    private final int capacity;
    private final ArrayList<KLLocationValue> locations = new ArrayList<KLLocationValue>();
    private final ArrayList<KLLocationValue> loaded = new ArrayList<KLLocationValue>();
    private long lastFixTime = 0L;
    private long lastUpdateTime = 0L;
    private long threshold = 0L;

    public LocationCache(int capacity) {
        this.capacity = capacity;
    }

    /**
     * A passive fix, one this library did not ask for, is kept but does not wake a waiting
     * request.
     */
    public synchronized void addLocation(Context context, Location location, boolean passive) {
        if (location == null) {
            return;
        }
        locations.add(new KLLocationValue(context, location));
        while (locations.size() > capacity) {
            loaded.remove(locations.remove(0));
        }
        if (!passive) {
            lastFixTime = location.getTime();
            lastUpdateTime = LocateHelper.now();
        }
    }

    /**
     * Fix and update times count from the last session start.
     */
    public synchronized void startSession() {
        lastFixTime = 0L;
        lastUpdateTime = 0L;
    }

    public synchronized long getLastFixTime() {
        return lastFixTime;
    }

    public synchronized long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * The oldest received time the last collection accepted.
     */
    public synchronized long getThreshold() {
        return threshold;
    }

    /**
     * Milliseconds since the newest fix arrived; Long.MAX_VALUE when there is none.
     */
    public synchronized long getAge() {
        return locations.isEmpty() ? Long.MAX_VALUE : locations.get(locations.size() - 1).getLocationAgeInMilliseconds();
    }

    /**
     * Holds a fix that no selection has used yet.
     */
    public synchronized boolean isValid() {
        for (KLLocationValue location : locations) {
            if (!loaded.contains(location)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCacheValid() {
        return isValid();
    }

    /**
     * First: the fixes received from thresholdTime on, all of them with includeLoaded, else only
     * those not used yet. Second: those of the first list an earlier selection used. With
     * waitForFresh, a list without a fix newer than the last used one is given back empty.
     * excludeInvalid drops values without a fix; fixes past the maximum age are never collected.
     */
    public synchronized Pair<ArrayList<KLLocationValue>, ArrayList<KLLocationValue>> collectLocations(PrefsStore prefs, long now, boolean waitForFresh,
            boolean includeLoaded, long thresholdTime, boolean excludeInvalid) {
        threshold = thresholdTime;
        ArrayList<KLLocationValue> first = new ArrayList<KLLocationValue>();
        ArrayList<KLLocationValue> second = new ArrayList<KLLocationValue>();
        boolean fresh = false;
        for (KLLocationValue location : locations) {
            long received = location.getReceivedTimeInMilliseconds();
            if (received < thresholdTime || received > now || location.isOlderThanMaxAge(prefs)
                    || (excludeInvalid && !location.isLocationFound())) {
                continue;
            }
            boolean used = loaded.contains(location);
            if (includeLoaded || !used) {
                first.add(location);
                if (used) {
                    second.add(location);
                } else {
                    fresh = true;
                }
            }
        }
        if (waitForFresh && !fresh) {
            first.clear();
            second.clear();
        }
        return new Pair<ArrayList<KLLocationValue>, ArrayList<KLLocationValue>>(first, second);
    }

    /**
     * Marks the fixes a selection looked at as used once it found a location.
     */
    public synchronized void loadLocations(ArrayList<KLLocationValue> selected, boolean found) {
        if (found) {
            for (KLLocationValue location : selected) {
                if (!loaded.contains(location)) {
                    loaded.add(location);
                }
            }
        }
    }
}
