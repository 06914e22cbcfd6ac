package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLMotionDetection;

import java.util.HashMap;

/**
 * Holds the master/slave dispatcher of this process and the engine that starts an election.
 */
public class MasterSlaveReceiver {

    private static MasterSlaveReceiver instance = null;

    private final LocationService dispatcher = new LocationService();
    private final Engine engine = new Engine();

    public static synchronized MasterSlaveReceiver getInstance() {
        if (instance == null) {
            instance = new MasterSlaveReceiver();
        }
        return instance;
    }

    public LocationService getDispatcher() {
        return dispatcher;
    }

    public Engine getEngine() {
        return engine;
    }

    public class Engine {

        /**
         * Starts a forced election on behalf of the given package, as a rescue when its master is
         * gone.
         */
        public void launch(Context context, PrefsStore prefs, ExtraParameters parameters) {
            ExtraProcess process = new ExtraProcess(parameters.getId2(), LocationRequestHandler.RequestKind.NOT_MABSUT_OR_RESCUE.getValue(), true,
                    new IterationInput(false, false, new KLLocationValue(context),
                            new HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState>()));
            dispatcher.startRequest(prefs, process);
        }
    }
}
