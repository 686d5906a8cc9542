/*
 * Runs as a foreground service that holds a low-importance ongoing notification and, where an
 * overlay window is allowed, a floating box with status text and a progress bar. onStartCommand
 * has two paths: "stop" takes the overlay down and ends foreground state, and any other action, a
 * null intent included, posts the notification and calls show. show builds the views and stores
 * them in the fields only after WindowManager accepts the window, so show and hide both decide by
 * whether overlay is null. The static instance, set in onCreate and cleared in onDestroy, lets
 * other code reach the running service through Companion.
 */
package com.narvyn.narvyn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.DragState;
import unnamed.DragTouchListener;
import unnamed.TouchCoordinate;
import unnamed.WindowOffset;

/**
 * Keeps a download alive while the app is in the background: a foreground notification and a small
 * draggable overlay with the status text and a progress bar. Actions: "start" and "show" put the
 * overlay up, "stop" ends the service.
 */
public class DownloadGuardService extends Service {
    public static final Companion Companion = new Companion();
    public static final String CHANNEL_ID = "download_guard";
    public static final int NOTIFICATION_ID = 41;
    /**
     * Volatile so a thread reading it through Companion sees the assignment made on the main
     * thread.
     */
    private static volatile DownloadGuardService instance;

    /**
     * Set once in onCreate and used by both show and hide.
     */
    public WindowManager windowManager;
    /**
     * The three view fields are non-null only while the overlay window is attached.
     */
    public LinearLayout overlay;
    public TextView statusText;
    public ProgressBar progressBar;

    /** Finds the running service. */
    public static final class Companion {
        /** The running instance, or null when the service is not running. */
        public DownloadGuardService getInstance() {
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Published only after windowManager is set, so a caller of getInstance gets a service
        // that can show and hide.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which takes the start path below.
        String action = intent != null ? intent.getAction() : null;
        if ("stop".equals(action)) {
            // The window is removed before stopping; the later hide in onDestroy then returns at
            // once because overlay is null.
            hide();
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            // Not sticky, so the system does not recreate the service after killing it.
            return START_NOT_STICKY;
        }
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android; FLAG_UPDATE_CURRENT
        // reuses the request-code-0 intent and replaces its extras.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Foreground state comes before show, so the notification stands even when the overlay is
        // refused.
        startForeground(NOTIFICATION_ID, buildNotification("正在下载…", open));
        show();
        return START_NOT_STICKY;
    }

    /** The guard's ongoing notification on its own channel. */
    public Notification buildNotification(String text, PendingIntent contentIntent) {
        // Runs on each build; creating a channel whose id already exists does not add a second
        // one.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "下载守护", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Narvyn")
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    /** Puts the overlay up unless it is up already; a tap opens the app, a drag moves it. */
    private void show() {
        // Repeated start commands reuse the existing window instead of adding another.
        if (overlay != null) return;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(24, 16, 24, 16);
        // The alpha byte 0xCC makes the black background about 80 % opaque.
        box.setBackgroundColor(0xCC000000);
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setText("正在下载…");
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        box.addView(text);
        // The bar gets a fixed 480 px width, because inside a wrap-content box it would otherwise
        // size to the text.
        box.addView(bar, new LinearLayout.LayoutParams(480, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An application-overlay window needs the draw-over-apps permission; not focusable, so key
        // input stays with the app beneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP | START gravity, lp.x and lp.y are offsets from the top-left corner, so the box
        // starts 200 px down.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.y = 200;
        // The listener is given the same lp and box, so it can move the window it was built for.
        box.setOnTouchListener(new DragTouchListener(new TouchCoordinate(), new TouchCoordinate(),
                new WindowOffset(), lp, new WindowOffset(), new DragState(), this, box));
        box.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)));
        try {
            windowManager.addView(box, lp);
        } catch (RuntimeException e) {
            // Without the overlay permission the window is refused; the notification still guards.
            Log.w("NarvynGuard", "overlay refused", e);
            return;
        }
        // Assigned only after addView succeeds, so a refused window leaves overlay null and a
        // later start tries again.
        overlay = box;
        statusText = text;
        progressBar = bar;
    }

    /** Takes the overlay down. */
    public void hide() {
        if (overlay == null) return;
        windowManager.removeView(overlay);
        overlay = null;
        statusText = null;
        progressBar = null;
    }

    @Override
    public void onDestroy() {
        hide();
        // Cleared after hide, so Companion returns null once the window is gone.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null, so the service cannot be bound and only runs through start commands.
        return null;
    }
}
