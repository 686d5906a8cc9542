package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/** The list of a ListPopup; it takes the touch events a PopupTouchForwarder hands on. */
public class PopupListView extends ListView {
    public View pressedView;

    public PopupListView(Context context) {
        super(context);
    }

    /**
     * Presses the item under the pointer and clicks it on ACTION_UP. False once the gesture is
     * over without an item, or when the pointer is not in the event.
     */
    public boolean forwardTouchEvent(MotionEvent event, int pointerId) {
        int index = event.findPointerIndex(pointerId);
        int action = event.getActionMasked();
        if (pressedView != null) {
            pressedView.setPressed(false);
            pressedView = null;
        }
        if (index < 0 || action == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        int position = pointToPosition((int) event.getX(index), (int) event.getY(index));
        if (position == INVALID_POSITION) {
            return action != MotionEvent.ACTION_UP;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (action == MotionEvent.ACTION_UP) {
            performItemClick(child, position, getItemIdAtPosition(position));
        } else {
            pressedView = child;
            child.setPressed(true);
        }
        return true;
    }
}
