/*
 * Runs one master/slave round for a process request among the packages that answer it.
 * startProcess runs runProcess on a new thread. That round publishes this package's location and
 * parameters from another thread, waits for parameter replies, and ranks the candidates into a
 * master and slaves. It then sends the proposed state, waits for the members' own states, stores
 * the result, and restarts location updates or schedules a rescue. Waits use a condition that
 * signal() wakes.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.class_interface.KLLocationValue;
import com.kl.kitlocate.interfaces.KLMotionDetection;
import com.kl.kitlocate.services.KLLocationService;
import com.kl.kitlocate.services.KLRescueService;
import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProcessManager {

	/**
	 * Each wait phase makes at most maxRetries waits of timeoutMs each, so up to 4 × 10 s = 40 s
	 * per phase and 80 s for both phases.
	 */
	private final long timeoutMs;
	private final long maxRetries;
	private final LocationService dataSource;
	private final Lock lock = new ReentrantLock();
	private final Condition condition = lock.newCondition();

	public ProcessManager(final LocationService dataSource) {
		super();
		this.dataSource = dataSource;
		this.timeoutMs = 10000; // 10 seconds
		this.maxRetries = 4;
	}

	/**
	 * Returns at once; the round runs on its own thread.
	 */
	public void startProcess(final Context context, final PrefsStore prefs, final long timeStamp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runProcess(context, prefs, timeStamp);
			}
		}).start();
	}

	/**
	 * synchronized keeps a second round on this instance waiting until this one ends, while the
	 * Lock serves the condition. await releases the Lock but not the monitor, so signal(), which
	 * takes only the Lock, can still wake this round.
	 */
	private synchronized void runProcess(final Context context, final PrefsStore prefs, final long processStartTime) {
		this.lock.lock();
		try {

			// Acquiring wake lock to ensure that device does not sleep in the middle of running process
			final WakeLockTask wl = new WakeLockTask(context, "PROCESS", true, KLConstants.processWakeLockLog);
			MasterSlaveState msok = null;
			// A round that fails the terms check below reports this result and does nothing else.
			String result = "no need";

			// This is the state stored by the previous round through msok.store; its master
			// decides whether a non-forced request is accepted.
			MasterSlaveState lastState = MasterSlaveState.load(prefs);
			boolean okTerms = false;

			// Get current process
			final ExtraProcess currentProcess = this.dataSource.getCurrentRequest();

			// If current process is forced to run, then the terms are okay to continue
			if (currentProcess.isForce()) {
				okTerms = true;

				// Make sure the location service is running
				KLLocationService.restart(context, "Process");
			} else if (currentProcess.hasSameId(lastState.getMaster())) {
				// Otherwise, continue only if the request came from the last known master
				okTerms = true;
			}

			if (okTerms) {
				// Cancel any scheduled rescue
				KLRescueService.cancel(context);

				// Publish the location in the background
				this.publishLocation(context, prefs, currentProcess);

				boolean isMasterSlaveChosen = false;
				// Wait until we get all master and slave ACK or the maxRetries are done
				for (long i = 0; i < this.maxRetries; i++)
				{
					try {
						// An interrupt is swallowed and counts as one spent wait.
						this.condition.await(this.timeoutMs, TimeUnit.MILLISECONDS);
					} catch (final InterruptedException e) {
					}

					if (currentProcess.isForce()) {
						// True when all ACK received from all devices with all packages
						if (this.areAllLoyal(currentProcess, this.dataSource.getRequestStore(), true, this.dataSource.getListenerStore(), true)) {
							isMasterSlaveChosen = true;
						}

					}
					else {
						// True when ACK received from all members of the last state
						if (this.areAllLoyal(currentProcess, lastState.getMembers(), false, this.dataSource.getListenerStore(), true)) {
							isMasterSlaveChosen = true;
						}
					}

					// If all ACK received, stop wait
					if (isMasterSlaveChosen) {
						break;
					}
				}

				// Look for types of failures
				boolean ignoreError = false;
				result = "Unknown";
				// Snapshot of the parameter replies; replies arriving later are not seen by the
				// ranking below.
				final ArrayList<ExtraParameters> reqs = this.dataSource.getListenerStore().getItems();

				// When not all replies came, a forced round is an error, and so is a round where
				// this package was last master with slaves. If it was last master with no slaves,
				// the error is ignored. Otherwise the error is ignored only if the last master (or
				// no last master) and this package are both among the same-origin replies.
				if (!isMasterSlaveChosen) {
					if (currentProcess.isForce()) {
						// don't ignore error
						result = "ACK vs Params 2";
					}
					else if (lastState.getMaster() != null && lastState.getMaster().isOwnPackage(prefs)) {
						if (lastState.getSlaves().size() > 0) {
							// don't ignore error
							result = "ACK vs Params 1";
						}
						else {
							ignoreError = true;
						}
					}
					else {
						// Starts true when there was no last master, since then there is none to
						// find.
						boolean isMasterKnown = lastState.getMaster() == null;
						boolean isMECorrect = false;

						for (final ExtraParameters extraParams : reqs) {
							if (isMasterKnown && isMECorrect) {
								break;
							}
							if (currentProcess.isSameOrigin(extraParams)) {
								if (!isMasterKnown && extraParams.hasSameId(lastState.getMaster())) {
									isMasterKnown = true;
								}
								if (!isMECorrect && extraParams.isOwnPackage(prefs)) {
									isMECorrect = true;
								}
							}
						}

						if (isMasterKnown && isMECorrect) {
							ignoreError = true;
						}
						else {
							// don't ignore error
							result = "ACK vs Params ME," + isMECorrect + ",MASTER," + isMasterKnown;
						}
					}
				}
				else {
					ignoreError = true;
				}

				// Assigning MASTER and SLAVES
				ExtraParameters masterMA = null;
				final ArrayList<ExtraParameters> slavesMA = new ArrayList<ExtraParameters>();
				// Ranks the same-origin replies: every replier in a forced round, otherwise only
				// last-state members. The first candidate becomes master, and a better one demotes
				// it to slaves. With replies A, B, C, where B beats A and C does not beat B, the
				// master is B and the slaves are A then C.
				for (final ExtraParameters extraParams : reqs) {
					if (currentProcess.isSameOrigin(extraParams)) {
						boolean atLeastOnePackageDiscovered = false;
						if (currentProcess.isForce()) {
							atLeastOnePackageDiscovered = true;
						}
						else if (ExtraBaseObject.containsId(extraParams, lastState.getMembers())) {
							atLeastOnePackageDiscovered = true;
						}
						if (atLeastOnePackageDiscovered) {
							if (masterMA == null) {
								extraParams.setChosen(true);
								masterMA = extraParams;
							}
							else if (extraParams.isBetterThan(masterMA)) {
								masterMA.setChosen(false);
								slavesMA.add(masterMA);
								extraParams.setChosen(true);
								masterMA = extraParams;
							}
							else {
								slavesMA.add(extraParams);
								extraParams.setChosen(false);
							}
						}
					}
				}

				// Checking for Master
				boolean imMasterMA = false;
				// No candidate replied: this package takes the master role with fresh parameters,
				// and the round is an error even if the replies above were complete.
				if (masterMA == null) {
					result = "Not found Master";
					ignoreError = false;
					imMasterMA = true;
					masterMA = new ExtraParameters(prefs, currentProcess);
				}
				else if (masterMA.isOwnPackage(prefs)) {
					imMasterMA = true;
				}

				// Not the master: schedule a rescue
				if (!imMasterMA) {

					KLRescueService.schedule(context, prefs);
				}

				// Sending ACK of received message (action 3)
				final MasterSlaveState stateMA = new MasterSlaveState(prefs, currentProcess, masterMA, slavesMA);
				MasterSlaveReceiver.getInstance().getDispatcher()
				.sendAction(context, stateMA,
						3);

				// Wait until Master and Slaves ACK
				for (int loopCounter = 0; loopCounter < this.maxRetries; loopCounter++)
				{
					try {
						this.condition.await(this.timeoutMs, TimeUnit.MILLISECONDS);
					} catch (final InterruptedException e) {
					}
					// Look into Master & Slaves confirmation
					final ArrayList<MasterSlaveState> sess = this.dataSource.getSessionStore().getItems();

					// Ends early once every member of the proposed state has a same-origin session
					// entry with its id.
					if (ExtraBaseObject.areAllLoyal(currentProcess, stateMA.getMembers(), true, sess, true)) {
						break;
					}
				}
				// A fresh snapshot after the waits, so states that arrived during the last wait
				// count.
				final ArrayList<MasterSlaveState> sess = this.dataSource.getSessionStore().getItems();

				ArrayList<ExtraParameters> slavesList = new ArrayList<ExtraParameters>();
				// A slave counts as confirmed when its own same-origin state names the same
				// master.
				for (final MasterSlaveState state : sess) {

					if (state.isSameOrigin(currentProcess)) {
						if (state.getMaster().hasSameId(masterMA)) {
							for (ExtraParameters slave : slavesMA) {
								if (state.hasSameId(slave)) {
									slavesList.add(slave);
								}
							}
						}
					}
				}

				boolean restartLocation;
				if (!imMasterMA) {
					// Check that the master's state lists this package as a slave
					boolean masterOkMA = false;
					// Only the first same-origin state sent by the master is checked; the loop
					// stops there whether or not that state lists this package.
					for (final MasterSlaveState state : sess) {
						if (currentProcess.isSameOrigin(state) && state.hasSameId(masterMA)) {
							if (state.getMaster().hasSameId(masterMA)) {
								for (final ExtraParameters slave : state.getSlaves()) {
									if (slave.isOwnPackage(prefs)) {
										masterOkMA = true;
										break;
									}
								}
							}
							break;
						}
					}

					// The fallback state names this package's own fresh parameters as master with
					// no slaves, and location updates restart.
					if (!masterOkMA) {
						ignoreError = false;
						// Send a state without a master
						msok = new MasterSlaveState(prefs, currentProcess, new ExtraParameters(
								prefs, currentProcess), new ArrayList<ExtraParameters>());
						result = "Master not obey";
						restartLocation = true;
					}
					else {
						msok = new MasterSlaveState(prefs, currentProcess, masterMA, slavesList);
						restartLocation = false;
					}
				}
				else {
					// The master keeps only confirmed slaves; any chosen slave missing from
					// slavesList makes the round an error.
					if (!ExtraBaseObject.areAllLoyal(currentProcess, slavesMA, true, slavesList, true)) {
						ignoreError = false;
						result = "Not all slaves loyal";
					}
					msok = new MasterSlaveState(prefs, currentProcess, masterMA, slavesList);
					restartLocation = true;
				}
				// The master passes the feature managers of all members on
				if (imMasterMA) {
					// Gathers the non-null feature managers of same-origin repliers that are
					// members of the final state. An IterationParams is then built from them with
					// the current delay, problem counter and location; the new object is not kept
					// here.
					final ArrayList<IterationParams> listenrsFM = new ArrayList<IterationParams>();
					for (final ExtraParameters param : reqs) {
						if (currentProcess.isSameOrigin(param) && ExtraBaseObject.containsId(param, msok.getMembers())) {
							if (param.getFeatureManager() != null) {
								listenrsFM.add(param.getFeatureManager());

							}
						}
					}
					if (listenrsFM.size() > 0) {
						final long problem = IterationParams.getProblemCounter(prefs);
						final long delay = IntervalUtils.getDelay(prefs);
						new IterationParams(prefs, "ProcessManager: ", delay, problem,
								KLLocationValue.isLocationFound(currentProcess.getProcessData().getLocation()),
								listenrsFM, currentProcess.getProcessData().getLocation(), false);
					}
				}
				// The previous flag is read before the new value is written, so logMasterSlaves
				// can compare the two.
				final boolean lastIgnoreError = prefs.getBoolean(KLConstants.settingIgnoreError);
				// Stored for MasterSlaveState.load in the next round, so this state's master
				// decides which later requests pass the terms check.
				msok.store(prefs);
				prefs.putBoolean(KLConstants.settingIgnoreError, ignoreError);

				if (ignoreError) {
					// Reset counters
					LocationRequestHandler.resetCounters(prefs);
				}

				if (restartLocation) {
					// Restart location updates
					KLLocationService.schedule(context, IntervalUtils.getLocationInterval(prefs),
							false, false, true, true);
				}

				// Logging for Mabsut for Master Slaves
				logMasterSlaves(prefs, ignoreError, lastIgnoreError, msok, lastState, result);

				// Overwritten after logging, so reportResult receives "finish" for every accepted
				// round and the failure reason reaches only the state log.
				result = "finish";
				LocateHelper.ignoreHandler(context, ignoreError, msok);
			}

			// Runs for accepted and rejected rounds alike, stopping the request and releasing the
			// wake lock with no delay.
			reportResult(prefs, processStartTime, wl, result);
		}
		finally {
			this.lock.unlock();
		}
	}

	/**
	 * Wakes the waits of the running round once a reply it waits for has arrived. A reply that
	 * comes before the round waits wakes nothing; the round sees it when that wait times out.
	 */
	public void signal() {
		this.lock.lock();
		try {
			this.condition.signalAll();
		}
		finally {
			this.lock.unlock();
		}
	}

	/**
	 * Runs on its own thread, so the first wait in runProcess overlaps with it.
	 */
	private void publishLocation(final Context context, final PrefsStore prefs, final ExtraProcess currentProcess) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				KLLocationValue location = currentProcess.getProcessData().getLocation();
				// A missing location is logged with code "459" and replaced by an empty value, so
				// the feature iteration still runs.
				if (location != null) {
					// Store locations that came from another package
					if (!currentProcess.isOwnPackage(prefs)) {
						LocationController.getInstance().shouldStore(prefs, location);
					}
				}
				else {
					LocateHelper.logError(context, "459", null);
					location = new KLLocationValue();
				}
				// Release the service lock
				SyncState.serviceLock.release();

				// Launch featureIteration to check if around any feature
				boolean reuseOldLocation = currentProcess.getProcessData().isActive();
				boolean iterationCall = currentProcess.getProcessData().isEnabled();
				final HashMap<KLMotionDetection.MotionFeature, KLMotionDetection.MotionState> motionStatesMap = currentProcess.getProcessData().getMotionStates();
				final IterationInput iterationInput = new IterationInput(reuseOldLocation, iterationCall, location, motionStatesMap);
				FeatureManager.runFeatureIteration(context, iterationInput);

				// These parameters are built in the request's thread, so they pass the same-origin
				// checks against currentProcess.
				final ExtraParameters stateMA = new ExtraParameters(prefs, currentProcess);

				// Send own parameters (action 4)
				MasterSlaveReceiver.getInstance().getDispatcher().
				sendAction(context, stateMA, 4);
			}
		}).start();
	}

	/**
	 * These overloads pass snapshot copies from getItems to ExtraBaseObject.areAllLoyal.
	 */
	private <T extends ExtraBaseObject, O extends ExtraBaseObject> boolean areAllLoyal(final ExtraBaseObject key, final ThreadSafeList<T> arr1, final boolean compareOriginArr1,
			final ThreadSafeList<O> arr2, final boolean compareOriginArr2) {
		return this.areAllLoyal(key, arr1.getItems(), compareOriginArr1, arr2, compareOriginArr2);
	}

	private <T extends ExtraBaseObject, O extends ExtraBaseObject> boolean areAllLoyal(final ExtraBaseObject key, final ArrayList<T> arr1, final boolean compareOriginArr1,
			final ThreadSafeList<O> arr2, final boolean compareOriginArr2) {
		return ExtraBaseObject.areAllLoyal(key, arr1, compareOriginArr1, arr2.getItems(), compareOriginArr2);
	}

	private void reportResult(final PrefsStore prefs, final long processStartTime, final WakeLockTask wl, final String result) {
		this.dataSource.stopRequest(prefs, processStartTime, result);
		if (wl != null) {
			wl.releaseLater(prefs.getContext(), 0L);
		}
	}

	/**
	 * Logs only when the flag is on and either the ignore-error value changed or the state differs
	 * from lastState; allowIgnoringError carries the previous value. Slave ids are joined with
	 * commas and cut to size - 1 characters when at least size long. With size 10, "pkg.a,pkg.b,"
	 * becomes "pkg.a,pkg", while the count in Slaves(n) stays the full number.
	 */
	private void logMasterSlaves(final PrefsStore prefs, final boolean ignoredError, final boolean allowIgnoringError, final MasterSlaveState state, final MasterSlaveState lastState,
			final String result) {
		if (prefs.isFlagOn(KLConstants.MASTER_SLAVE_STATE_LOG)) {
			if (ignoredError != allowIgnoringError || !MasterSlaveState.isSameState(lastState, state)) {
				final ExtraParameters master = state.getMaster();
				final List<ExtraParameters> slaves = state.getSlaves();
				StringBuilder msg = new StringBuilder();
				msg.append("Mabsut:");
				if (ignoredError) {
					msg.append("True");
				}
				else {
					msg.append("False(" + result + ")");
				}

				msg.append(",");
				msg.append("Master:");
				if (master != null) {
					msg.append(master.getId());
				}
				else {
					msg.append("Null");
				}

				StringBuilder slavesStr = new StringBuilder();
				msg.append(",");
				msg.append("Slaves" + "(" + slaves.size() + "):");
				for (ExtraParameters slave : slaves) {
					slavesStr.append(slave.getId());
					slavesStr.append(",");
				}
				String slavesStrFinal = slavesStr.toString();
				int size = prefs.getInt(KLConstants.slaveIdsLogLength);
				if (slavesStr.length() >= size) {
					slavesStrFinal = slavesStr.substring(0, size - 1);
				}

				msg.append(slavesStrFinal);
				prefs.logEvent("MASTER_SLAVE", msg.toString(), KLConstants.MASTER_SLAVE_STATE_LOG);
			}
		}
	}
}
