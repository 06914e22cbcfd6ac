package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.class_interface.KLSpeedsPackage;
import com.kl.kitlocate.interfaces.KLMotionDetection.MotionFeature;
import com.kl.kitlocate.interfaces.KLMotionDetection.MotionState;
import com.kl.kitlocate.shared.KLConstants;

/**
 * Detects driving from the measured speed.
 */
public class DrivingDetection extends CounterRule {
   /**
    * Singleton instance
    */
   private static DrivingDetection mInstance = null;

   /**
    * @return the singleton instance of the object
    */
   public synchronized static DrivingDetection getInstance() {
      // Lazily created under the class lock, so concurrent callers get one instance.
      if (mInstance == null) {
         mInstance = new DrivingDetection();
      }
      return mInstance;
   }

   /**
    * @return the counter of the driving detection rule
    */
   @Override
   public ExpiringValue<Integer> getCounter() {
      return KLConstants.drivingDetectionCounter;
   }

   @Override
   public ExpiringValue<TriStateOption> getFeatureKey() {
      return KLConstants.drivingDetectionFeature;
   }

   @Override
   protected void onEnabledChangedContext(Context inContext, boolean inValue) {
      applyStatus(inContext, inValue, "FUN_INTERNAL_DRIVING");
   }

   @Override
   protected void onEnabledChanged(PrefsStore inStore, boolean inEnabled) {
      applyStatusTo(inStore, inEnabled, "FUN_INTERNAL_DRIVING");
   }

   @Override
   public void onReset(PrefsStore inStore) {
      inStore.removeEntry(3007L);
      inStore.removeEntry(3006L);
   }

   /**
    * Create a driving detection report from the current speed.
    */
   @Override
   public IterationParams createReport(Context inContext, final PrefsStore inStore, final LocationSnapshot inState) {
      // These params are returned even when the feature is off or a check exits early. In that
      // case no request or waiting time is set.
      IterationParams outParams = new IterationParams("KLEngineDrivingDetection: ", IterationParams.FeatureType.DRIVING_DETECTION);

      if (readEnabled(inStore)) {

         // While walking is active, the stored suspect counter and state are cleared and driving
         // is forced to NOT_ACTIVE. The method then returns with no waiting time.
         MotionState lWalkingState = (MotionState) inState.getRequest().getMotionStates().get(MotionFeature.WALKING);

         // Do not handle detection, if we are in a walking state
         if (lWalkingState == MotionState.ACTIVE) {
            inStore.remove(KLConstants.drivingSuspectCounter);
            inStore.remove(KLConstants.drivingMotionState);
            inState.getRequest().getMotionStates().put(MotionFeature.DRIVING, MotionState.NOT_ACTIVE);

            return outParams;
         }

         // Only handle if we have a location and we are an iteration when location is to be acquired
         if (!inState.getRequest().isEnabled()) { return outParams; }

         // Without a found location nothing is read or stored, and the saved state stays as it
         // was.
         if (KLLocationValue.isLocationFound(inState.getRequest().getLocation())) {

            KLSpeedsPackage lSpeedsPack = KLSpeedsPackage.loadFrom(inStore);

            // With an invalid speed package the saved state and counter stay unchanged.
            if (lSpeedsPack.isValid()) {

               boolean lStateChanged = false;
               // The stored string must be a MotionState name, because valueOf throws on any other
               // value.
               MotionState lCurrentState = MotionState.valueOf(inStore.getString(KLConstants.drivingMotionState));
               int lSuspectRequests = inStore.getInt(KLConstants.drivingSuspectCounter);
               int lMaxSuspectRequests = inStore.getSettingInt(KLConstants.drivingMaxSuspectRequests);

               final float lSpeedKM_h = lSpeedsPack.getSpeedInKmPerHour();

               // Thresholds give hysteresis. Above 10 km/h NOT_ACTIVE becomes suspect, and above
               // 25 km/h that is confirmed. Below 7 km/h ACTIVE becomes suspect, and above 7 km/h
               // it goes back to ACTIVE.
               switch (lCurrentState) {
                  case ACTIVE:
                     if (lSpeedKM_h < 7.0F) {
                        lStateChanged = true;
                        lCurrentState = MotionState.SUSPECT_NOT_ACTIVE;
                     }
                     break;

                  case NOT_ACTIVE:
                     if (lSpeedKM_h > 10.0F) {
                        lStateChanged = true;
                        lCurrentState = MotionState.SUSPECT_ACTIVE;
                     }
                     break;

                  case SUSPECT_ACTIVE: {
                     if (lSpeedKM_h > 25.0F) {
                        // Betting on this speed that we are moving
                        lCurrentState = MotionState.ACTIVE;
                        lStateChanged = true;
                     }
                     else {
                        // The check happens before the increment. With the counter at 1 after a
                        // change and a maximum of 3, the third sample that does not confirm falls
                        // back to NOT_ACTIVE.
                        if (lSuspectRequests >= lMaxSuspectRequests) {
                           lCurrentState = MotionState.NOT_ACTIVE;
                           lStateChanged = true;
                        }
                        else {
                           ++lSuspectRequests;
                        }
                     }
                     break;
                  }

                  case SUSPECT_NOT_ACTIVE: {
                     if (lSpeedKM_h > 7.0F) {
                        lCurrentState = MotionState.ACTIVE;
                        lStateChanged = true;
                     }
                     else {
                        if (lSuspectRequests >= lMaxSuspectRequests) {
                           lCurrentState = MotionState.NOT_ACTIVE;
                           lStateChanged = true;
                        }
                        else {
                           ++lSuspectRequests;
                        }
                     }
                     break;
                  }
               }

               if (lStateChanged) {
                  if (!lCurrentState.getActive()) {

                     // Open GPS unless the state is suspect active
                     if (lCurrentState != MotionState.SUSPECT_ACTIVE) {
                        // Create an inner request to open the GPS
                        outParams.setOpenGps(inStore, true, "Internal Suspect - Not driving");
                     }

                     // Create an inner request to open Locate in critical area
                     outParams.setCriticalArea(inStore, true, "Internal Suspect");

                     // Create an inner request to avoid idle
                     outParams.setAvoidIdle(inStore, true, "Internal Suspect");

                     // Create an inner request to open a longer location window
                     outParams.setLongerLocationWindow(inStore, true, "Internal Suspect");

                  }
                  else if (lCurrentState == MotionState.ACTIVE) {

                     // Create an inner request to avoid idle
                     outParams.setAvoidIdle(inStore, true, "Internal Driving");
                  }

                  // Every change restarts the counter at 1, so the next suspect phase starts
                  // fresh.
                  lSuspectRequests = 1;
               }
               else if (!lCurrentState.getActive() && lSuspectRequests >= lMaxSuspectRequests) {
                  // Suspect requests exhausted without a driving detection
                  outParams.setOpenGps(inStore, true, "Internal Suspect Driving");
               }

               // Set the next iteration desired timing
               if (lCurrentState == MotionState.ACTIVE) {
                  // The waiting time is 30 s while driving and 45 s in either suspect state.
                  // NOT_ACTIVE leaves the params' own waiting time.
                  outParams.setResultWaitingTime(30000L);
               }
               else if (lCurrentState == MotionState.SUSPECT_ACTIVE) {
                  outParams.setResultWaitingTime(45000L);
               }
               else if (lCurrentState == MotionState.SUSPECT_NOT_ACTIVE) {
                  outParams.setResultWaitingTime(45000L);
               }

               // Update the current state
               inState.getRequest().getMotionStates().put(MotionFeature.DRIVING, lCurrentState);

               // Update the statistics
               inStore.putInt(KLConstants.drivingSuspectCounter, lSuspectRequests);
               // The state is saved by name so that valueOf can read it back on the next
               // iteration.
               inStore.putString(KLConstants.drivingMotionState, lCurrentState.name());
            }
         }
      }

      return (outParams);
   }
}
