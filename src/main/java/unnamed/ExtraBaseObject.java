/*
 * Base for the messages exchanged between packages. Each message carries the sender's package id,
 * a broadcast id, and a thread (threadId, threadBroadcastId) naming the round it belongs to. A
 * message built from prefs draws the next broadcast id from a counter stored in prefs. It then
 * joins the thread of the request it answers, or starts its own thread. hasSameId, isSameOrigin
 * and the static helpers compare messages so that callers can match replies to requests of the
 * same round.
 */
package unnamed;

import android.content.Context;

import com.kl.kitlocate.shared.KLConstants;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class ExtraBaseObject implements Serializable {

	/**
	 * Reads the package name through the application context; the prefs constructor uses it as the
	 * message id.
	 */
	public static String getPackageName(final Context context) {
		return context.getApplicationContext().getPackageName();
	}

	private String id;

	private final long broadcastId;

	private String threadId;
	private long threadBroadcastId;

	public boolean isOwnPackage(final PrefsStore prefs) {
		return this.getId().equals(getPackageName(prefs.getContext()));
	}

	public ExtraBaseObject(final PrefsStore prefs, final ExtraBaseObject request) {
		super();
		final String idTemp = getPackageName(prefs.getContext());
		this.setId(idTemp);
		this.broadcastId = nextBroadcastId(prefs);
		// With a request, the message joins that request's thread. Without one, the thread is the
		// message itself: a broadcastId of 42 also gives a threadBroadcastId of 42.
		if (request != null) {
			this.setThreadId(request.getId());
			this.setThreadBroadcastId(request.getBroadcastId());
		} else {
			this.setThreadId(this.getId());
			this.setThreadBroadcastId(this.getBroadcastId());

		}
	}

	public ExtraBaseObject(final String id, final long broadcastId) {
		super();
		this.id = id;
		this.broadcastId = broadcastId;

		// A message built this way always starts its own thread.
		this.setThreadId(id);
		this.setThreadBroadcastId(broadcastId);
	}

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public boolean hasSameId(final ExtraBaseObject other) {
		boolean ok = false;
		if (other != null) {
			if (this.getId().equals(other.getId())) {
				ok = true;
			}
		}
		return ok;
	}

	public boolean isSameOrigin(final ExtraBaseObject other) {
		boolean ok = true;
		// When this thread broadcast id equals the RequestKind constant's value, only the thread
		// broadcast ids are compared. Otherwise both the thread id (ignoring case) and the thread
		// broadcast id must match.
		if (this.threadBroadcastId == LocationRequestHandler.RequestKind.NOT_MABSUT_OR_RESCUE.getValue()) {
			if (other.getThreadBroadcastId() != this.threadBroadcastId) {
				ok = false;
				
			}
		}
		else if (this.getThreadBroadcastId() != other.getThreadBroadcastId() || !this.getThreadId().equalsIgnoreCase(other.getThreadId())) {
			ok = false;

		}
		
		return ok;
	}

	public long getThreadBroadcastId() {
		return this.threadBroadcastId;
	}

	private void setThreadBroadcastId(final long threadBroadcastId) {
		this.threadBroadcastId = threadBroadcastId;
	}

	public String getThreadId() {
		return this.threadId;
	}

	private void setThreadId(final String threadId) {
		this.threadId = threadId;
	}

	public long getBroadcastId() {
		return this.broadcastId;
	}

	/**
	 * Static and synchronized, so two callers in this process cannot read the same stored value.
	 * For example, a stored 41 yields 42, and 42 is stored back.
	 */
	static synchronized long nextBroadcastId(PrefsStore prefs) {
		long newId = prefs.getLong(KLConstants.settingLastUpdateTime) + 1;
		prefs.putLong(KLConstants.settingLastUpdateTime, newId);
		return newId;
	}

	@Override
	public String toString() {
		return "ExtraBaseObject [id=" + this.id + ", broadcastId=" + this.broadcastId + ", threadId=" + this.threadId + ", threadBroadcastId=" + this.threadBroadcastId + "]";
	}

	public static boolean containsId(final ExtraBaseObject s, final ArrayList<? extends ExtraBaseObject> set)
	{
		boolean ok = false;
		for (final ExtraBaseObject item : set)
		{
			if (s.hasSameId(item))
			{
				ok = true;
				break;
			}
		}
		return ok;
	}

	/**
	 * Each arr1 item needs an arr2 item with the same id. When compareOriginArr1 is set, an arr1
	 * item of another origin is skipped. When compareOriginArr2 is set, arr2 items of another
	 * origin are ignored. The first unmatched item returns false.
	 */
	public static <T extends ExtraBaseObject, O extends ExtraBaseObject> boolean areAllLoyal(final ExtraBaseObject key, final ArrayList<T> arr1, final boolean compareOriginArr1,
			final ArrayList<O> arr2, final boolean compareOriginArr2) {

		boolean ok = true;
		for (final T objFromArr1 : arr1)
		{
			if (compareOriginArr1 && !key.isSameOrigin(objFromArr1)) {
				ok = false;
				continue;
			}
			boolean areSame = false;
			for (final ExtraBaseObject objFromArr2 : arr2)
			{
				if (compareOriginArr2 && !key.isSameOrigin(objFromArr2)) {
					continue;
				}
				if (objFromArr2.hasSameId(objFromArr1)) {
					areSame = true;
				}
			}
			if (!areSame)
			{
				ok = false;
				break;
			}
			// ok goes back to true after each matched item, so a skipped item decides the result
			// only if no matched item follows it; an empty arr1 gives true.
			ok = true;
		}
		return ok;
	}

}
