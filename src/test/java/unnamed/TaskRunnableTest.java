/*
 * Checks that TaskRunnable, built from an integer id and a payload, performs the action that id
 * selects on that payload. Each test builds its payloads, calls run or the two-argument
 * constructor, and then asserts on the payload's fields or on Robolectric shadows. Work that
 * TaskRunnable posts to the main looper only shows up after ShadowLooper.idleMainLooper, so many
 * tests idle before they assert. Handlers and callbacks record their results in the shared seen
 * list, and the order of entries in that list is part of several assertions.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.winlator.renderer.GLRenderer;
import com.winlator.renderer.Texture;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    /**
     * Robolectric's application, used as the context, the broadcast target and the source of
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Object> seen = new ArrayList<>();

    /**
     * Runs the task on the calling thread. Anything it posts to a looper still waits for an idle.
     */
    private static void run(int id, Object payload) {
        new TaskRunnable(id, payload).run();
    }

    /**
     * setup may already invalidate the menu, so the test reads the count after setup and expects
     * exactly one more.
     */
    public static class MenuActivity extends Activity {
        int invalidated;

        @Override
        public void invalidateOptionsMenu() {
            invalidated++;
        }
    }

    /**
     * id 0 should hand the bundle stored under "k" to the owner's saved-state controller and clear
     * the host's field. Because that field is then null, a second run must not put the bundle
     * back, so a later consume of "k" gives null.
     */
    @Test
    public void restoresSavedViewStateOnce() {
        Bundle saved = new Bundle();
        Bundle part = new Bundle();
        saved.putBundle("k", part);
        ViewLifecycleOwner owner = new ViewLifecycleOwner();
        FragmentHost host = new FragmentHost(owner, saved);
        run(0, host);
        assertSame(part, owner.savedStateController.consumeRestoredState("k"));
        assertNull(host.mSavedViewRegistryState);
        run(0, host);
        assertNull(owner.savedStateController.consumeRestoredState("k"));
    }

    /**
     * id 1 should replace the controller's activity with a new instance once the main looper
     * idles. After finish() is called, id 1 should leave the same instance in place.
     */
    @Test
    public void recreatesActivityUnlessFinishing() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity first = controller.get();
        run(1, first);
        ShadowLooper.idleMainLooper();
        Activity second = controller.get();
        assertNotSame(first, second);
        second.finish();
        run(1, second);
        ShadowLooper.idleMainLooper();
        assertSame(second, controller.get());
    }

    /**
     * Trace with count 2: the first run leaves closed at 0, the second marks the resource disposed
     * and closes it once, and the third leaves closed at 1 and count at 0 with no error.
     */
    @Test
    public void countedResourceReleasesAtZeroOnly() {
        AtomicInteger closed = new AtomicInteger();
        CountedResource resource = new CountedResource(closed::incrementAndGet, 2);
        run(4, resource);
        assertEquals(0, closed.get());
        run(4, resource);
        assertTrue(resource.disposed);
        run(4, resource);
        assertEquals(1, closed.get());
        assertEquals(0, resource.count);
        assertNull(resource.error);
        // A resource that starts at 0 and was never disposed gets an IllegalStateException stored
        // in error, not thrown, since the call is not wrapped in assertThrows, and nothing is
        // closed.
        CountedResource unowned = new CountedResource(closed::incrementAndGet, 0);
        run(4, unowned);
        assertTrue(unowned.error instanceof IllegalStateException);
        assertEquals(1, closed.get());
    }

    @Test
    public void connectivityReceiverUpdatesWhenEnabledAndUnregisters() {
        ConnectivityReceiver.Owner owner = new ConnectivityReceiver.Owner();
        ConnectivityReceiver receiver = new ConnectivityReceiver(owner, new Handler(Looper.getMainLooper()));
        ReceiverRegistration registration = new ReceiverRegistration(app, receiver);
        // The same intent serves both broadcasts and the final receiver lookup.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // While config.enabled is false, a delivered broadcast must leave the controller state at
        // 0.
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertEquals(0, owner.controller.state);
        receiver.config.enabled = true;
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertEquals(3, owner.controller.state);
        // id 5 should unregister the receiver, so no receiver matches the intent afterwards.
        run(5, registration);
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }

    /**
     * The handler records each message as "what:arg1". The expected order shows that the
     * listener's 4 is recorded before the message posted by id 7 is handled at the idle.
     */
    @Test
    public void postsDispatchesAndInvalidates() {
        Handler target = new Handler(Looper.getMainLooper(), m -> seen.add(m.what + ":" + m.arg1));
        run(7, new MessageDispatcher(target));
        ArrayList<Object> listeners = new ArrayList<>();
        listeners.add((java.util.function.IntConsumer) seen::add);
        run(17, listeners);
        AtomicInteger dispatched = new AtomicInteger();
        DeferredFlag flag = new DeferredFlag(dispatched::incrementAndGet);
        // Of the three DeferredFlag runs, only the last two have pending set, and together they
        // must produce exactly one dispatch by the time the looper idles.
        run(20, flag);
        flag.pending = true;
        run(20, flag);
        flag.pending = true;
        run(20, flag);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(4, "27:-1"), seen);
        assertEquals(1, dispatched.get());
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int before = activity.invalidated;
        run(9, new MenuHost(activity));
        assertEquals(before + 1, activity.invalidated);
    }

    /**
     * id 10 runs the action once, and a second run does nothing. An action that throws lets the
     * exception escape and stays set. id 16 accepts a Holder of null and clears the held task's
     * action without running it.
     */
    @Test
    public void pendingTaskRunsOnceAndCancels() {
        AtomicInteger runs = new AtomicInteger();
        PendingTask task = new PendingTask(runs::incrementAndGet);
        run(10, task);
        run(10, task);
        assertEquals(1, runs.get());
        PendingTask throwing = new PendingTask(() -> {
            throw new IllegalStateException();
        });
        assertThrows(IllegalStateException.class, () -> run(10, throwing));
        assertNotNull(throwing.action);
        run(16, new Holder(null));
        run(16, new Holder(throwing));
        assertNull(throwing.action);
    }

    /**
     * Two executes schedule two passes. Running the first pass runs task 1 and schedules one more,
     * so the list holds 2. A pass while running is true runs nothing and schedules nothing. The
     * next pass runs task 2 and leaves nothing scheduled.
     */
    @Test
    public void serialExecutorRunsOneAtATime() {
        ArrayList<Runnable> scheduled = new ArrayList<>();
        SerialExecutor serial = new SerialExecutor(scheduled::add);
        serial.execute(() -> seen.add(1));
        serial.execute(() -> seen.add(2));
        scheduled.remove(0).run();
        assertEquals(Arrays.asList(1), seen);
        assertEquals(2, scheduled.size());
        serial.running.set(true);
        scheduled.remove(0).run();
        assertEquals(1, seen.size());
        serial.running.set(false);
        scheduled.remove(0).run();
        assertEquals(Arrays.asList(1, 2), seen);
        assertTrue(scheduled.isEmpty());
    }

    /**
     * id 13 runs tasks from the head of the queue until one sets current; "b" sets it, so "c"
     * waits until finish().
     */
    @Test
    public void taskQueueRunsHeadsUntilOneIsCurrent() {
        TaskQueue queue = new TaskQueue();
        queue.add(() -> seen.add("a"));
        queue.add(() -> queue.current = seen.add("b"));
        queue.add(() -> seen.add("c"));
        run(13, queue);
        assertEquals(Arrays.asList("a", "b"), seen);
        queue.finish();
        assertEquals(Arrays.asList("a", "b", "c"), seen);
        // A task that throws lets the exception escape and stays in the queue, which leaves one
        // entry.
        queue.add(() -> {
            throw new IllegalStateException();
        });
        assertThrows(IllegalStateException.class, () -> run(13, queue));
        assertEquals(1, queue.entries.size());
    }

    /**
     * id 22 on a Player must not emit anything. id 14 on the controller then emits two events for
     * the started session "s".
     */
    @Test
    public void sessionEventsGoToCurrentSession() {
        SessionController controller = new SessionController(seen::add);
        controller.startSession("s");
        run(22, new Player(controller));
        assertTrue(seen.isEmpty());
        run(14, controller);
        assertEquals(2, seen.size());
        SessionController.Event released = (SessionController.Event) seen.get(0);
        SessionController.Event flushed = (SessionController.Event) seen.get(1);
        // Each event is checked as session, event code and callback kind, in the order they were
        // emitted.
        assertEquals(Arrays.asList("s", 1034, 8), Arrays.asList(released.session(), released.event(), released.callback().kind));
        assertEquals(Arrays.asList("s", 1028, 16), Arrays.asList(flushed.session(), flushed.event(), flushed.callback().kind));
        // An event dispatched for "t" is delivered once id 11 runs on the notifier, bringing seen
        // to three entries.
        controller.dispatch("t", 1, new ValueCallback(1));
        run(11, controller.notifier);
        assertEquals(3, seen.size());
    }

    /**
     * A volume message sets player.volume and marks the message delivered.
     */
    @Test
    public void deliversPlayerMessages() {
        Player player = new Player(null);
        PlayerMessage volume = new PlayerMessage(player, Player.MSG_SET_VOLUME, 0.5f);
        new TaskRunnable(player, volume).run();
        assertEquals(0.5f, player.volume, 0f);
        assertTrue(volume.delivered);
        // An unknown message type must surface as an IllegalStateException caused by
        // MessageException and log once under the "ExoPlayerImplInternal" tag, which ShadowLog
        // captures.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new TaskRunnable(player, new PlayerMessage(player, 99, null)).run());
        assertTrue(e.getCause() instanceof MessageException);
        assertEquals(1, ShadowLog.getLogsForTag("ExoPlayerImplInternal").size());
        // A payload of the wrong type for the volume message escapes as a plain
        // ClassCastException.
        assertThrows(ClassCastException.class,
                () -> new TaskRunnable(player, new PlayerMessage(player, Player.MSG_SET_VOLUME, "loud")).run());
    }

    /**
     * 299999 leaves keepScreenOn false. 300000 sets it and resets lastUpdate to 0, so the
     * threshold itself counts as reached.
     */
    @Test
    public void monitorKeepsScreenOnAtThreshold() {
        Settings settings = new Settings();
        Monitor monitor = new Monitor(new Holder(settings));
        monitor.lastUpdate = 299999L;
        run(15, monitor);
        assertFalse(settings.keepScreenOn);
        monitor.lastUpdate = 300000L;
        run(15, monitor);
        assertTrue(settings.keepScreenOn);
        assertEquals(0L, monitor.lastUpdate);
    }

    @Test
    public void releasesSurfacesAndTextures() {
        Surface surface = new Surface(new SurfaceTexture(0));
        // id 18 releases the surface, which makes isValid false.
        run(18, new SurfaceHost(surface));
        assertFalse(surface.isValid());
        TextureOwner owner = new TextureOwner();
        Texture texture = new Texture();
        owner.add(texture);
        run(28, owner);
        assertTrue(texture.destroyed);
        // id 25 must accept a null payload without throwing.
        run(25, null);
    }

    /**
     * The manager's generateAudioSessionId returns -1, and the expected stored id and reported
     * value are both 0.
     */
    @Test
    public void storesAudioSessionIdAndPostsWhileThreadLives() throws Exception {
        AudioManager manager = new AudioManager(app) {
            @Override
            public int generateAudioSessionId() {
                return -1;
            }
        };
        // Returns the manager for any service name, so any system-service lookup the task makes
        // gets it.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return manager;
            }
        };
        AudioSessionHolder live = new AudioSessionHolder(new AudioHandler(Looper.getMainLooper()), seen::add);
        run(21, new AudioSessionTask(live, context));
        ShadowLooper.idleMainLooper();
        assertEquals(0, (int) live.audioSessionId);
        assertEquals(Arrays.asList(0), seen);
        // Quitting and joining leaves a looper that no longer runs, so a Handler on it cannot
        // deliver posts.
        HandlerThread thread = new HandlerThread("audio");
        thread.start();
        Looper looper = thread.getLooper();
        thread.quit();
        thread.join();
        AudioSessionHolder dead = new AudioSessionHolder(new AudioHandler(looper), seen::add);
        // With the dead looper the id is still stored, but seen keeps only the earlier entry.
        run(21, new AudioSessionTask(dead, context));
        assertEquals(0, (int) dead.audioSessionId);
        assertEquals(1, seen.size());
    }

    @Test
    public void buildsEmojiTypefaceOrReportsFailure() throws Exception {
        // A small font file is written to a temporary file so that loading goes through a real
        // file URI.
        File font = File.createTempFile("emoji", ".ttf");
        ByteBuffer bytes = ByteBuffer.allocate(32).putInt(0x10000).putShort((short) 1);
        bytes.position(12);
        bytes.putInt(0x6d657461).putInt(0).putInt(28).putInt(4).putInt(0x0102);
        Files.write(font.toPath(), bytes.array());
        FontRequestTask task = new FontRequestTask(app, Uri.fromFile(font));
        MetadataLoaderCallback callback = new MetadataLoaderCallback();
        // Runnable::run runs the load on this thread, so the results can be asserted right after
        // the call returns.
        task.load(callback, Runnable::run);
        assertNotNull(callback.repo.typeface);
        assertEquals(0x0102, callback.repo.metadata.getInt(0));
        // The task's callback field must be null after success and after failure alike.
        assertNull(task.callback);
        FontRequestTask missing = new FontRequestTask(app, Uri.fromFile(new File(font + ".gone")));
        MetadataLoaderCallback failed = new MetadataLoaderCallback();
        missing.load(failed, Runnable::run);
        // A missing file reports a failure whose message ends in "(1)".
        assertTrue(failed.failure.getMessage().endsWith("(1)"));
        assertNull(missing.callback);
        // id 26 must accept a task whose URI is null without throwing.
        run(26, new FontRequestTask(app, null));
        font.delete();
    }

    @Test
    public void otherIdsReachTheirStandIns() {
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        // id 3 should leave the soft keyboard visible according to the shadow.
        run(3, imm);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        CarouselLayoutManager carousel = new CarouselLayoutManager();
        run(8, carousel);
        assertEquals(1, carousel.refreshes);
        Texture texture = new Texture();
        run(19, texture);
        assertTrue(texture.destroyed);
        FlutterEngine engine = new FlutterEngine();
        run(24, new PrefetchHost(engine));
        assertEquals(1, engine.flutterJNI.fontPrefetches);
        GLRenderer renderer = new GLRenderer();
        run(27, renderer);
        assertEquals(1, renderer.refreshes);
        AtomicBoolean done = new AtomicBoolean();
        // id -1 should set the flag it is given.
        run(-1, done);
        assertTrue(done.get());
    }
}
