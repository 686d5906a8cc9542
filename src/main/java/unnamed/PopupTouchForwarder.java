/*
 * Watches touches on an anchor view and, once a move carries the pointer outside the anchor's
 * bounds plus touch slop, switches to relaying the gesture to a popup's list view. Before
 * forwarding, onTouch posts tap and long-press timers on ACTION_DOWN and checks ACTION_MOVE
 * positions against the bounds. While forwarding, it translates each event into the list's
 * coordinates and passes it on. Subclasses supply the popup and decide, in onForwardingStarted,
 * whether forwarding actually begins. The shared fields forwarding and activePointerId carry state
 * between calls; detaching resets forwarding and activePointerId.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class PopupTouchForwarder implements View.OnTouchListener, View.OnAttachStateChangeListener {
    /**
     * Halfway between the tap and long-press timeouts; for example, with a 100 ms tap timeout and
     * a 500 ms long-press timeout it is (100 + 500) / 2 = 300 ms.
     */
    public final int longPressTimeout;
    public final View anchorView;
    /**
     * Id of the pointer that went down first; MOVE handling and forwarding follow only this
     * pointer.
     */
    public int activePointerId;
    public final float touchSlop;
    public boolean forwarding;
    public final int tapTimeout;
    /**
     * Reused for both screen-location lookups in onTouch, so no array is allocated per event.
     */
    public final int[] locationBuffer = new int[2];
    public TapTimer longPressRunnable;
    public TapTimer tapRunnable;

    public PopupTouchForwarder(View anchor) {
        this.anchorView = anchor;
        // Makes the anchor long-clickable and registers this forwarder for attach and detach
        // events, so state can be cleared when the view leaves its window.
        anchor.setLongClickable(true);
        anchor.addOnAttachStateChangeListener(this);
        ViewConfiguration vc = ViewConfiguration.get(anchor.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        this.tapTimeout = ViewConfiguration.getTapTimeout();
        this.longPressTimeout = (this.tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    public abstract boolean onForwardingStarted();

    public abstract ListPopup getPopup();

    /**
     * Always returns true, so in onTouch the result of dismissing is a forwarding flag of false.
     */
    public boolean dismissPopup() {
        ListPopup listPopup = this.getPopup();
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        }
        return true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The returned value also counts the state before this event, so the event that ends
        // forwarding, such as ACTION_UP, is still consumed.
        boolean wasForwarding = this.forwarding;
        int pointerId = this.activePointerId;
        View anchor = this.anchorView;

        boolean consumed;
        if (wasForwarding) {
            // Forward the event to the popup's list, translated into its coordinates.
            ListPopup listPopup = this.getPopup();
            if (listPopup != null && listPopup.isShowing()) {
                PopupListView listView = (PopupListView) listPopup.getListView();
                if (listView != null && listView.isShown()) {
                    // Works on a copy, leaving the caller's event untouched. Adding the anchor's
                    // screen position and then subtracting the list's converts anchor coordinates
                    // to list coordinates. For example, a point at (10, 20) with the anchor at
                    // (100, 200) and the list at (80, 400) becomes (30, -180).
                    MotionEvent ev = MotionEvent.obtainNoHistory(event);
                    int[] xy = this.locationBuffer;
                    anchor.getLocationOnScreen(xy);
                    ev.offsetLocation(xy[0], xy[1]);
                    listView.getLocationOnScreen(xy);
                    ev.offsetLocation(-xy[0], -xy[1]);
                    boolean result = listView.forwardTouchEvent(ev, pointerId);
                    ev.recycle();
                    int actionMasked = event.getActionMasked();
                    // Forwarding continues only while the list accepts events and the gesture has
                    // not ended with UP or CANCEL.
                    if (result && actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                        consumed = true;
                        forwarding = consumed;
                        return (consumed || wasForwarding);
                    }
                }
            }

            // If the popup or list is gone, or the gesture ended, the popup is closed and
            // forwarding stops.
            boolean dismissed = this.dismissPopup();
            consumed = !dismissed;
        } else {
            consumed = false;

            if (anchor.isEnabled()) {
                int actionMasked = event.getActionMasked();
                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        // Only ACTION_DOWN records the pointer and arms both timers. The timer
                        // objects are created once and reused on later presses.
                        this.activePointerId = event.getPointerId(0);
                        if (this.tapRunnable == null) {
                            this.tapRunnable = new TapTimer(this, 0);
                        }
                        anchor.postDelayed(this.tapRunnable, this.tapTimeout);
                        if (this.longPressRunnable == null) {
                            this.longPressRunnable = new TapTimer(this, 1);
                        }
                        anchor.postDelayed(this.longPressRunnable, this.longPressTimeout);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        cancelPending();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int pointerIndex = event.findPointerIndex(pointerId);
                        // A negative index means the tracked pointer is not in this event, so the
                        // move is ignored.
                        if (pointerIndex < 0) {
                            break;
                        }

                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        // Start forwarding once the pointer leaves the anchor (plus touch slop).
                        if (!(x >= -this.touchSlop) || !(y >= -this.touchSlop)
                                || !(x < anchor.getRight() - anchor.getLeft() + this.touchSlop)
                                || !(y < anchor.getBottom() - anchor.getTop() + this.touchSlop)) {
                            cancelPending();
                            // Stops ancestors from intercepting the rest of this gesture, so later
                            // events keep arriving at this listener.
                            anchor.getParent().requestDisallowInterceptTouchEvent(true);
                            if (this.onForwardingStarted()) {
                                consumed = true;
                            }
                        }
                        break;
                }
            }
            if (consumed) {
                // After forwarding begins, the anchor is sent a synthetic ACTION_CANCEL so it
                // drops its own press handling for this gesture.
                long now = SystemClock.uptimeMillis();
                MotionEvent cancelEvent = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                anchor.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
        }
        forwarding = consumed;
        return (consumed || wasForwarding);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Clears the forwarding state and the tracked pointer, and removes a queued tap timer.
        this.forwarding = false;
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
        TapTimer tapTimer = this.tapRunnable;
        if (tapTimer != null) {
            this.anchorView.removeCallbacks(tapTimer);
        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    /**
     * Removes both queued timers; each one is skipped if it was never created.
     */
    public final void cancelPending() {
        TapTimer longTapRunnable = this.longPressRunnable;
        View anchor = this.anchorView;
        if (longTapRunnable != null) {
            anchor.removeCallbacks(longTapRunnable);
        }

        TapTimer tapRunnable = this.tapRunnable;
        if (tapRunnable != null) {
            anchor.removeCallbacks(tapRunnable);
        }
    }
}
