/*
 * A Runnable that carries one of two deferred notifications, chosen by kind. For kind 0, it calls
 * onTrackChanged on a holder's track listener with the stored event. For kind 1, it walks a copied
 * list of ListenerItem entries. Each constructor sets kind and target together, so run can cast
 * target to the type that matches kind.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CallbackNotifier implements Runnable {
	public final int mode;
	public final Object target;
	public final int kind;

	public CallbackNotifier(TrackListenerHolder holder, int event) {
		kind = 0;
		this.target = holder;
		this.mode = event;
	}

	public CallbackNotifier(List callbacks, int mode, Throwable throwable) {
		kind = 1;
		PigeonErrors.checkNotNull("initCallbacks cannot be null", callbacks);

		// The copy is private to this task, so a caller adding to or removing from its list after
		// construction does not change which items run visits.
		this.target = new ArrayList(callbacks);
		this.mode = mode;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				TrackListener trackListener = ((TrackListenerHolder) this.target).listener;

				// A holder whose listener is unset produces no call.
				if (trackListener != null) {
					trackListener.onTrackChanged(this.mode);
				}
				return;
			default:
				ArrayList arrayList = (ArrayList) this.target;
				int size = arrayList.size();
				// Only mode 1 notifies the listeners.
				if (this.mode != 1) {
					// In every other mode, each element is only cast to ListenerItem, which throws
					// on an element of another type; no listener method is called.
					for (int i = 0; i < size; i++) {
						((ListenerItem) arrayList.get(i)).getClass();
					}
				} else {
					for (int i = 0; i < size; i++) {
						((ListenerItem) arrayList.get(i)).notifyListener();
					}
				}
				return;
		}
	}
}
