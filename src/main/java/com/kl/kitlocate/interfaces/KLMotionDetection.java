package com.kl.kitlocate.interfaces;

import android.content.Context;

import com.kl.kitlocate.KitLocateInterface;

import unnamed.PrefsStore;
import unnamed.DrivingDetection2;
import unnamed.ParkingDetection;

/**
 * Each method starts a new thread and returns at once. A register followed quickly by an
 * unregister has no guaranteed order.
 */
@KitLocateInterface
public class KLMotionDetection {

    public enum MotionState {
        /**
         * Setting - Activity is suspected but not confirmed
         */
        SUSPECT_ACTIVE(false),
        /**
         * Setting - End of activity is suspected but not confirmed
         */
        SUSPECT_NOT_ACTIVE(false),
        /**
         * Setting - Activity is confirmed
         */
        ACTIVE(true),
        /**
         * Setting - End of activity is confirmed
         */
        NOT_ACTIVE(true)
        ;
        // True for the confirmed states ACTIVE and NOT_ACTIVE
        private boolean active;

        MotionState(boolean active){
            this.active = active;
        }

        /**
         * Reports whether the state is confirmed, not whether motion is ongoing: NOT_ACTIVE gives
         * true and SUSPECT_ACTIVE gives false.
         */
        public final boolean getActive(){
            return active;
        }
    }

    public enum MotionFeature {
        /**
         * Setting - Walking motion
         */
        WALKING,
        /**
         * Setting - Driving motion
         */
        DRIVING
    }

    /**
     * Registers the driving detection feature
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void registerDrivingDetection(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registration takes the Context, while unregistering below builds a PrefsStore
                // first.
                DrivingDetection2.getInstance().setEnabled(context, true);
            }
        }).start();
    }

    /**
     * Unregisters the driving detection feature
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void unregisterDrivingDetection(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                DrivingDetection2.getInstance().setEnabled(settings, true);
            }
        }).start();
    }

    /**
     * Registers the parking detection feature
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void registerParkingDetection(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs asynchronously like the driving feature; the call may not have taken effect
                // when the method returns.
                ParkingDetection.getInstance().setEnabled(context, true);
            }
        }).start();
    }

    /**
     * Unregisters the parking detection feature
     * @param context  Context of current location
     */
    @KitLocateInterface
    public static void unregisterParkingDetection(final Context context){

        new Thread(new Runnable() {
            @Override
            public void run() {
                PrefsStore settings = new PrefsStore(context);
                ParkingDetection.getInstance().setEnabled(settings, true);
            }
        }).start();
    }

}
