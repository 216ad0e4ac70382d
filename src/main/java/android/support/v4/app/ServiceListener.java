package android.support.v4.app;

/**
 * Receives the text of each new clip from the clipboard watcher (android.support.v7.external.Service).
 */
public interface ServiceListener {
	void onHandleIntentData(String text);
}
