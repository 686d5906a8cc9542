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
		// The list is copied, so later changes to the caller's list do not affect this run.
		PigeonErrors.checkNotNull("initCallbacks cannot be null", callbacks);

		this.target = new ArrayList(callbacks);
		this.mode = mode;
	}

	@Override
	public final void run() {
		int i = this.kind;
		int i2 = this.mode;
		TrackListener trackListener;
		Object obj = this.target;
		switch (i) {
			case 0:
				TrackListenerHolder trackListenerHolder = (TrackListenerHolder) obj;
				trackListener = (TrackListener) trackListenerHolder.listener;

				// A holder with no listener is skipped.
				if (trackListener != null) {
					trackListener.onTrackChanged(i2);
				}
				return;
			default:
				ArrayList arrayList = (ArrayList) obj;
				int size = ((ArrayList) obj).size();
				// Only mode 1 notifies the listeners.
				if (i2 != 1) {
					for (i = 0; i < size; i++) {
						((ListenerItem) arrayList.get(i)).getClass();
					}
				} else {
					for (i = 0; i < size; i++) {
						((ListenerItem) arrayList.get(i)).notifyListener();
					}
				}
				return;
		}
	}
}
