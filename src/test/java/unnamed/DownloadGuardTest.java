/*
 * Drives the guard service through the main activity's guard channel under Robolectric. Each
 * action is sent as a channel call, the intent that call starts is taken from the application
 * shadow and fed to a ServiceController, and the overlay, progress bar and foreground notification
 * are then checked. The first test walks start, update, hide, show and stop in that order, and
 * checks that update and hide still answer true after the service is destroyed. The second test
 * checks the overlay's drag threshold and that a tap opens MainActivity.
 */
package unnamed;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;

import com.narvyn.narvyn.DownloadGuardService;
import com.narvyn.narvyn.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DownloadGuardTest {
    final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Calls method on the guard channel with alternating key and value arguments. It fails unless
     * the reply's first slot is "ok", and returns the second slot.
     */
    Object ok(String method, Object... kv) throws Exception {
        Object[] r = AppChannelsTest.call(a, MainActivity.GUARD_CHANNEL, method, kv);
        assertEquals("ok", r[0]);
        return r[1];
    }

    /** Sends the action; runs its intent on the service (a new one when null). */
    ServiceController<DownloadGuardService> run(ServiceController<DownloadGuardService> service, String action) throws Exception {
        assertEquals(true, ok(action));
        // The channel call starts the service through the application, so the intent is popped
        // from the shadow's queue of started services and can be read only once.
        Intent intent = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(action, intent.getAction());
        // Only the first action builds and creates the service. Later actions reuse the
        // controller, so one instance receives every start command.
        if (service == null) service = Robolectric.buildService(DownloadGuardService.class, intent).create();
        return service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * The overlay is attached through the service's own window manager, so that manager's shadow
     * lists the views currently added.
     */
    static List<View> views(DownloadGuardService svc) {
        return ((ShadowWindowManagerImpl) Shadow.extract(svc.windowManager)).getViews();
    }

    @Test
    public void startUpdateHideShowStop() throws Exception {
        var controller = run(null, "start");
        DownloadGuardService svc = controller.get();
        assertSame(svc, DownloadGuardService.Companion.getInstance());
        assertEquals(41, shadowOf(svc).getLastForegroundNotificationId());
        assertTrue(views(svc).contains(svc.overlay));
        assertEquals(true, ok("update", "text", "半程", "progress", 0.456));
        assertEquals("半程", svc.statusText.getText().toString());
        // A progress of 0.456 shows as 45, so the fraction is scaled by 100 and truncated rather
        // than rounded.
        assertEquals(45, svc.progressBar.getProgress());
        ok("update", "text", "满", "progress", 1.7);
        // A progress of 1.7 shows 100 rather than 170.
        assertEquals(100, svc.progressBar.getProgress());
        // The foreground notification with id 41 carries the latest update text too, not just the
        // overlay.
        assertEquals("满", shadowOf(a.getSystemService(NotificationManager.class)).getNotification(41).extras.getString(Notification.EXTRA_TEXT));
        // The view is kept before hiding so the check looks at the view that was attached,
        // whatever the field holds afterwards.
        View overlay = svc.overlay;
        assertEquals(true, ok("hide"));
        assertFalse(views(svc).contains(overlay));
        run(controller, "show");
        assertTrue(views(svc).contains(svc.overlay));
        run(controller, "stop");
        assertTrue(shadowOf(svc).isStoppedBySelf() && shadowOf(svc).isForegroundStopped());
        controller.destroy();
        // Destroying the service clears the companion's instance. The calls after it show the
        // channel still answers true with no service running.
        assertNull(DownloadGuardService.Companion.getInstance());
        assertEquals(true, ok("update", "text", "x", "progress", 0.5));
        assertEquals(true, ok("hide"));
    }

    /**
     * Dispatches a one-pointer event with zero down and event times; only the action and
     * coordinates matter to the overlay.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dragPastTwelvePixelsMovesTapClicks() throws Exception {
        DownloadGuardService svc = run(null, "start").get();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) svc.overlay.getLayoutParams();
        int x = lp.x, y = lp.y;
        View o = svc.overlay;
        touch(o, ACTION_DOWN, 100, 100);
        // An offset of (10, -10) from the down point leaves lp.x alone, since neither axis passes
        // 12 even though the straight-line distance is about 14.
        touch(o, ACTION_MOVE, 110, 90);
        assertEquals(x, lp.x);
        // At (13, -5) the x offset passes 12, so dragging starts.
        touch(o, ACTION_MOVE, 113, 95);
        touch(o, ACTION_UP, 113, 95);
        // The window moved by the whole offset from the down point, not by the step from the
        // previous move.
        assertEquals(List.of(x + 13, y - 5), List.of(lp.x, lp.y));
        // Ending a drag launches nothing.
        assertNull(shadowOf(svc).getNextStartedActivity());
        touch(o, ACTION_DOWN, 50, 50);
        // A down and up at the same point counts as a tap, and the service starts MainActivity.
        touch(o, ACTION_UP, 50, 50);
        assertEquals(MainActivity.class.getName(), shadowOf(svc).getNextStartedActivity().getComponent().getClassName());
    }
}
