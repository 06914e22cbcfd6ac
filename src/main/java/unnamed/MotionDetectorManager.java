/*
 * Singleton that owns at most one MotionThread and the sampling objects it uses. start checks
 * through the settings store whether the accelerometer may be used, then builds a MotionDetector,
 * a MotionSensorDetector and a thread that samples for the configured duration. stop interrupts
 * and drops the thread. Both methods synchronize on the instance, and the running flag turns
 * repeat calls into no-ops.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.services.KLAccelerometerService;
import com.kl.kitlocate.shared.KLConstants;

public class MotionDetectorManager {
    private static final String TAG = MotionDetectorManager.class.getSimpleName() + ": ";
    private static MotionDetectorManager instance = null;
    private MotionThread motionThread;
    private boolean running = false;

    public static synchronized MotionDetectorManager getInstance() {
        if (instance == null) {
            instance = new MotionDetectorManager();
        }

        return instance;
    }

    public synchronized void start(Context context) {
        if (!running) {
            PrefsStore settingsHub = new PrefsStore(context);

            if (!KLAccelerometerService.isAccelerometerAllowed(context, settingsHub)) {
                // This branch runs only while running is false, so stop() returns at once and no
                // thread is created.
                stop();
            } else {
                MotionDetector motionClassifier = new MotionDetector();
                MotionSensorDetector motionListener = new MotionSensorDetector();

                // Becomes the thread's wait time in milliseconds for each sampling period.
                long duration = settingsHub.getLong(KLConstants.motionSamplingDuration);

                motionThread = new MotionThread(settingsHub, motionClassifier, motionListener, duration);
                motionThread.start();

                running = true;
            }
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;

            // MotionThread's interrupt also signals its condition, so a thread waiting mid-period
            // wakes at once.
            motionThread.interrupt();
            motionThread = null;
        }
    }
}
