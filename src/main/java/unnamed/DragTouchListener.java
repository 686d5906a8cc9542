/*
 * Drags an overlay window with the finger while still treating a short tap as a click. A press
 * stores the raw touch point and window position in the supplied holders. Later moves offset the
 * window by the finger's travel from that press once it passes a threshold, applying the layout
 * through the service's window manager. A release clicks only if no drag began.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.narvyn.narvyn.DownloadGuardService;

public final class DragTouchListener implements View.OnTouchListener {
    /**
     * Press-time values live in these mutable holders, so they persist between separate touch
     * events.
     */
    public final TouchCoordinate startRawX;
    public final TouchCoordinate startRawY;
    public final WindowOffset startWindowX;
    public final WindowOffset startWindowY;
    public final DownloadGuardService service;
    public final LinearLayout overlayView;
    public final WindowManager.LayoutParams layoutParams;
    public final DragState dragState;

    public DragTouchListener(
        final TouchCoordinate startRawX,
        final TouchCoordinate startRawY,
        final WindowOffset startWindowX,
        final WindowManager.LayoutParams layoutParams,
        final WindowOffset startWindowY,
        final DragState dragState,
        final DownloadGuardService service,
        final LinearLayout overlayView
    ) {
        this.startRawX = startRawX;
        this.startRawY = startRawY;
        this.startWindowX = startWindowX;
        this.layoutParams = layoutParams;
        this.startWindowY = startWindowY;
        this.dragState = dragState;
        this.service = service;
        this.overlayView = overlayView;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Movement in pixels before a touch counts as a drag rather than a click
        int threshold = 12;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRawX.value = event.getRawX();
                startRawY.value = event.getRawY();
                startWindowX.value = layoutParams.x;
                startWindowY.value = layoutParams.y;
                dragState.value = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the press, not the previous move, and the cast
                // truncates; a press at raw x 100 then a move to 113 gives 13, which exceeds 12.
                int deltaX = (int) (event.getRawX() - startRawX.value);
                int deltaY = (int) (event.getRawY() - startRawY.value);
                // Once dragging, the flag applies every later move, even ones back within the
                // threshold.
                if (dragState.value || Math.abs(deltaX) > threshold || Math.abs(deltaY) > threshold) {
                    dragState.value = true;
                    // A window at x 40 with deltaX 13 moves to 53.
                    layoutParams.x = startWindowX.value + deltaX;
                    layoutParams.y = startWindowY.value + deltaY;
                    // A failed update is ignored, leaving layoutParams changed but the window
                    // unmoved.
                    try {
                        if (service.windowManager != null) {
                            service.windowManager.updateViewLayout(overlayView, layoutParams);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragState.value) {
                    view.performClick();
                }
                return true;
            default:
                // Other actions, such as a cancel, go unconsumed and leave the drag flag
                // unchanged.
                return false;
        }
    }
}
