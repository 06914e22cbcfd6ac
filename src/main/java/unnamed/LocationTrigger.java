/*
 * Names the four kinds of request that LocationSelector handles. allowsResult returns true for
 * each constant except REQUESTED_LOCATION, which returns false.
 */
package unnamed;

public enum LocationTrigger {
    ACCELEROMETER {
        @Override
        public final boolean allowsResult() {
            return true;
        }
    },
    LOCATION_QUICK {
        @Override
        public final boolean allowsResult() {
            return true;
        }
    },
    LOCATION_INTERVAL {
        @Override
        public final boolean allowsResult() {
            return true;
        }
    },
    REQUESTED_LOCATION {
        @Override
        public final boolean allowsResult() {
            return false;
        }
    };

    //region Methods
    public abstract boolean allowsResult();
    //endregion Methods
}
