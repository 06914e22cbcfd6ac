/*
 * Plain message built from a given id and broadcast id; it starts its own thread.
 */
package unnamed;

public class ExtraBasic extends ExtraBaseObject {

	public ExtraBasic(final String id, final long broadcastId) {
		super(id, broadcastId);
	}

}
