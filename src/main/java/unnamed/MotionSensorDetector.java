/*
 * Listens to the accelerometer between start and stop, turning each reading into its magnitude
 * minus gravity and passing that through three FIR filters (40, 21 and 10 taps) that share one
 * history ring. RMS levels of the filter outputs drive three on/off states: step from the
 * high-pass output, walking from the low-pass and band-pass outputs plus a held high-pass RMS, and
 * biking from the band-pass output. While a state is on, each distinct peak of a delayed copy of
 * its signal is counted. Counts from finished episodes go into base totals, counts from the
 * current episode into pending ones, and stop sums both into MotionCounts. start clears every
 * filter and counter, so each start/stop period is measured from scratch.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.kl.kitlocate.shared.KLConstants;

import java.util.List;

public class MotionSensorDetector implements SensorEventListener {
    private static final String TAG = MotionSensorDetector.class.getSimpleName() + ": ";
    private SensorManager sensorManager;

    // counts of finished periods and of the current period per state
    private int baseUnknown;
    private int pendingUnknown;
    private int basePwalking;
    private int pendingP;
    private int baseCar;
    private int pendingCar;

    private Sensor accelerometer;
    private boolean running = false;
    private boolean stepState = false;
    private boolean walkingState = false;
    private boolean bikingState = false;

    private int stepCount = 0;
    private int walkingCount = 0;
    private int bikingCount = 0;
    private int stepPeaks = 0;

    // FIR filter input history
    private double[] samples = new double[FILTER_TAPS];
    /**
     * Next write slot in samples; the newest sample sits at sampleIndex - 1, which is where
     * convolve starts.
     */
    private int sampleIndex = 0;

    // rms signal
    private RmsWindow rmsLp = new RmsWindow(RMS_WINDOW);
    private RmsWindow rmsBp = new RmsWindow(RMS_WINDOW);
    private RmsWindow rmsHp = new RmsWindow(RMS_WINDOW_HIGH);

    // peak detection and hold
    private static final int PEAK_DETECTION_WINDOW = 10;
    /**
     * Two distinct high-pass peaks make one step.
     */
    private static final double STEP_PEAKS = 2;

    private RingBuffer lpBuffer = new RingBuffer(PEAK_DETECTION_WINDOW);
    private RingBuffer bpBuffer = new RingBuffer(PEAK_DETECTION_WINDOW);
    private RingBuffer hpBuffer = new RingBuffer(PEAK_DETECTION_WINDOW_HIGH);

    private long lastStepPeak = -1;
    private long lastWalkingPeak = -1;
    private long lastBikingPeak = -1;
    private RingBuffer bikingPeakBuffer = new RingBuffer(PEAK_DETECTION_WINDOW_HIGH);

    private DelayLine walkingPeakHold = new DelayLine(PEAK_DETECTION_WINDOW);
    private RingBuffer walkingPeakBuffer = new RingBuffer(PEAK_DETECTION_WINDOW);

    private DelayLine bikingPeakHold = new DelayLine(PEAK_DETECTION_WINDOW);

    /**
     * Delays the high-pass signal by 5 samples; stepDelayBuffer keeps the last 3 delayed values
     * for findPeak.
     */
    private DelayLine stepPeakHold = new DelayLine(5);
    private RingBuffer stepDelayBuffer = new RingBuffer(3);

    // variability of the high-pass filter
    private static final int HIGH_PASS_HOLD = 60;
    private DelayLine biasFilter = new DelayLine(PEAK_DETECTION_WINDOW);
    /**
     * Holds the largest recent high-pass RMS for 60 samples; the result gates both the walking and
     * biking states.
     */
    private HoldFilter high = new HoldFilter(HIGH_PASS_HOLD);

    /**
     * Applied to the newest 40 samples, kernel[0] weighting the newest; its length equals
     * FILTER_TAPS.
     */
    private double[] lowPassKernel = new double[]{-0.000489182807048, -0.000858652010111,
            -0.00113583821754, -0.00106498662267, -0.000358029941802, 0.00116294815188, 0.00338024348745, 0.00573592771904,
            0.00724126323981, 0.00672663269903, 0.00332167463362, -0.00298492586564, -0.0109709108507,
            -0.0182613771714, -0.0219854832897, -0.0198603493183, -0.0112878078472, 0.00205783949989,
            0.0165239993424, 0.0276563694057, 0.0318309886184, 0.0276563694057, 0.0165239993424, 0.00205783949989,
            -0.0112878078472, -0.0198603493183, -0.0219854832897, -0.0182613771714, -0.0109709108507,
            -0.00298492586564, 0.00332167463362, 0.00672663269903, 0.00724126323981, 0.00573592771904,
            0.00338024348745, 0.00116294815188, -0.000358029941802, -0.00106498662267, -0.00113583821754,
            -0.000858652010111
    };

    /**
     * 21 taps, so it reads only the newest 21 of the 40 stored samples.
     */
    private double[] bandPassKernel = new double[]{
            -0.000978365614096, -0.00227167643509, -0.000716059883604, 0.0067604869749,
            0.0144825264796, 0.00664334926724, -0.0219418217014, -0.0439709665794,
            -0.0225756156944, 0.0330479986849, 0.0636619772368, 0.0330479986849, -0.0225756156944,
            -0.0439709665794, -0.0219418217014, 0.00664334926724, 0.0144825264796, 0.0067604869749, -0.000716059883604,
            -0.00227167643509, -0.000978365614096
    };

    /**
     * 10 taps, the newest 10 samples.
     */
    private double[] highPassKernel = new double[]{
            -0.00195673122819, -0.00143211976721, 0.0289650529593,
            -0.0438836434028, -0.0451512313887, 0.127323954474, -0.0451512313887, -0.0438836434028, 0.0289650529593,
            -0.00143211976721
    };

    /**
     * Must be at least the longest kernel (40); otherwise convolve would wrap and reuse samples
     * within one sum.
     */
    private static int FILTER_TAPS = 40;

    private static int RMS_WINDOW = 20;
    private static int RMS_WINDOW_HIGH = 5;

    private static int PEAK_DETECTION_WINDOW_HIGH = 5;

    /**
     * A second start without stop does nothing. If no accelerometer exists, running still becomes
     * true but no samples arrive, so stop later returns all-zero counts.
     */
    public void start(Context context) {
        if (!running) {
            sampleCount = 0;

            for (int i = 0; i < samples.length; i++) {
                samples[i] = 0;
            }

            sampleIndex = 0;

            rmsLp.reset();
            rmsBp.reset();
            rmsHp.reset();

            lpBuffer.reset();
            bpBuffer.reset();
            hpBuffer.reset();

            walkingPeakHold.reset();
            walkingPeakBuffer.reset();

            bikingPeakHold.reset();
            bikingPeakBuffer.reset();

            stepPeakHold.reset();
            stepDelayBuffer.reset();
            biasFilter.reset();
            high.reset();

            lastWalkingPeak = -1;
            lastBikingPeak = -1;
            lastStepPeak = -1;

            stepState = false;
            stepPeaks = 0;
            stepCount = 0;
            pendingP = 0;
            basePwalking = 0;
            walkingState = false;
            walkingCount = 0;
            pendingUnknown = 0;
            baseUnknown = 0;
            bikingState = false;
            bikingCount = 0;
            pendingCar = 0;
            baseCar = 0;

            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> listSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // Takes the first listed accelerometer, or null when the list is empty.
            accelerometer = listSensors.size() == 0 ? null : listSensors.get(0);

            if (accelerometer != null) {
                PrefsStore settingsHub = new PrefsStore(context);
                int samplingRate = settingsHub.getInt(KLConstants.accelerometerSamplingRate);

                // The stored rate is passed as registerListener's delay argument.
                sensorManager.registerListener(this, accelerometer, samplingRate);
            }

            running = true;
        }
    }

    /**
     * Returns null if not started. Pending counts are included, so an episode still active at stop
     * is counted.
     */
    public MotionCounts stop() {
        MotionCounts counts = null;

        if (running) {
            // Stop listening to sensor updates
            if (sensorManager != null && accelerometer != null) {
                sensorManager.unregisterListener(this);
            }

            running = false;

            int unknown = baseUnknown + pendingUnknown;
            int car = baseCar + pendingCar;
            int walking = basePwalking + pendingP;

            counts = new MotionCounts(unknown, walking, car);
        }

        return counts;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        processSample(event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private long sampleCount;

    /**
     * Ignores events with fewer than three values. Every sample runs the full chain: filters, RMS,
     * hold, then the three state updates.
     */
    private void processSample(float[] values) {
        if (values.length < 3) {
            return;
        }

        sampleCount++;

        // reset the sample counter once it gets too large
        if (sampleCount > 0xfffffff0L) {
            sampleCount = 0;
        }

        // magnitude of the accelerometer vector without gravity
        double data = Math.sqrt(((double) values[0]) * values[0] + ((double) values[1]) * values[1] +
                ((double) values[2]) * values[2]) - 9.81;

        samples[sampleIndex++] = data;

        // The write position wraps at 40, so samples holds the newest 40 values as a ring.
        sampleIndex = sampleIndex % samples.length;

        double fc, fv, fh;

        fc = convolve(lowPassKernel);
        fv = convolve(bandPassKernel);
        fh = convolve(highPassKernel);

        lpBuffer.add(fc);
        bpBuffer.add(fv);
        hpBuffer.add(fh);

        double rmsC = rmsLp.push(fc);
        double rmsV = rmsBp.push(fv);
        double rmsH = rmsHp.push(fh);

        // The held value, not the raw RMS, is used as the baseline for walking and as the
        // variability for biking.
        double heldH = high.hold(rmsH);

        updateStepState(fh, rmsH);
        updateWalkingState(fc, rmsC, rmsV, heldH);
        updateBikingState(fv, rmsV, heldH);
    }

    /**
     * Walks backward from the newest sample, wrapping from 0 to the end. Example: when sampleIndex
     * has just wrapped to 0, j starts at -1 and moves to 39, which holds the newest value.
     */
    private double convolve(double[] kernel) {
        double accum = 0;
        int j = sampleIndex - 1;
        double x;

        for (double fir1 : kernel) {
            if (j < 0) {
                j = samples.length - 1;
            }

            x = fir1;
            accum = accum + x * samples[j--];
        }

        return accum;
    }

    /**
     * Scans the whole buffer from newest (count -1) to oldest (-capacity); the strict > keeps the
     * newest of equal maxima. A peak is reported only when the maximum lies strictly inside that
     * span, and it is returned as the absolute sample number sampleCount + p, which stays the same
     * on later calls. This lets callers skip a peak they have already counted. Example with
     * capacity 3: only p = -2 qualifies, giving sampleCount - 2.
     */
    private long findPeak(RingBuffer buffer) {
        int x = buffer.getHead();
        int p = 0;
        boolean foundAny = false;

        int count;
        double biggest = 0;

        for (count = -1; count >= -buffer.getCapacity(); count--) {
            x--;
            x = buffer.wrap(x);

            if (!foundAny || buffer.valueAt(x) > biggest) {
                biggest = buffer.valueAt(x);
                p = count;
                foundAny = true;
            }
        }

        long peak = -1;

        if (p > -buffer.getCapacity() && p < -1)
            peak = sampleCount + p;

        return peak;
    }

    /**
     * While the state is on, pending mirrors the episode's running count. When it ends, that count
     * is moved into base and pending is cleared. Example: an episode that counted 7 peaks adds 7
     * to baseUnknown when it stops.
     */
    private void updateUnknown(boolean stationary, int count) {
        if (!stationary) {
            baseUnknown += count;
            pendingUnknown = 0;
        } else {
            pendingUnknown = count;
        }
    }

    private void updateCar(boolean dynamic, int count) {
        if (!dynamic) {
            baseCar += count;
            pendingCar = 0;
        } else {
            pendingCar = count;
        }
    }

    private void updateWalking(boolean walking, int count) {
        if (!walking) {
            basePwalking += count;
            pendingP = 0;
        } else {
            pendingP = count;
        }
    }

    private void updateStepState(double value, double rms) {
        // The step state is on while the high-pass RMS exceeds 0.4; its step count feeds the
        // walking totals through updateWalking.
        boolean state = rms > 0.4;

        if (state != stepState) {
            stepState = state;

            if (stepState) {
                stepPeaks = 0;
                stepCount = 0;
            }

            updateWalking(stepState, stepCount);
        }

        // The delay and buffer advance on every sample, even while off, so they are already filled
        // when the state turns on.
        double x = stepPeakHold.shift(value);

        stepDelayBuffer.add(x);

        if (stepState) {
            long peak = findPeak(stepDelayBuffer);

            if (peak >= 0 && peak != lastStepPeak) {
                lastStepPeak = peak;
                stepPeaks++;

                if (stepPeaks >= STEP_PEAKS) {
                    stepPeaks = 0;
                    stepCount++;

                    updateWalking(stepState, stepCount);
                }
            }
        }
    }

    private void updateBikingState(double value, double rms, double variability) {
        // On when held variability is below 0.7 and band-pass RMS above 0.4. Every distinct peak
        // counts, with no pairing, and the count goes to the car totals.
        boolean state = variability < 0.7 && rms > 0.4;

        if (state != bikingState) {
            bikingState = state;

            if (bikingState) {
                bikingCount = 0;
            }

            updateCar(bikingState, bikingCount);
        }

        double x = bikingPeakHold.shift(value);

        bikingPeakBuffer.add(x);

        if (bikingState) {
            long peak = findPeak(bikingPeakBuffer);

            if (peak >= 0 && peak != lastBikingPeak) {
                lastBikingPeak = peak;
                bikingCount++;
                updateCar(bikingState, bikingCount);
            }
        }
    }

    private void updateWalkingState(double value, double rms, double broadRms, double baseline) {
        // Example: a baseline of 0.3 with low-pass RMS 0.5 turns the state on, while a baseline of
        // 0.5 keeps it off whatever the RMS. Its peak count feeds the unknown totals.
        boolean state = baseline < 0.4
                && (rms > 0.2 && rms < 0.8 || broadRms > 0.2 && broadRms < 0.4);

        if (state != walkingState) {
            walkingState = state;

            if (walkingState) {
                walkingCount = 0;
                pendingUnknown = 0;
            }

            updateUnknown(walkingState, walkingCount);
        }

        double x = walkingPeakHold.shift(value);

        walkingPeakBuffer.add(x);

        if (walkingState) {
            long peak = findPeak(walkingPeakBuffer);

            if (peak >= 0 && peak != lastWalkingPeak) {
                lastWalkingPeak = peak;
                walkingCount++;

                updateUnknown(walkingState, walkingCount);
            }
        }
    }

    // Ring buffer for peak detection
    class RingBuffer {
        /**
         * head is the next write slot, so the newest value sits at head - 1.
         */
        int capacity, head;
        double[] values;

        RingBuffer(int capacity) {
            this.capacity = capacity;
            this.values = new double[capacity];

            reset();
        }

        void reset() {
            head = 0;

            for (int i = 0; i < capacity; i++) {
                values[i] = 0;
            }
        }

        void add(double val) {
            values[head++] = val;

            head = wrap(head);
        }

        /**
         * Corrects only a one-step overrun: -1 becomes capacity - 1 and capacity becomes 0. Values
         * further out are returned unchanged.
         */
        int wrap(int val) {
            if (val < 0) {
                val = capacity - 1;
            } else if (val >= capacity) {
                val = 0;
            }

            return val;
        }

        int getCapacity() {
            return capacity;
        }

        double valueAt(int x) {
            return values[x];
        }

        int getHead() {
            return head;
        }
    }

    // Delay line for the filtered signal
    class DelayLine {
        int length;
        int index;
        double[] buffer;

        DelayLine(int length) {
            this.length = length;
            buffer = new double[length];

            reset();
        }

        void reset() {
            index = 0;

            for (int i = 0; i < length; i++) {
                buffer[i] = 0;
            }
        }

        /**
         * Returns the value written length calls earlier, and 0 for the first length calls after a
         * reset. Example with length 5: the sixth call returns the first value.
         */
        double shift(double value) {
            double val = buffer[index];

            buffer[index] = value;
            index = ++index % length;
            return val;
        }
    }

    // Hold filter to stabilize baseline
    class HoldFilter {
        int holdLength;
        int countdown;
        double last;

        HoldFilter(int holdLength) {
            this.holdLength = holdLength;

            reset();
        }

        void reset() {
            countdown = 0;
        }

        /**
         * A new maximum is returned on its own call and then repeated for the next holdLength
         * calls unless a larger value arrives. After that, the current value is taken again. reset
         * clears only the countdown, so the first call afterwards always takes its input.
         */
        double hold(double value) {
            countdown--;

            if (countdown < 0 || value > last) {
                last = value;
                countdown = holdLength;
            } else {
                value = last;
            }

            return value;
        }
    }

    // Rms Windowing class
    class RmsWindow {
        int length;
        int index;
        double[] squares;

        RmsWindow(int length) {
            this.length = length;
            this.squares = new double[length];

            reset();
        }

        void reset() {
            index = 0;

            for (int i = 0; i < length; i++) {
                squares[i] = 0;
            }
        }

        /**
         * Divides by the full window even before it has filled, so early results are scaled down.
         * Example with length 5: a single push of 1.0 returns sqrt(1/5), about 0.447.
         */
        double push(double value) {
            squares[index] = (value * value);
            index = ++index % length;

            double accum = 0;
            for (double x : squares) {
                accum += x;
            }

            return Math.sqrt(accum / length);
        }
    }

    /**
     * stop() passes its unknown total as stationary, its walking total (from steps) as walking,
     * and its car total (from biking) as car.
     */
    public static class MotionCounts {
        private int walking;
        private int car;
        private int stationary;

        MotionCounts(int stationary, int walking, int car) {
            this.walking = walking;
            this.car = car;
            this.stationary = stationary;
        }

        public int getWalking() {
            return this.walking;
        }

        public int getCar() {
            return this.car;
        }

        public int getStationary() {
            return this.stationary;
        }
    }
}
