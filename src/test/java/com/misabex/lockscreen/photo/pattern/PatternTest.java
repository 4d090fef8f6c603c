/*
 * Robolectric tests for the 3x3 unlock pattern. They cover saving a pattern on the setup screen
 * and opening LockActivity with that pattern, with a slide when no pattern is set, or with a
 * ringing call. The draw helper turns a list of cell numbers into one down, move and up stroke on
 * a view. Each test then checks the outcome through the message text, the saved preferences, the
 * vibrator shadow, or whether the activity is finishing.
 */
package com.misabex.lockscreen.photo.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.misabex.lockscreen.photo.pattern.util.FButton;
import com.misabex.lockscreen.photo.pattern.util.ShimmerTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class PatternTest extends AppTest {

    /**
     * Draws the cells (1..9, row by row) with one touch, as a finger would.
     */
    static void draw(View view, int... cells) {
        // The grid is taken as a square of side min(width, height), centred in the view and split
        // into three spans. Example: in a 300x600 view span is 100, so cell 6 (column 2, row 1,
        // counted from 0) lands at x = 0 + 2.5*100 = 250 and y = 150 + 1.5*100 = 300.
        float span = Math.min(view.getWidth(), view.getHeight()) / 3f;
        int action = MotionEvent.ACTION_DOWN;
        float x = 0;
        float y = 0;
        for (int cell : cells) {
            x = (view.getWidth() - 3 * span) / 2 + ((cell - 1) % 3 + 0.5f) * span;
            y = (view.getHeight() - 3 * span) / 2 + ((cell - 1) / 3 + 0.5f) * span;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Only the first cell gets a down event; the rest are moves, so all the cells join one
            // stroke.
            action = MotionEvent.ACTION_MOVE;
        }
        // The stroke is released where the last cell was touched.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String message(Activity setup) {
        return ((TextView) setup.findViewById(R.id.password_text)).getText().toString();
    }

    @Test
    public void setupSavesAPatternDrawnTwice() {
        Activity setup = Robolectric.buildActivity(SetPhotoPatternActivity.class).setup().get();
        View grid = setup.findViewById(R.id.lock_view_circle);
        View next = setup.findViewById(R.id.button2);

        // Four cells meet the minimum, so the screen asks to continue, and the vibrator shadow
        // shows feedback while drawing.
        draw(grid, 1, 2, 3, 6);
        assertEquals(setup.getString(R.string.press_continue), message(setup));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds() > 0);
        // The first press moves to confirmation. The second press, after a matching redraw, saves
        // the cells as the digit string 1236, sets pat and returns to MainActivity.
        next.performClick();
        assertEquals(setup.getString(R.string.re_enter_pattern), message(setup));
        draw(grid, 1, 2, 3, 6);
        assertEquals(setup.getString(R.string.click_confirm), message(setup));
        next.performClick();

        assertEquals("1236", prefs.getString("pattern", null));
        assertTrue(prefs.getBoolean("pat", false));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setupRefusesShortAndMismatchedPatterns() {
        Activity setup = Robolectric.buildActivity(SetPhotoPatternActivity.class).setup().get();
        View grid = setup.findViewById(R.id.lock_view_circle);
        View next = setup.findViewById(R.id.button2);

        // Three cells fall below the four-cell minimum, so next stays disabled.
        draw(grid, 1, 2, 3);
        assertEquals(setup.getString(R.string.enter_patter_atleast_4), message(setup));
        assertFalse(next.isEnabled());

        draw(grid, 1, 5, 9, 8);
        next.performClick();
        // The confirmation differs in its last cell (7 instead of 8), so nothing is saved and next
        // is disabled.
        draw(grid, 1, 5, 9, 7);
        assertEquals(setup.getString(R.string.pattern_not_match), message(setup));
        assertFalse(next.isEnabled());
        assertFalse(prefs.contains("pattern"));

        // The setup button's look survives being disabled and enabled again.
        FButton button = (FButton) next;
        // The shadow colour set while disabled must still be there after setEnabled(true), and
        // turning the shadow on gives it a height above zero.
        button.setShadowColor(Color.RED);
        button.setEnabled(true);
        assertEquals(Color.RED, button.getShadowColor());
        button.setShadowEnabled(true);
        assertTrue(button.getShadowHeight() > 0);
    }

    @Test
    public void lockOpensOnlyForTheSavedPattern() {
        // vib is false so the unlock can be checked to have used no vibration.
        prefs.edit().putString("pattern", "1236").putBoolean("pat", true).putBoolean("vib", false).commit();
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        View grid = lock.findViewById(R.id.pattern_view);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // A wrong pattern. Idling two seconds runs whatever the failed attempt posted, and the
        // lock is still not finishing.
        draw(grid, 1, 2, 3, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(lock.isFinishing());
        // A slide does nothing while the pattern is on.
        draw(lock.findViewById(R.id.unlock_text).getRootView(), 7, 9);
        assertFalse(lock.isFinishing());

        // The saved pattern finishes the activity straight away, without any idling.
        draw(grid, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void lockWithoutPatternOpensWithASlide() {
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // With no pattern saved, the grid is gone and the unlock text shimmers a slide prompt.
        assertEquals(View.GONE, lock.findViewById(R.id.pattern_view).getVisibility());
        ShimmerTextView unlockText = lock.findViewById(R.id.unlock_text);
        assertEquals(lock.getString(R.string.slide_to_unlock), unlockText.getText().toString());
        assertTrue(unlockText.isShimmering());

        View content = lock.findViewById(android.R.id.content);
        // A single touch on cell 8 is not a slide. The stroke from cell 7 to cell 9 along the
        // bottom row is, and it finishes the activity.
        draw(content, 8);
        assertFalse(lock.isFinishing());
        draw(content, 7, 9);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void ringingCallOpensTheLockWhenAllowed() {
        // callunlock is stored before the lock activity is built.
        prefs.edit().putBoolean("callunlock", true).commit();
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // One intent is reused with its state extra replaced: off-hook leaves the lock in place
        // and ringing finishes it. Each broadcast is followed by an idle so the receiver runs
        // before the check.
        app.sendBroadcast(state.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isFinishing());
        app.sendBroadcast(state.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }
}
