package com.misabex.lockscreen.photo.pattern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bumptech.glide.Glide;
import com.misabex.lockscreen.photo.pattern.reciver.PeriodWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * What every test starts from: the app as Robolectric creates it from the manifest, with a fresh
 * WorkManager (Robolectric runs no provider, so the one that would initialise it does not run).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder()
                .setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @After
    public void tearDownApp() {
        Glide.tearDown();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /**
     * Runs the app's code as on Android 12L, where the lock opens through Lockreciver.
     */
    protected void belowApi33() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
    }

    /**
     * MainActivity on a device where the overlay is allowed and battery optimisation is off, with
     * what its start opened already taken.
     */
    protected MainActivity launchMain() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (nextStartedActivity() != null) {
            // taken
        }
        return main;
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<WorkInfo> keeperWork() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(PeriodWorker.class.getName()).get();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }
}
