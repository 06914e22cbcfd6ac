/*
 * Process request handed to ProcessManager: the iteration input (location, motion states and two
 * flags) and whether the round is forced. It starts its own thread, so its id and broadcast id
 * define the round's origin.
 */
package unnamed;

public class ExtraProcess extends ExtraBaseObject {

	private IterationInput processData;
	private boolean force;

	public ExtraProcess(final String id, final int broadcastId, final boolean force, final IterationInput iterationInput) {
		super(id, broadcastId);
		this.force = force;
		this.processData = iterationInput;
	}

	public IterationInput getProcessData() {
		return processData;
	}

	@Override
	public String toString() {
		return "ExtraProcess [lvLocation=" + processData.getLocation() + ", reuseOldLocation=" + processData.isActive() + ", iterationCall=" + processData.isEnabled() + ", force=" + force
				+ ", motionStatesMap=" + processData.getMotionStates() + "]";
	}

	public boolean isForce() {
		return force;
	}

}
