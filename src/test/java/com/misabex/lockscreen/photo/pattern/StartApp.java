/*
 * Unlike the other tests, this one makes no assertions and does not extend AppTest. Both activity
 * classes are found at run time by name: the first from the package manager's launcher resolution,
 * the second from the component of the intent the continue button started. Each built activity is
 * idled and then handed to save.
 */
package com.misabex.lockscreen.photo.pattern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as Android would: the manifest's launcher activity, then
 * Continue once the splash has run for 3.5 s. Saves a picture of each screen under target/.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the manifest's androidx.startup provider does when the app's process starts.
        WorkManager.initialize(app, new Configuration.Builder().build());

        // setPackage limits the resolution to this app's own launcher entry. Its class name is
        // then set on the intent, so the activity is built with an explicit launch intent.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        save(splash, "splash");

        splash.findViewById(R.id.contnue).performClick();
        // The started intent is read from the application's shadow, and the activity it names is
        // built with that same intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Idling runs what the main screen posted during setup, so that posted work has run when
        // the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(main, "main");
    }

    /**
     * Draws the decor view into a bitmap of the window's current size and writes it as a PNG named
     * after the screen. The file goes into target under the working directory, and its absolute
     * path is printed.
     */
    private static void save(Activity screen, String name) throws Exception {
        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
