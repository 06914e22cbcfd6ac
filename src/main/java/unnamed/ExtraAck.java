/*
 * Acknowledgement message that takes its id, broadcast id and thread from the base class; toString
 * prints these four values.
 */
package unnamed;

public class ExtraAck extends ExtraBaseObject {

	public ExtraAck(final PrefsStore prefs, final ExtraBaseObject request) {
		super(prefs, request);
	}

	@Override
	public String toString() {
		return "ExtraAck [getId()=" + this.getId() + ", getThreadBroadcastId()=" + this.getThreadBroadcastId() + ", getThreadId()=" + this.getThreadId() + ", getBroadcastId()="
		+ this.getBroadcastId() + "]";
	}

}
