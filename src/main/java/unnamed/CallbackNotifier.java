/*
 * Delivers library events to the integrating app in two ways: Android broadcasts through the
 * broadcast utilities, and reflective calls on a callback class whose name is kept in preferences.
 * Each notify method reads a receiver class name and a method name from preferences, then passes
 * them with its payload to dispatchWithArg or dispatchWithTwoArgs. Those wrap the method lookup
 * and the call in a MethodInvoker and hand it to runCallbackAsync, which resolves the class, finds
 * the method and calls it on a new thread, recording a status event under the given flag. Failures
 * go through reportCallbackFailure, which can also call the app's own exception callback. The
 * class name stored by verifyCallbackClass is what the receiver keys in the notify methods are
 * built from.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.kl.kitlocate.class_interface.KLGeofence;
import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.class_interface.KLPlacesHistory;
import com.kl.kitlocate.interfaces.KLMotionDetection;
import com.kl.kitlocate.location.interfaces.KLLocationFoundInterface;
import com.kl.kitlocate.shared.KLConstants;
import com.kl.kitlocate.utilities.KLBroadcastReceiverUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * ===============================================================================================================
 * CALLBACK DISPATCH - Invoke user callback methods via reflection
 * ===============================================================================================================
 * This class handles:
 * - Storing the client-provided callback class name
 * - Finding callback methods by name and invoking them on background threads
 * - Error handling and reporting for callback failures
 * - Routing events to broadcasts and to the configured callback classes
 */
public class CallbackNotifier
{
    /**
     * Stores the name of the callback class the integrating client registered, or removes it and
     * logs a message when the class is missing. Performed asynchronously to avoid blocking the caller.
     */
    public static void verifyCallbackClass(final Context context, final Class<?> callbackClass)
    {
        // The check and the preference write run on a new thread, so the caller returns before the
        // name is stored or removed; a notify call made right after can still read the previous
        // value.
        Thread classNameThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PrefsStore preferenceStore = new PrefsStore(context);
                boolean isExist    = false;

                // A null class skips the lookup and falls through to the removal branch below.
                if(callbackClass != null)
                {
                    String className = callbackClass.getName();
                    Class<?> targetClass = null;
                    try
                    {
                        // Resolving the name again through Class.forName checks that it loads from
                        // this class's class loader; a ClassNotFoundException leaves targetClass
                        // null and is swallowed.
                        targetClass = Class.forName(className);
                    }
                    catch (ClassNotFoundException e) { }

                    if(targetClass != null)
                    {
                        isExist = true;
                        preferenceStore.putString(KLConstants.callbackClassName, className);
                    }
                }

                // Reached for a null class or for one that did not resolve; the stored name is
                // dropped, so later receiver keys are not built from a stale class.
                if(!isExist)
                {
                    preferenceStore.remove(KLConstants.callbackClassName);
                    AppLogger.logIfVersionChanged(context, "Invalid callback class.");
                }
            }
        });
        classNameThread.start();
    }

    /**
     * Broadcasts an init-granted result carrying the given code, invokes the configured
     * init-granted callback with an int parameter and records the event.
     */
    public static void notifyInitGranted(Context context, int apiKeyVersion)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        // The broadcast goes out first, whether or not a callback class is configured.
        KLBroadcastReceiverUtilities.sendResult(context, KLConstants.ResultCode.SUCCESS, String.valueOf(apiKeyVersion));

        // setValue is handed the stored callback class name before the receiver key is read; the
        // resulting string, which can be null, is the class name that dispatchWithArg tries to
        // resolve.
        String eventReceiver = preferenceStore.getString(KLConstants.initSuccessReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = preferenceStore.getString(KLConstants.initSuccessCallback);

        // The code is boxed as an Integer but the method is looked up with int.class, so the
        // callback must declare (Context, int); reflection unboxes the value on invoke. For code 3
        // the logged params are {"3"}.
        dispatchWithArg(context, eventReceiver, eventMethod, apiKeyVersion, int.class, null, "CB_INIT", new String[] {String.valueOf(apiKeyVersion)}, KLConstants.logInitCallback);

        // This runs after the callback thread has been started, so the init event is recorded
        // without waiting for the callback.
        LocateHelper.sendInitEvent(preferenceStore, "granted", String.valueOf(apiKeyVersion));
    }

    /**
     * Broadcasts an init-failed result carrying the given code, invokes the configured
     * init-failed callback with an int parameter and records the event.
     */
    public static void notifyInitFailed(Context context, int apiKeyVersion)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        // Same flow as the granted path, but with the FAILED result code, the init-fail keys and
        // the "failed" event label.
        KLBroadcastReceiverUtilities.sendResult(context, KLConstants.ResultCode.FAILED, String.valueOf(apiKeyVersion));

        String eventReceiver = preferenceStore.getString(KLConstants.initFailReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = preferenceStore.getString(KLConstants.initFailCallback);

        dispatchWithArg(context, eventReceiver, eventMethod, apiKeyVersion, int.class, null, "CB_INIT", new String[] {String.valueOf(apiKeyVersion)}, KLConstants.logInitCallback);

        LocateHelper.sendInitEvent(preferenceStore, "failed", String.valueOf(apiKeyVersion));
    }

    /**
     * Locates the configured callback receiver, finds the callback method that accepts
     * (Context, argType) and invokes it on a background thread, recording the outcome.
     */
    public static void dispatchWithArg(Context context, String receiverName, final String methodName, Object arg, Class<?> argType, Object receiverInstance, String eventFlag, String[] eventParams, TimestampedValue<Boolean> eventAlphaFlag)
    {
        // Final copies so that the anonymous MethodInvoker can capture them.
        final Object finalArg = arg;
        final Class<?> finalArgType = argType;
        runCallbackAsync(context, receiverName, methodName, receiverInstance, eventFlag, eventParams, eventAlphaFlag, new MethodInvoker()
        {
            @Override
            public Object invoke(Method method, Context ctx, Object instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
            {
                // instance is null when the receiver came from a class name, so that route fits
                // static callback methods.
                return method.invoke(instance, ctx, finalArg);
            }

            @Override
            public Method findMethod(Class<?> receiverClass) throws NoSuchMethodException
            {
                // getMethod finds only public methods, including inherited ones, whose parameter
                // types match exactly; a parameter declared as a supertype such as Object does not
                // match KLLocationValue.class.
                return receiverClass.getMethod(methodName, Context.class, finalArgType);
            }
        });
    }

    /**
     * Same dispatch pattern as dispatchWithArg but invokes a callback method that accepts
     * (Context, argType1, argType2). Used for driving-state notifications which carry two
     * payload arguments.
     */
    public static void dispatchWithTwoArgs(Context context, String receiverName, final String methodName, Object arg1, Class<?> argType1, Object arg2, Class<?> argType2, Object receiverInstance, String eventFlag, String[] eventParams, TimestampedValue<Boolean> eventAlphaFlag)
    {
        // Final copies so that the anonymous MethodInvoker can capture them.
        final Object finalArg1 = arg1;
        final Class<?> finalArgType1 = argType1;
        final Object finalArg2 = arg2;
        final Class<?> finalArgType2 = argType2;
        runCallbackAsync(context, receiverName, methodName, receiverInstance, eventFlag, eventParams, eventAlphaFlag, new MethodInvoker()
        {
            @Override
            public Object invoke(Method method, Context ctx, Object instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
            {
                // Arguments are passed in the same order as the parameter types given to getMethod
                // below.
                return method.invoke(instance, ctx, finalArg1, finalArg2);
            }

            @Override
            public Method findMethod(Class<?> receiverClass) throws NoSuchMethodException
            {
                // For driving state this resolves (Context, MotionFeature, MotionState), in that
                // order.
                return receiverClass.getMethod(methodName, Context.class, finalArgType1, finalArgType2);
            }
        });
    }

    /**
     * Shared dispatch skeleton: resolves the target class (an explicit instance takes precedence
     * over a class-name string), then runs the reflective invocation on a background thread while
     * a wake lock is held. The thread records "1" on success and "0" on failure; when no method
     * was dispatched, "0" is recorded if the class was found and "2" if it was not.
     */
    private static void runCallbackAsync(Context context, String receiverName, final String methodName, Object instance, String eventFlag, String[] eventParams, TimestampedValue<Boolean> eventAlphaFlag, final MethodInvoker invoker)
    {
        // eventFound tells the fallback record whether any class was located; isMethodFound tells
        // it whether a worker thread was started.
        boolean eventFound  = false;
        boolean isMethodFound = false;
        Class<?> eventClass = null;

        // An explicit instance wins, so its runtime class is used even when receiverName names
        // another class.
        if(instance != null)
        {
            eventFound = true;
            eventClass = instance.getClass();
        }
        else if(receiverName != null)
        {
            try
            {
                // A null receiverName skips this lookup; an unknown name leaves eventClass null
                // and the exception is swallowed.
                eventClass = Class.forName(receiverName);
                if(eventClass != null)
                {
                    eventFound = true;
                }
            }
            catch (ClassNotFoundException e) { }
        }

        // With no class, the method search is skipped and the fallback record below writes "2".
        if(eventClass != null)
        {
            try
            {
                // The binary class name is captured here for the failure report, which logs it
                // with the method name.
                final String finalEventName        = eventClass.getName();
                Method foundMethod                 = null;
                try
                {
                    // An unmatched signature is swallowed here. A null method name read from
                    // preferences makes getMethod throw NullPointerException instead, which
                    // escapes to the outer catch.
                    foundMethod = invoker.findMethod(eventClass);
                }
                catch (NoSuchMethodException e) { }

                // When no method matched, no thread starts and the fallback record writes "0",
                // because the class was found.
                if(foundMethod != null)
                {
                    // Final copies for the runnable; the context and the instance stay referenced
                    // by the thread until it ends.
                    final Method classMethod               = foundMethod;
                    final Context finalEventContext        = context;
                    final Object finalEventCallback        = instance;
                    final Class<?> finalEvent              = eventClass;
                    final String finalEventFlag            = eventFlag;
                    final String[] finalEventParams        = eventParams;
                    final TimestampedValue<Boolean> finalEventAlphaFlag    = eventAlphaFlag;

                    // CREATING A RUNNABLE
                    Runnable callbackReceiver = new Runnable()
                    {
                        // THE MAIN FUNCTION CALLED FROM THREAD
                        public void run()
                        {
                            // The thread builds its own PrefsStore from the captured context.
                            PrefsStore preferenceStore = new PrefsStore(finalEventContext);

                            // BEGIN WAKELOCK
                            WakeLockTask wakeLockTask = new WakeLockTask(finalEventContext, methodName, true, KLConstants.callbackWakeLockLog);

                            // Starts true and is cleared by any handled failure; it decides
                            // whether "1" or "0" is recorded below.
                            boolean isValid = true;
                            // With this flag set, every Throwable from the callback is caught and
                            // recorded as "158", including errors and unwrapped runtime
                            // exceptions. Without it, only the three reflection exceptions and a
                            // NullPointerException from a missing receiver instance are handled.
                            if(preferenceStore.isFlagSet(KLConstants.catchCallbackThrowables))
                            {
                                // CATCH EVERY THROWABLE
                                try
                                {
                                    // The invoker returns the callback's own return value, which
                                    // is ignored here.
                                    invoker.invoke(classMethod, finalEventContext, finalEventCallback);
                                }
                                catch (Throwable e)
                                {
                                    // The throwable is recorded under "158" before the shared
                                    // report, which records a CB_FAILURES event of its own.
                                    LocateHelper.recordError(preferenceStore, "158", e);

                                    // methodName is passed in the event-flag slot, so the report
                                    // and the app's exception callback name the method that
                                    // failed.
                                    reportCallbackFailure(finalEventContext, methodName, finalEventCallback, finalEvent, finalEventName, preferenceStore, e);

                                    isValid = false;
                                }
                            }
                            else
                            {
                                try
                                {
                                    // Method.invoke wraps anything the callback body throws,
                                    // checked or unchecked, in InvocationTargetException, so
                                    // exceptions from the app's own code land in that catch.
                                    invoker.invoke(classMethod, finalEventContext, finalEventCallback);
                                }
                                catch (IllegalArgumentException e)
                                {
                                    // Raised when the arguments do not fit the parameters, for
                                    // example a null passed for an int parameter.
                                    reportCallbackFailure(finalEventContext, methodName, finalEventCallback, finalEvent, finalEventName, preferenceStore, e);

                                    isValid = false;
                                }
                                catch (IllegalAccessException e)
                                {
                                    // Raised when reflection may not access the method, for
                                    // example a public method declared in a non-public class.
                                    reportCallbackFailure(finalEventContext, methodName, finalEventCallback, finalEvent, finalEventName, preferenceStore, e);

                                    isValid = false;
                                }
                                catch (InvocationTargetException e)
                                {
                                    // reportCallbackFailure passes this wrapper's cause, which is
                                    // the callback's own exception, to the app's exception
                                    // callback.
                                    reportCallbackFailure(finalEventContext, methodName, finalEventCallback, finalEvent, finalEventName, preferenceStore, e);

                                    isValid = false;
                                }
                                catch (NullPointerException e)
                                {
                                    // Raised when the method is an instance method and no receiver
                                    // instance was supplied.
                                    reportCallbackFailure(finalEventContext, methodName, finalEventCallback, finalEvent, finalEventName, preferenceStore, e);

                                    isValid = false;
                                }
                            }

                            // A null flag skips recording; every notify method in this class
                            // passes a non-null flag.
                            if(finalEventFlag != null)
                            {
                                String status = "0";
                                if(isValid)
                                {
                                    status = "1";
                                }

                                // Recorded on the worker thread after the call returns, so a slow
                                // callback also delays its status event.
                                preferenceStore.addEvent(finalEventFlag, status, finalEventParams, finalEventAlphaFlag);
                            }

                            // RELEASE WAKELOCK
                            wakeLockTask.releaseLater(finalEventContext, 0);
                        }
                    };

                    // START THREAD RUNNABLE
                    Thread eventRunnable = new Thread(callbackReceiver);
                    // A new thread is started for each callback with no pool, so callbacks for
                    // events that arrive together can run at the same time.
                    eventRunnable.start();
                    // Set only after start succeeds, so an exception thrown before this point
                    // leaves it false and the fallback record runs.
                    isMethodFound = true;
                }
            }
            catch (Throwable e)
            {
                // Any other failure while preparing the call, such as a null method name, is
                // logged as "160", and the code then falls through to the fallback record.
                LocateHelper.logError(context, "160", e);
            }
        }

        // Fallback status on the calling thread. "2" means no class resolved and "0" means the
        // class resolved but no call was started. Example: a receiver name that does not load
        // gives "2"; a class that loads but lacks the method gives "0".
        if(!isMethodFound && eventFlag != null)
        {
            String status = "0";
            if(!eventFound)
            {
                status = "2";
            }

            PrefsStore preferenceStore = new PrefsStore(context);
            preferenceStore.addEvent(eventFlag, status, eventParams, eventAlphaFlag);
        }
    }

    /**
     * Routes a periodic-location result: broadcasts it, then invokes the configured callback.
     */
    public static void notifyPeriodicLocation(Context context, KLLocationValue location)
    {
        // The last argument is false here, while foreground and single locations pass true.
        KLBroadcastReceiverUtilities.sendLocation(context, KLBroadcastReceiverUtilities.getBroadcastActionPeriodicLocation(context), location, false);

        PrefsStore preferenceStore = new PrefsStore(context);

        String eventReceiver = preferenceStore.getString(KLConstants.periodicLocationReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = preferenceStore.getString(KLConstants.periodicLocationEvent);

        // The single logged param comes from locationStatusCode: "0" for a found location, "1"
        // otherwise.
        dispatchWithArg(context, eventReceiver, eventMethod, location, KLLocationValue.class, null, "CB_PERIODIC", new String[] {locationStatusCode(location)}, KLConstants.logPeriodicCallback);
    }

    /**
     * Broadcasts a new-user result carrying the user id, and invokes the configured
     * user-change callback.
     */
    public static void notifyUserChange(Context context, String userId)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        // The user id is both the broadcast payload and the single logged event parameter.
        KLBroadcastReceiverUtilities.sendResult(context, KLConstants.ResultCode.NEW_USER, userId);

        String eventReceiver = preferenceStore.getString(KLConstants.userIdChangeReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = preferenceStore.getString(KLConstants.userIdChangeCallback);

        // The callback must take (Context, String); a null userId is passed on unchanged and is
        // then also the logged parameter.
        dispatchWithArg(context, eventReceiver, eventMethod, userId, String.class, null, "CB_USER_CHANGE", new String[] {userId}, KLConstants.logUserChangeCallback);
    }

    /**
     * Delivers a places-history update to the given receiver instance through the callback
     * dispatcher; without a receiver no class is resolved.
     */
    public static void notifyPlacesHistory(Context context, Object eventReceiver, KLPlacesHistory placesHistory)
    {
        // No receiver is read from preferences here, so the class comes only from the object the
        // caller supplies.
        PrefsStore preferenceStore = new PrefsStore(context);
        String eventMethod = preferenceStore.getString(KLConstants.placesHistoryEvent);

        String eventClassName = null;
        if(eventReceiver != null)
        {
            Class<?> eventClass = eventReceiver.getClass();
            if(eventClass != null)
            {
                eventClassName = eventClass.getName();
            }
        }

        // The instance is kept only when a class name was derived. A null receiver therefore gives
        // a null name and a null instance, and the dispatch records "2" under CB_PLACES_HISTORY.
        Object classObj = eventReceiver;
        if(eventClassName == null)
        {
            classObj = null;
        }

        // Params are null, so no code is logged with this event.
        dispatchWithArg(context, eventClassName, eventMethod, placesHistory, KLPlacesHistory.class, classObj, "CB_PLACES_HISTORY", null, KLConstants.logPlacesHistoryCallback);
    }

    /**
     * Delivers a foreground-location result to the given listener, or, without a listener,
     * broadcasts it and invokes the configured callback.
     */
    public static void notifyForegroundLocation(Context context, KLLocationFoundInterface foregroundActivity)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.foregroundLocationReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = preferenceStore.getString(KLConstants.foregroundLocationEvent);
        // The broadcast action is used only on the path without a listener.
        String eventFunction = KLBroadcastReceiverUtilities.getBroadcastActionForegroundLocation(context);

        // Foreground and single delivery differ only in the keys, broadcast action, label and flag
        // passed here.
        deliverLocation(context, foregroundActivity, eventReceiver, eventMethod, eventFunction, "foreground", "CB_FOREGROUND", KLConstants.logForegroundCallback);
    }

    /**
     * Delivers a single-location result to the given listener, or, without a listener,
     * broadcasts it and invokes the configured callback.
     */
    public static void notifySingleLocation(Context context, KLLocationFoundInterface foregroundActivity)
    {
        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.singleLocationReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = preferenceStore.getString(KLConstants.singleLocationEvent);
        String eventFunction = KLBroadcastReceiverUtilities.getBroadcastActionSingleLocation(context);

        // Uses the single-location keys, the single broadcast action and the CB_SINGLE flag.
        deliverLocation(context, foregroundActivity, eventReceiver, eventMethod, eventFunction, "single", "CB_SINGLE", KLConstants.logSingleCallback);
    }

    /**
     * Shared foreground/single location delivery. Builds the location value; with a listener it
     * is reported to the listener on a background thread, otherwise it is broadcast and passed
     * to the configured callback.
     */
    private static void deliverLocation(Context context, KLLocationFoundInterface foregroundActivity, String eventReceiver, String eventMethod, String eventFunction, String eventLog, String eventFlag, TimestampedValue<Boolean> eventAlphaFlag)
    {
        // One value is built up front, and whichever path runs reports that same object.
        final KLLocationValue locationClass = new KLLocationValue(context);

        // A listener replaces both the broadcast and the reflective callback, and no status event
        // is recorded for it.
        if(foregroundActivity != null)
        {
            final KLLocationFoundInterface finalForegroundActivity = foregroundActivity;
            Thread foregroundThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // isLocationFound picks which listener method runs: foundLocation with the
                        // value, or noLocationFound with nothing.
                        if(KLLocationValue.isLocationFound(locationClass))
                        {
                            finalForegroundActivity.foundLocation(locationClass);
                        }
                        else
                        {
                            finalForegroundActivity.noLocationFound();
                        }
                    }
                    catch (Throwable e) { }
                }
            });
            // Any throwable from the listener is caught inside the thread and not recorded, so the
            // caller never sees it.
            foregroundThread.start();
        }
        else
        {
            // Broadcast with true as the last flag; the same value then goes to the callback with
            // code "0" or "1".
            KLBroadcastReceiverUtilities.sendLocation(context, eventFunction, locationClass, true);
            dispatchWithArg(context, eventReceiver, eventMethod, locationClass, KLLocationValue.class, null, eventFlag, new String[] {locationStatusCode(locationClass)}, eventAlphaFlag);
        }
    }

    // ===========================================================================================================
    // MOTION AND PARKING CALLBACKS
    // ===========================================================================================================

    /**
     * Broadcasts (permission protected) and invokes the driving-state callback with the
     * feature/state pair. The broadcast is only sent when the permission check passes.
     */
    public static void notifyDrivingState(Context context, KLMotionDetection.MotionFeature feature, KLMotionDetection.MotionState state)
    {
        // Without the permission the broadcast is skipped, but the reflective callback below still
        // runs.
        if(LocateHelper.checkPermission(context, KLBroadcastReceiverUtilities.getBroadcastPermissions(context), KLConstants.permBroadcastState, ".kitlocate.BROADCAST"))
        {
            // A WakeLockTask is constructed with 10000L and the motion action but is not kept, and
            // no release follows in this method.
            new WakeLockTask(context, 10000L, KLBroadcastReceiverUtilities.getBroadcastActionMotionDetection(context), false, KLConstants.broadcastWakeLockLog);

            Intent i = new Intent(KLBroadcastReceiverUtilities.getBroadcastActionMotionDetection(context));
            i.putExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForMotionFeature(), feature);
            i.putExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForMotionState(), state);
            // Passing a permission string to sendBroadcast limits delivery to receivers that hold
            // that permission.
            context.sendBroadcast(i, KLBroadcastReceiverUtilities.getBroadcastPermissions(context));
        }

        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.motionStateChangedReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = new PrefsStore(context).getString(KLConstants.motionStateChangedEvent);

        // Feature then state, matching the parameter order looked up by dispatchWithTwoArgs;
        // params are null, so no codes are logged.
        dispatchWithTwoArgs(context, eventReceiver, eventMethod, feature, KLMotionDetection.MotionFeature.class, state, KLMotionDetection.MotionState.class, null, "CB_DRIVING_STATE", null, KLConstants.logMotionCallback);
    }

    /**
     * Broadcasts (permission protected) and invokes the parking-detected callback with the
     * location value.
     */
    public static void notifyParkingDetected(Context context, KLLocationValue location)
    {
        // Same permission gate as the driving-state broadcast; here the location is put under the
        // location-value extra.
        if(LocateHelper.checkPermission(context, KLBroadcastReceiverUtilities.getBroadcastPermissions(context), KLConstants.permBroadcastState, ".kitlocate.BROADCAST"))
        {
            new WakeLockTask(context, 10000L, KLBroadcastReceiverUtilities.getBroadcastActionParkingDetected(context), false, KLConstants.broadcastWakeLockLog);

            Intent i = new Intent(KLBroadcastReceiverUtilities.getBroadcastActionParkingDetected(context));
            i.putExtra(KLBroadcastReceiverUtilities.getBroadcastExtraNameForLocationValue(), location);
            context.sendBroadcast(i, KLBroadcastReceiverUtilities.getBroadcastPermissions(context));
        }

        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.parkingDetectedReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = new PrefsStore(context).getString(KLConstants.parkingDetectedEvent);

        // Shares the motion log flag with driving state, and logs no params.
        dispatchWithArg(context, eventReceiver, eventMethod, location, KLLocationValue.class, null, "CB_PARKING_DETECTED", null, KLConstants.logMotionCallback);
    }

    // ========================== GEOFENCE CALLBACKS ===========================================================

    /**
     * Broadcasts and invokes the geofence-in callback with the list of triggered geofences.
     */
    public static void notifyGeofenceIn(Context context, ArrayList<KLGeofence> triggeredGeofences)
    {
        KLBroadcastReceiverUtilities.sendGeofences(context, KLBroadcastReceiverUtilities.getBroadcastActionGeofenceIn(context), triggeredGeofences);

        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.geofenceInReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = new PrefsStore(context).getString(KLConstants.geofenceInEvent);

        // The method is looked up with ArrayList.class, so the callback parameter must be declared
        // as ArrayList, not List; generic element types are erased and are not checked.
        dispatchWithArg(context, eventReceiver, eventMethod, triggeredGeofences, ArrayList.class, null, "CB_GEO_IN", geofenceIds(triggeredGeofences), KLConstants.logGeofenceCallback);
    }

    /**
     * Broadcasts and invokes the geofence-out callback with the list of triggered geofences.
     */
    public static void notifyGeofenceOut(Context context, ArrayList<KLGeofence> triggeredGeofences)
    {
        // Same flow as geofence-in, with the out action, the out keys and CB_GEO_OUT.
        KLBroadcastReceiverUtilities.sendGeofences(context, KLBroadcastReceiverUtilities.getBroadcastActionGeofenceOut(context), triggeredGeofences);

        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.geofenceOutReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = new PrefsStore(context).getString(KLConstants.geofenceOutEvent);

        dispatchWithArg(context, eventReceiver, eventMethod, triggeredGeofences, ArrayList.class,null, "CB_GEO_OUT", geofenceIds(triggeredGeofences), KLConstants.logGeofenceCallback);
    }

    /**
     * Armed-entry variant of notifyGeofenceIn, with the in-armed action, keys, flag CB_GEO_IN_ARM
     * and the armed log flag.
     */
    public static void notifyGeofenceInArm(Context context, ArrayList<KLGeofence> triggeredGeofences)
    {
        KLBroadcastReceiverUtilities.sendGeofences(context, KLBroadcastReceiverUtilities.getBroadcastActionGeofenceInArm(context), triggeredGeofences);

        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.geofenceInArmedReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = new PrefsStore(context).getString(KLConstants.geofenceInArmedEvent);

        dispatchWithArg(context, eventReceiver, eventMethod, triggeredGeofences, ArrayList.class, null, "CB_GEO_IN_ARM", geofenceIds(triggeredGeofences), KLConstants.logGeofenceArmedCallback);
    }

    /**
     * Armed-exit variant of notifyGeofenceOut, with the out-armed action, keys, flag
     * CB_GEO_OUT_ARM and the armed log flag.
     */
    public static void notifyGeofenceOutArm(Context context, ArrayList<KLGeofence> triggeredGeofences)
    {
        KLBroadcastReceiverUtilities.sendGeofences(context, KLBroadcastReceiverUtilities.getBroadcastActionGeofenceOutArm(context), triggeredGeofences);

        PrefsStore preferenceStore = new PrefsStore(context);
        String eventReceiver = preferenceStore.getString(KLConstants.geofenceOutArmedReceiver.setValue(preferenceStore.getString(KLConstants.callbackClassName)));
        String eventMethod = new PrefsStore(context).getString(KLConstants.geofenceOutArmedEvent);

        dispatchWithArg(context, eventReceiver, eventMethod, triggeredGeofences, ArrayList.class, null, "CB_GEO_OUT_ARM", geofenceIds(triggeredGeofences), KLConstants.logGeofenceArmedCallback);
    }

    /**
     * Maps a location to the code string attached to a logged event: "0" when a location
     * was found, "1" when not.
     */
    private static String locationStatusCode(KLLocationValue location)
    {
        // Note the inverted sense: a found location logs "0", while the callback status written by
        // runCallbackAsync uses "1" for success.
        return KLLocationValue.isLocationFound(location) ? "0" : "1";
    }

    /**
     * Converts a triggered-geofence list into the string-array parameter logged with geofence
     * events. User geofences use their primary id; server geofences use their server id
     * prefixed with "S".
     */
    private static String[] geofenceIds(ArrayList<KLGeofence> triggeredGeofences)
    {
        // The array is sized to the whole list. A geofence whose source matches neither USER nor
        // SERVER is skipped, leaving null slots at the end; for example, three geofences with the
        // middle one unmatched give {"7", "S12", null}.
        String[] geofenceIDs = new String[triggeredGeofences.size()];
        // Advances only when an id is written, so the written ids stay packed at the front in list
        // order.
        int triggerPosition = 0;
        for(KLGeofence geofence: triggeredGeofences)
        {
            if(geofence.getSource().matches(KLGeofence.Source.USER))
            {
                // A user geofence with primary id 7 becomes "7".
                geofenceIDs[triggerPosition++] = String.valueOf(geofence.getIDPrimary());
            }
            else if(geofence.getSource().matches(KLGeofence.Source.SERVER))
            {
                // A server id of 12 becomes "S12"; the prefix keeps server ids apart from user ids
                // in the same list.
                geofenceIDs[triggerPosition++] = "S" + geofence.getIDServer();
            }
        }
        return geofenceIDs;
    }

    /**
     * ===============================================================================================================
     * METHOD INVOKER INTERFACE - Strategy for reflective callback invocation
     * ===============================================================================================================
     * Separates method finding and invocation so the thread pattern can be shared
     * across callbacks with different argument types.
     */
    public interface MethodInvoker
    {
        /**
         * Called on the dispatching thread before any worker starts; NoSuchMethodException means
         * the class lacks that exact public signature.
         */
        Method findMethod(Class<?> receiverClass) throws NoSuchMethodException;
        /**
         * Called on the worker thread with the captured context; instance is null for receivers
         * resolved from a class name.
         */
        Object invoke(Method method, Context context, Object instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
    }

    // ===========================================================================================================
    // EXCEPTION HANDLING
    // ===========================================================================================================

    /**
     * Centralizes callback failure handling:
     * - Logs a debug message describing the exception
     * - Records the failure as a CB_FAILURES event
     * - Invokes the client's exception callback if it exists (wrapped in try-catch)
     */
    private static void reportCallbackFailure(Context context, String eventFlag, Object eventCallback, Class<?> eventReceiver, String eventName, PrefsStore preferenceStore, Throwable exception)
    {
        // eventFlag here carries the method name passed in by runCallbackAsync, not an event flag.
        AppLogger.logIfVersionChanged(context, "Exception occurred in: " + eventFlag  + ". Exception: " + (exception != null ? exception.getMessage() : "null") );
        try
        {
            // The params are the class name, the method name and the exception message. A failure
            // while writing them is recorded under "470" and does not stop the exception-callback
            // attempt.
            preferenceStore.addEventParams("CB_FAILURES", new String[] {eventName, eventFlag != null ? eventFlag : "null", (exception != null ? exception.getMessage() : "null")}, KLConstants.logCallbackFailures);
        }
        catch (Throwable e1){ LocateHelper.recordError(preferenceStore, "470", e1); }

        // runCallbackAsync only calls this after a method was found on this class, so the class is
        // never null there.
        if(eventReceiver != null)
        {
            try
            {
                // The exception callback's name is read from preferences and must be public with
                // (Context, String, Throwable); if it is missing, getMethod throws and "474" is
                // recorded.
                Method userException = eventReceiver.getMethod(preferenceStore.getString(KLConstants.onCallbackExceptionEvent), Context.class, String.class, Throwable.class);
                if(userException != null && exception!=null)
                {
                    try
                    {
                        // Unwraps one level: for an InvocationTargetException the app receives the
                        // exception its own callback threw, and other exceptions are passed as
                        // they are. It is called on the same instance, which is null for
                        // class-name receivers.
                        userException.invoke(eventCallback, context, eventFlag, exception.getCause() != null ? exception.getCause(): exception);
                    }
                    catch (Throwable e1)
                    {
                        // A failure inside the exception callback is recorded under "n64" and as a
                        // second CB_FAILURES event naming the exception method; it is not retried.
                        LocateHelper.recordError(preferenceStore, "n64", e1);
                        try
                        {
                            preferenceStore.addEventParams("CB_FAILURES", new String[] {eventName, userException.getName(), e1.getMessage()}, KLConstants.logCallbackFailures);
                        }
                        catch (Throwable e2) { LocateHelper.recordError(preferenceStore, "n65", e2); }
                    }

                }
            }
            catch (Throwable e1) { LocateHelper.recordError(preferenceStore, "474", e1);}
        }
    }
}
