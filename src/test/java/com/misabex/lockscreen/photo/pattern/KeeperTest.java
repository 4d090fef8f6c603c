/*
 * Exercises the background keeper chain: the lock switch queuing PeriodWorker, the worker starting
 * MainService and queuing itself again, and screen off opening LockActivity below API 33. It also
 * covers MainService's notification and overlay. Tests find work by the tag under PeriodWorker's
 * class name and advance the main looper to run delayed work and deliver broadcasts.
 */
package com.misabex.lockscreen.photo.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.misabex.lockscreen.photo.pattern.reciver.MainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.UUID;

import control.JobController;

public class KeeperTest extends AppTest {

    /**
     * Returns the id of the first keeper work still waiting, or null. A different id after a run
     * shows that the worker queued a fresh request.
     */
    private UUID queuedKeeper() throws Exception {
        for (WorkInfo info : keeperWork()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                return info.getId();
            }
        }
        return null;
    }

    private void screenOff() {
        // Idling the main looper delivers the broadcast before the test checks its effects.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockSwitchQueuesTheKeeper() throws Exception {
        prefs.edit().putBoolean("lock", false).commit();
        MainActivity main = launchMain();
        // Clears the work queued while MainActivity launched, so only what the switch queues is
        // seen.
        WorkManager.getInstance(app).cancelAllWork();
        SwitchCompat lock = main.getSupportActionBar().getCustomView().findViewById(R.id.c);

        lock.performClick();
        assertTrue(prefs.getBoolean("lock", false));
        assertNotNull(queuedKeeper());
    }

    @Test
    public void keeperStartsMainServiceFromApi33AndQueuesItselfAgain() throws Exception {
        JobController.getInstance().with(app).schedule();
        UUID first = queuedKeeper();
        // Two minutes passes the one-minute initial delay that JobController sets, so the queued
        // worker runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // The waiting work now has a new id, so the worker queued another request.
        assertNotEquals(first, queuedKeeper());
    }

    @Test
    public void keeperBelowApi33QueuesItselfAgainWithoutTheService() throws Exception {
        belowApi33();
        JobController.getInstance().with(app).schedule();
        UUID first = queuedKeeper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        // Below API 33 the worker starts no service but still queues itself again.
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(queuedKeeper());
        assertNotEquals(first, queuedKeeper());
    }

    @Test
    public void screenOffBelowApi33OpensTheLockWhenItIsOn() {
        belowApi33();
        ShadowSettings.setCanDrawOverlays(true);
        // With lock off, screen off starts nothing; once lock is on, the same broadcast starts
        // LockActivity.
        prefs.edit().putBoolean("lock", false).commit();
        screenOff();
        assertNull(nextStartedActivity());

        prefs.edit().putBoolean("lock", true).commit();
        screenOff();
        assertEquals(LockActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainServicePostsItsNotification() {
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // 1664 is the id under which the service posts its notification and goes to the
        // foreground.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1664);
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1664, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void screenOffShowsTheLockOverAppsWhileItIsOn() {
        ShadowSettings.setCanDrawOverlays(true);
        MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));

        screenOff();
        // Screen off with the service running adds exactly one overlay window.
        assertEquals(1, windows.getViews().size());
        View lock = windows.getViews().get(0);
        // After the draw on the lock view the overlay must be gone.
        PatternTest.draw(lock, 7, 9);
        assertEquals(0, windows.getViews().size());

        prefs.edit().putBoolean("lock", false).commit();
        screenOff();
        assertEquals(0, windows.getViews().size());

        // A stopped service no longer listens.
        prefs.edit().putBoolean("lock", true).commit();
        // After onDestroy, screen off must add no window even with lock on.
        service.onDestroy();
        screenOff();
        assertEquals(0, windows.getViews().size());
    }
}
