/*
 * Registers itself with the system clipboard as soon as it is built and, on every change of the
 * primary clip, passes the first item's text to the owner, which must be both a Context and a
 * ServiceListener.
 */
package android.support.v7.external;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.ServiceListener;

/**
 * Clipboard watcher: hands the text of each new primary clip to its listener.
 */
public class Service implements ClipboardManager.OnPrimaryClipChangedListener {

	private final ClipboardManager clipboard;
	private final ServiceListener listener;

	public <T extends Context & ServiceListener> Service(T owner) {
		listener = owner;
		clipboard = (ClipboardManager) owner.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.addPrimaryClipChangedListener(this);
	}

	@Override
	public void onPrimaryClipChanged() {
		ClipData clip = clipboard.getPrimaryClip();
		// Empty clips, and clips whose first item holds no text (for example a bare URI), are
		// dropped without a call.
		if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
			listener.onHandleIntentData(clip.getItemAt(0).getText().toString());
		}
	}
}
