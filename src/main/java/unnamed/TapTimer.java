/*
 * Runs one of two delayed actions for a PopupTouchForwarder, acting on its anchor view.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * The timers PopupTouchForwarder posts on ACTION_DOWN. Kind 0 (tap timeout) keeps the anchor's
 * parent from intercepting the gesture; kind 1 (long-press timeout) starts forwarding.
 */
public final class TapTimer implements Runnable {
    public final PopupTouchForwarder forwarder;
    public final int kind;

    public TapTimer(PopupTouchForwarder forwarder, int kind) {
        this.forwarder = forwarder;
        this.kind = kind;
    }

    @Override
    public void run() {
        View anchor = forwarder.anchorView;
        if (kind == 0) {
            if (anchor.getParent() != null) {
                anchor.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return;
        }
        // The pending timers are cancelled before any early return, so this happens even when the
        // anchor takes the long click itself.
        forwarder.cancelPending();
        // A disabled anchor, or one whose own long click handles the press, gets no forwarding.
        if (!anchor.isEnabled() || anchor.isLongClickable() && anchor.performLongClick()) {
            return;
        }
        if (forwarder.onForwardingStarted()) {
            anchor.getParent().requestDisallowInterceptTouchEvent(true);
            long now = SystemClock.uptimeMillis();
            // A synthetic ACTION_CANCEL ends the anchor's own handling of the gesture, so it stops
            // reacting once forwarding takes over.
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
            anchor.onTouchEvent(cancel);
            cancel.recycle();
            forwarder.forwarding = true;
        }
    }
}
