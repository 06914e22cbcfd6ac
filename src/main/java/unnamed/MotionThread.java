/*
 * Runs repeated sampling periods on its own thread: it starts the sensor listener, waits
 * intervalMs on a condition, stops the listener, and classifies the resulting counts. The
 * classified states are wrapped in an IterationInput and passed to FeatureManager. run holds the
 * lock for its whole loop, releasing it only inside await. The interrupt override sets the flag
 * and then signals the condition, so a period cut short ends without being classified.
 */
package unnamed;

import com.kl.kitlocate.interfaces.KLMotionDetection;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MotionThread extends Thread {
    private final Lock lock;
    private final Condition condition;
    private final String logTag = "MotionThread: ";

    private final MotionDetector classifier;
    private final MotionSensorDetector sensorListener;
    private final PrefsStore settings;
    private long intervalMs;

    public MotionThread(PrefsStore settings, MotionDetector classifier, MotionSensorDetector sensorListener, long intervalMs) {
        this.classifier = classifier;
        this.sensorListener = sensorListener;
        this.settings = settings;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.intervalMs = intervalMs;
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // Blocks until run reaches await, which releases the lock, or until run exits.
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        lock.lock();
        try {
            while (!isInterrupted()) {
                sensorListener.start(settings.getContext());

                boolean waited = false;
                try {
                    // Returns on timeout or signal. An interrupt during the wait makes await throw
                    // instead, so waited stays false.
                    condition.await(intervalMs, TimeUnit.MILLISECONDS);
                    waited = true;
                } catch (InterruptedException e) {
                    // await clears the interrupt flag; restore it so the loop ends
                    interrupt();
                }

                // Always called, so the listener is unregistered even when the period was
                // interrupted.
                MotionSensorDetector.MotionCounts counts = sensorListener.stop();

                // classify only when the wait was not interrupted
                if (waited) {
                    HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> States = classifier.detectMotion(settings.getContext(), settings, counts);

                    IterationInput iterationData = new IterationInput(false, false, null, States);

                    FeatureManager.runFeatureIteration(settings.getContext(), iterationData);
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
