/*
 * Checks a touch forwarder that turns a drag starting on an anchor button into touches on a list
 * popup. A subclass shows the popup when forwarding starts. The test lays out the anchor, sends
 * down and move events in anchor coordinates, then converts a list row's screen position into
 * anchor coordinates so a move and a release over it press and click that row. The main looper is
 * idled after forwarding starts because the popup's list must be laid out before a row's position
 * can be read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupTouchForwarderTest {

    /** The anchor of a drop-down, as a caller subclasses the forwarder. */
    static final class DropDownForwarder extends PopupTouchForwarder {
        final ListPopup popup;

        DropDownForwarder(Button anchor, ListPopup popup) {
            super(anchor);
            this.popup = popup;
        }

        @Override
        public boolean onForwardingStarted() {
            popup.show(anchorView);
            return true;
        }

        @Override
        public ListPopup getPopup() {
            return popup;
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both now, so each event stands alone.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void dragFromAnchorForwardsIntoPopupAndReleaseClicksItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Button anchor = new Button(activity);
        // The anchor is 200 by 100, so y 100 is its bottom edge and leaving takes y past 100 plus
        // the slop.
        root.addView(anchor, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        ListPopup popup = new ListPopup(activity,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"one", "two"}));
        List<Integer> clicked = new ArrayList<>();
        popup.getListView().setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        DropDownForwarder forwarder = new DropDownForwarder(anchor, popup);
        // Running the looper lets layout give the anchor its size before any touch.
        ShadowLooper.idleMainLooper();

        // The down is recorded but not consumed.
        assertFalse(forwarder.onTouch(anchor, event(MotionEvent.ACTION_DOWN, 10, 10)));
        // Inside the anchor and its slop nothing is forwarded.
        assertFalse(forwarder.onTouch(anchor, event(MotionEvent.ACTION_MOVE, 20, 20)));
        assertFalse(popup.isShowing());
        // Leaving the anchor past the touch slop starts forwarding and shows the popup.
        assertTrue(forwarder.onTouch(anchor, event(MotionEvent.ACTION_MOVE, 10, 100 + forwarder.touchSlop + 1)));
        assertTrue(forwarder.forwarding);
        assertTrue(popup.isShowing());
        // The popup's list lays out its rows only after the looper runs.
        ShadowLooper.idleMainLooper();

        PopupListView list = popup.getListView();
        int[] anchorXy = new int[2];
        int[] listXy = new int[2];
        anchor.getLocationOnScreen(anchorXy);
        list.getLocationOnScreen(listXy);
        android.view.View second = list.getChildAt(1);
        // The list's screen offset minus the anchor's, plus the row's position in the list and 5
        // pixels in, gives a point inside row 1 in anchor coordinates.
        float x = listXy[0] - anchorXy[0] + second.getLeft() + 5;
        float y = listXy[1] - anchorXy[1] + second.getTop() + 5;
        assertTrue(forwarder.onTouch(anchor, event(MotionEvent.ACTION_MOVE, x, y)));
        // A forwarded move over a row presses it while the finger is down.
        assertTrue(second.isPressed());
        // Releasing over the item clicks it; the gesture's end dismisses the popup.
        assertTrue(forwarder.onTouch(anchor, event(MotionEvent.ACTION_UP, x, y)));
        assertEquals(List.of(1), clicked);
        assertFalse(popup.isShowing());
        assertFalse(forwarder.forwarding);
    }
}
