/*
 * Foreground service that posts an ongoing notification leading to Splash. It can hold a dim wake
 * lock for ten minutes and prepares overlay window parameters. Each start command registers a
 * screen-off receiver, and every screen-off then builds an OverlayLauncher with the shared
 * windowManager and layoutParams. onDestroy unregisters the receiver and releases the wake lock.
 * Removing the task sets an alarm that starts the service again 15 seconds later.
 */
package com.misabex.lockscreen.photo.pattern.reciver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.misabex.lockscreen.photo.pattern.MyApplication;
import com.misabex.lockscreen.photo.pattern.R;
import com.misabex.lockscreen.photo.pattern.Splash;

import control.OverlayLauncher;

import java.util.Objects;

public class MainService extends Service {

    /**
     * Non-null only when the "sc" preference was true at creation.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Built in onCreate only if overlay permission was held at that moment; otherwise it stays
     * null.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setScreenOffReceiverRegistered(boolean isRegistered) {
        if (isRegistered) {
            IntentFilter screenOffFilter = new IntentFilter();
            screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, screenOffFilter);
        } else {
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
        }
    }

    /**
     * The receiver reads windowManager and layoutParams from the service, so it depends on
     * onCreate having run first.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null
                    && Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                // Permission is checked again at each screen-off, because it can be revoked after
                // the service starts.
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    // Constructing the launcher is the whole action; the instance is not kept.
                    new OverlayLauncher(MyApplication.getInstance(), windowManager, layoutParams);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Intent notificationIntent = new Intent(this, Splash.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_IMMUTABLE; tapping the notification opens Splash in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        Notification notification;

        // From API 26 a notification must name a channel, so low-importance channel "370" is
        // created first, with badges off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("370", "App lock background task ", importance);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setChannelId("370");
            builder.setContentTitle(getString(R.string.app_name)).setAutoCancel(false).setOngoing(true).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent);
            notificationManager.notify(1664, builder.build());

            // The same id 1664 is used for notify and startForeground, so the foreground
            // notification replaces the one just posted.
            startForeground(1664, builder.build());

        } else {
            // Below API 26 no channel is needed; this branch adds a colour and does not call
            // startForeground.
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(getString(R.string.app_name)).setAutoCancel(false).setOngoing(true).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent);
            builder.setColor(getResources().getColor(R.color.notification_color)).build();

        }
        // This is built again from the same builder and posted under id 1664 on every API level,
        // replacing the earlier post.
        notification = builder.build();
        notificationManager.notify(1664, notification);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean stayAwake = sharedPreferences.getBoolean("sc", false);

        if (stayAwake) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            // 10 × 60 × 1000 = 600000 ms; the system drops the lock after ten minutes even if
            // onDestroy never runs.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }

        if (Settings.canDrawOverlays(getApplicationContext())) {
            // TYPE_APPLICATION_OVERLAY needs the overlay permission. NOT_FOCUSABLE leaves key
            // input to windows below. SHOW_WHEN_LOCKED lets the overlay appear above the keyguard.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    , PixelFormat.TRANSLUCENT);
            // The height comes from the "H" preference, or the full display height in pixels when
            // it is unset.
            layoutParams.height = sharedPreferences.getInt("H", Resources.getSystem().getDisplayMetrics().heightPixels);
            layoutParams.gravity = Gravity.CENTER;

        }
        // This is obtained whether or not the permission was held, so it is non-null for the
        // receiver.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setScreenOffReceiverRegistered(false);

        try {
            // Releasing a timed lock that has already expired throws, so the exception is caught
            // and printed.
            if (wakeLock != null)
                wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registration happens on each start command rather than in onCreate. START_STICKY asks
        // the system to recreate the service after it is killed.
        setScreenOffReceiverRegistered(true);

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // An explicit intent for this class, limited to this package, used to restart the service.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        // Request code 1232 keeps this PendingIntent distinct from the notification's code 0.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1232, restartServiceIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME fires 15000 ms (15 s) after now without waking the device; when asleep,
        // it fires at the next wake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000, restartServicePendingIntent);
    }
}
