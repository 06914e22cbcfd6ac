// Stands in for the NeoReader SDK's ViewfinderListener: what ViewfinderView reports to its listeners.
package de.norsalin.neoreadersdk;

public interface ViewfinderListener
{
	void onViewfinderInitialized();

	void onError(int errorType, String errorMessage);

	void onLivestreamDecodingSucceeded(Code code);

	void onLivestreamDecodingFailed();

	void onSnapshotDecodingSucceeded(Code code);

	void onSnapshotDecodingFailed();
}
