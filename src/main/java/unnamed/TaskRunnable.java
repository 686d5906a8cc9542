/*
 * Bundles many small, unrelated deferred jobs into one Runnable. The task id picks a branch of
 * run(), and the payload is cast to whatever type that branch expects and then acted on. Instances
 * are built with an id and a payload and handed to a handler or executor, so each branch runs on
 * whichever thread executes it. Id 26 delegates to buildEmojiTypeface, which fetches a font,
 * builds the typeface and metadata, and reports to a callback under a shared lock. Id 12 submits a
 * fresh instance to keep draining a serial queue, and any id without its own case treats the
 * payload as an AtomicBoolean for HttpUtils.notifyDone.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.winlator.core.AppUtils;
import com.winlator.core.HttpUtils;
import com.winlator.renderer.GLRenderer;
import com.winlator.renderer.Texture;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). It must match the payload type that branch casts to, or run()
     * throws ClassCastException.
     */
    public final int taskId;
    /**
     * Whatever object the chosen branch acts on; its real type depends entirely on taskId.
     */
    public final Object payload;

    /**
     * General form; nothing checks that the id and payload fit together.
     */
    public TaskRunnable(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    /**
     * Fixes id 23 and keeps only the message, which run() delivers through Player.deliverMessage.
     */
    public TaskRunnable(Player player, PlayerMessage target) {
        this.taskId = 23;
        this.payload = target;
    }

    /**
     * Fixes id 22 and keeps the player, whose controller run() dispatches through.
     */
    public TaskRunnable(Player player, int unused) {
        this.taskId = 22;
        this.payload = player;
    }

    private final void stop() {
    }

    /**
     * Returns at once when no callback is registered, since there is nothing to report to.
     * Otherwise the callback always gets exactly one onSuccess or onFailure, provided it is still
     * set when the result is ready.
     */
    private final void buildEmojiTypeface() {
        FontRequestTask fontRequestTask = (FontRequestTask) this.payload;
        synchronized (fontRequestTask.lock) {
            if (fontRequestTask.callback == null) {
                return;
            }
        }
        // Every exception here, including the non-OK result code thrown below, lands in the catch
        // and is reported through onFailure; cleanup runs on both paths.
        try {
            FontFetchResult fontFetchResult = fontRequestTask.fetchFonts();
            int resultCode = fontFetchResult.getResultCode();
            // A result code of 2 still falls through to the check below and, being nonzero, ends
            // as a failure after the lock has been passed.
            if (resultCode == 2) {
                // Waits until no other thread holds the lock.
                synchronized (fontRequestTask.lock) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataRepo metadataRepo;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = fontRequestTask.context;
                // createTypeface takes an array, so the single fetch result is wrapped, and index
                // 0 selects it.
                FontFetchResult[] fontFetchResultArray = {fontFetchResult};
                Typeface typeface = TypefaceFactory.impl.createTypeface(context, fontFetchResultArray, 0);
                MappedByteBuffer buffer = FontFileReader.mapFile(fontRequestTask.context, fontFetchResult.getUri());
                // Both the mapped file and the typeface are required; a null in either one becomes
                // a failure reported through the catch.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                // The inner and outer trace sections are ended in reverse order by the finally
                // blocks, so they stay balanced on this thread even when metadata reading throws.
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = new MetadataRepo(typeface, Helpers.readMetadata(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is re-read under the lock because it may have been cleared while the
            // font was built; if it is now null, the result is dropped.
            synchronized (fontRequestTask.lock) {
                MetadataLoaderCallback callback = fontRequestTask.callback;
                if (callback != null) {
                    callback.onSuccess(metadataRepo);
                }
            }
            fontRequestTask.cleanup();
        } catch (Throwable t) {
            synchronized (fontRequestTask.lock) {
                MetadataLoaderCallback callback = fontRequestTask.callback;
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
            fontRequestTask.cleanup();
        }
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // Restores the saved view registry state, then clears the field so the same bundle
                // is not restored a second time.
                FragmentHost fragmentHost = (FragmentHost) this.payload;
                ViewLifecycleOwner viewLifecycleOwner = fragmentHost.mViewLifecycleOwner;
                Bundle savedComponentState = fragmentHost.mSavedViewRegistryState;
                viewLifecycleOwner.savedStateController.restoreSavedState(savedComponentState);
                fragmentHost.mSavedViewRegistryState = null;
                return;
            }
            case 1: {
                Activity activity = (Activity) this.payload;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    Handler mainHandler = ActivityRecreator.mainHandler;
                    Method method = ActivityRecreator.method;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From API 28 on, the plain recreate() is used with no reflection.
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate();
                        return;
                    }
                    // Relaunches through the activity thread where possible; any failure falls back to recreate().
                    if ((sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1 || method != null)
                            && (ActivityRecreator.activityClientField != null || ActivityRecreator.activityThreadField != null)) {
                        try {
                            Object token = ActivityRecreator.tokenField.get(activity);
                            if (token != null) {
                                Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                if (activityThread != null) {
                                    Application application = activity.getApplication();
                                    // Lifecycle callbacks are registered before the relaunch. The
                                    // second main-handler post sits in finally, so it is queued
                                    // even if the reflective invoke throws.
                                    LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(activity);
                                    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                    mainHandler.post(new CallbackRunnable(lifecycleCallbacks, token, 1, false));
                                    // Only API 26 and 27 relaunch through the reflected method.
                                    // For example, on API 27 with method null, the outer condition
                                    // is false and the code drops straight to the plain recreate()
                                    // below.
                                    boolean isOreo = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1;
                                    try {
                                        if (isOreo) {
                                            method.invoke(activityThread, token, null, null, 0, false, null, null, false, false);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        mainHandler.post(new CallbackRunnable(application, lifecycleCallbacks, 2, false));
                                    }
                                    // Returning here skips the fallback. A null token or activity
                                    // thread, or any exception, leads to the plain recreate()
                                    // instead.
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    activity.recreate();
                }
                return;
            }
            case 2: {
                ReferenceCleaner referenceCleaner = (ReferenceCleaner) this.payload;
                // Drains the reference queue. Each polled reference whose identifier is found
                // loses its strong and weak entries, and the identifier is sent over the message
                // channel. References missing from keyMap are skipped.
                if (!referenceCleaner.cancelled) {
                    while (true) {
                        WeakKeyRef weakRef = (WeakKeyRef) referenceCleaner.queue.poll();
                        if (weakRef == null) {
                            break;
                        }
                        HashMap keyMap = referenceCleaner.keyMap;
                        Long identifier = (Long) keyMap.remove(weakRef);
                        if (identifier != null) {
                            referenceCleaner.strongRefs.remove(identifier);
                            referenceCleaner.weakRefs.remove(identifier);
                            InstanceManagerApi api = referenceCleaner.listener.api;
                            RemovalCallback removalCallback = new RemovalCallback(identifier);
                            new MessageChannel(api.binaryMessenger,
                                    "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                    InstanceManagerApi.codecProvider.getCodec(), null).send(Helpers.listOf(identifier), new ReplyHandler(1, removalCallback));
                        }
                    }
                    // Reposting makes the sweep repeat every delayMillis. Once cancelled is true,
                    // the branch returns before posting, so the cycle stops.
                    referenceCleaner.handler.postDelayed(referenceCleaner.cleanupTask, referenceCleaner.delayMillis);
                    return;
                }
                return;
            }
            case 3:
                AppUtils.updateInputMethod((InputMethodManager) this.payload);
                return;
            case 4: {
                // Decrements the count under the lock; a disposed resource is skipped. For
                // example, a count of 1 becomes 0 and triggers release(), while a count of 0
                // becomes -1 and records an IllegalStateException instead. The nested synchronized
                // block re-enters the same lock.
                CountedResource resource = (CountedResource) this.payload;
                synchronized (resource.lock) {
                    if (!resource.disposed) {
                        long count = resource.count - 1L;
                        resource.count = count;
                        if (count <= 0L) {
                            if (count < 0L) {
                                IllegalStateException illegalStateException = new IllegalStateException();
                                synchronized (resource.lock) {
                                    resource.error = illegalStateException;
                                }
                            } else {
                                resource.release();
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                ReceiverRegistration receiverRegistration = (ReceiverRegistration) this.payload;
                // Unregisters the receiver held by this registration.
                receiverRegistration.context.unregisterReceiver(receiverRegistration.receiver);
                return;
            }
            case 6: {
                ConnectivityReceiver connectivityReceiver = (ConnectivityReceiver) this.payload;
                // The state update happens only when the receiver's config is enabled.
                if (connectivityReceiver.config.enabled) {
                    connectivityReceiver.owner.controller.updateState(3, false);
                }
                return;
            }
            case 7:
                ((MessageDispatcher) this.payload).post(-1, new IntCallback(27));
                return;
            case 8:
                ((CarouselLayoutManager) this.payload).d0();
                return;
            case 9:
                ((MenuHost) this.payload).invalidateMenu();
                return;
            case 10: {
                PendingTask pendingTask = (PendingTask) this.payload;
                // Runs the action once and then clears it, so a later run does nothing. If the
                // action throws, the field stays set.
                Runnable it = pendingTask.action;
                if (it != null) {
                    it.run();
                    pendingTask.action = null;
                }
                return;
            }
            case 11:
                EventSink.flush((EventSink) this.payload);
                return;
            case 12: {
                SerialExecutor serialExecutor = (SerialExecutor) this.payload;
                Executor executor = serialExecutor.executor;
                ConcurrentLinkedQueue tasks = serialExecutor.queue;
                AtomicBoolean running = serialExecutor.running;
                // The flag lets only one task run at a time per SerialExecutor: a concurrent call
                // sees true and returns without taking a task. Each pass runs at most one task,
                // and the finally block clears the flag and resubmits while tasks remain. For
                // example, three queued tasks take three passes.
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable runnable = (Runnable) tasks.poll();
                        if (runnable != null) {
                            runnable.run();
                        }
                    } finally {
                        running.set(false);
                        if (!tasks.isEmpty()) {
                            executor.execute(new TaskRunnable(12, serialExecutor));
                        }
                    }
                }
                return;
            }
            case 13: {
                TaskQueue taskQueue = (TaskQueue) this.payload;
                ArrayList tasks = taskQueue.entries;
                // Runs entries from the head in order while current is null. Each entry is removed
                // only after it has run, so one that throws stays queued. A task that sets current
                // stops the loop.
                while (!tasks.isEmpty() && taskQueue.current == null) {
                    ((QueueEntry) tasks.get(0)).task.run();
                    tasks.remove(0);
                }
                return;
            }
            case 14: {
                SessionController sessionController = (SessionController) this.payload;
                // Dispatches code 1028 on the current session, then flushes the notifier.
                sessionController.dispatch(sessionController.currentSession(), 1028, new ValueCallback(16));
                sessionController.notifier.flush();
                return;
            }
            case 15: {
                Monitor monitor = (Monitor) this.payload;
                // Once lastUpdate reaches 300000, sets keepScreenOn and resets the counter to 0,
                // so the branch fires again only after it climbs back.
                if (monitor.lastUpdate >= 300000L) {
                    ((Settings) monitor.holder.value).keepScreenOn = true;
                    monitor.lastUpdate = 0L;
                }
                return;
            }
            case 16: {
                Cancelable cancelable = (Cancelable) ((Holder) this.payload).value;
                // A null holder value means there is nothing to cancel.
                if (cancelable != null) {
                    cancelable.cancel();
                }
                return;
            }
            case 17:
                ListenerNotifier.dispatch(4, (ArrayList) this.payload);
                return;
            case 18:
                ((SurfaceHost) this.payload).presenter.release();
                return;
            case 19:
                ((Texture) this.payload).destroy();
                return;
            case 20: {
                DeferredFlag deferredFlag = (DeferredFlag) this.payload;
                // Acts only when pending and not yet set. Both flags change before dispatch, so a
                // repeated run does nothing.
                if (!deferredFlag.set && deferredFlag.pending) {
                    deferredFlag.pending = false;
                    deferredFlag.set = true;
                    deferredFlag.dispatch();
                }
                return;
            }
            case 21: {
                AudioSessionTask audioSessionTask = (AudioSessionTask) this.payload;
                AudioSessionHolder audioSessionHolder = audioSessionTask.session;
                Context context = audioSessionTask.context;
                // An AudioManager.ERROR result is stored as 0.
                int generatedId = AudioUtil.getAudioManager(context).generateAudioSessionId();
                Integer audioSessionId = generatedId == AudioManager.ERROR ? 0 : generatedId;
                audioSessionHolder.audioSessionId = audioSessionId;
                AudioSessionCallback audioSessionCallback = new AudioSessionCallback(audioSessionHolder, audioSessionId, 0);
                AudioHandler audioHandler = audioSessionHolder.handler;
                // The callback is posted only while the handler's looper thread is alive;
                // otherwise the id is stored but no callback follows.
                if (audioHandler.getLooper().getThread().isAlive()) {
                    audioHandler.post(audioSessionCallback);
                }
                return;
            }
            case 22: {
                // Dispatches code 1034 on the player's current session.
                SessionController sessionController = ((Player) this.payload).controller;
                sessionController.dispatch(sessionController.currentSession(), 1034, new ValueCallback(8));
                return;
            }
            case 23: {
                PlayerMessage playerMessage = (PlayerMessage) this.payload;
                // A MessageException is logged and passed to ErrorHandler instead of escaping
                // run() on this thread.
                try {
                    Player.deliverMessage(playerMessage);
                } catch (MessageException e) {
                    Logger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    ErrorHandler.handle(e);
                }
                return;
            }
            case 24:
                ((PrefetchHost) this.payload).host.flutterJNI.prefetchDefaultFontManager();
                return;
            case 25:
                break;
            case 26:
                // The break leads to the end of run(), the same as a return.
                this.buildEmojiTypeface();
                break;
            case 27:
                GLRenderer.refresh((GLRenderer) this.payload);
                return;
            case 28:
                ((TextureOwner) this.payload).release();
                return;
            default:
                // Every id not matched above, negative ones included, lands here with an
                // AtomicBoolean payload.
                HttpUtils.notifyDone((AtomicBoolean) this.payload);
                return;
        }
    }
}
