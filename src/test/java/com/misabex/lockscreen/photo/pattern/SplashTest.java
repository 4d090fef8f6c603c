/*
 * Checks the splash screen's timing with Robolectric. The continue button starts invisible, and
 * after 3.5 seconds of main-looper time the title holds the whole app name and the button is
 * shown. Pressing the button starts MainActivity and finishes the splash.
 */
package com.misabex.lockscreen.photo.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashTest extends AppTest {

    @Test
    public void typesTheNameThenContinueOpensMainActivity() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View continueButton = splash.findViewById(R.id.contnue);
        assertEquals(View.INVISIBLE, continueButton.getVisibility());

        // idleFor moves the looper's clock forward, running every task posted with a delay of up
        // to 3.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(splash.getString(R.string.app_name),
                ((TextView) splash.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, continueButton.getVisibility());

        continueButton.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
