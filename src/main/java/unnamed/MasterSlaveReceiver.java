package unnamed;

import android.content.Context;
import android.content.Intent;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLMotionDetection;

import java.util.HashMap;

/**
 * Holds the master/slave dispatcher of this process and the engine that starts an election, and
 * takes in the master/slave broadcast of the apps that bundle the library.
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

    /**
     * The broadcast LocationService.sendAction sends: a request (action 1) starts a round; the
     * acknowledgements (2), proposed states (3) and parameters (4) go to the stores the round
     * waits on. False for any other intent.
     */
    public boolean handleIntent(Context context, Intent intent) {
        if (!"com.kl.kitlocate.broadcast".equals(intent.getAction())) {
            return false;
        }
        Object object = intent.getSerializableExtra("app_object");
        switch (intent.getIntExtra("app_action", 0)) {
            case 1:
                dispatcher.startRequest(new PrefsStore(context), (ExtraProcess) object);
                break;
            case 2:
                dispatcher.addRequest((ExtraAck) object);
                break;
            case 3:
                dispatcher.addSession((MasterSlaveState) object);
                break;
            case 4:
                dispatcher.addListener((ExtraParameters) object);
                break;
        }
        return true;
    }

    public class Engine {

        /**
         * Starts a forced election on behalf of the given package, as a rescue when its master is
         * gone.
         */
        public void launch(Context context, PrefsStore prefs, ExtraParameters parameters) {
            ExtraProcess process = new ExtraProcess(parameters.getId(), LocationRequestHandler.RequestKind.NOT_MABSUT_OR_RESCUE.getValue(), true,
                    new IterationInput(false, false, new KLLocationValue(context),
                            new HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState>()));
            dispatcher.startRequest(prefs, process);
        }
    }
}
