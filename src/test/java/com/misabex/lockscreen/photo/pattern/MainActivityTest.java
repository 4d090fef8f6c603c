/*
 * Robolectric tests that drive MainActivity through its clicks, dialogs and permission callbacks,
 * then check the intents it starts and the preferences it writes. Each test acts on a view by id
 * and reads the outcome back through the activity's shadow, the latest dialog, or the shared
 * preferences inherited from AppTest. The first test builds the activity itself so that it can
 * turn the overlay permission off before onCreate runs. The other tests use launchMain.
 * Robolectric hands out each started intent only once, so every click is followed by its own read
 * of the next started activity.
 */
package com.misabex.lockscreen.photo.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    /**
     * Depth-first search for the first view of the given type, the root included. It is used on
     * the decor views of dialogs whose content views have no id. It returns null when nothing in
     * the tree matches, and the callers dereference the result directly.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForTheOverlayThenBatteryAndPermissions() {
        // Turned off before setup so that the first start finds no overlay permission and shows
        // the explanation dialog.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // containsAll passes even if the request made during the first start holds more
        // permissions than these two.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog closes it and starts the overlay settings screen for a result.
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());

        // The overlay is granted before the result is delivered, so the activity moves on to the
        // battery optimisation request, which names this package in its data.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult battery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.getAction());
        assertEquals("package:" + app.getPackageName(), battery.intent.getDataString());
    }

    @Test
    public void cardsOpenTheirScreens() {
        MainActivity main = launchMain();
        // The two arrays are paired by index: card1 starts LockActivity, card2 starts
        // SetPhotoPatternActivity, and so on through card5.
        int[] cards = {R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5};
        Class<?>[] screens = {LockActivity.class, SetPhotoPatternActivity.class, SetImage.class,
                SetShape.class, WallpapeActivity.class};
        for (int i = 0; i < cards.length; i++) {
            click(main, cards[i]);
            assertEquals(screens[i].getName(), nextStartedActivity().getComponent().getClassName());
        }
        // card6 opens a store web page instead of one of the app's screens.
        click(main, R.id.card6);
        assertEquals("https://play.google.com/store/apps/developer?id=Misabex", nextStartedActivity().getDataString());

        // The preview needs the overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        // With the overlay withdrawn, card1 starts nothing, so the next started activity is null.
        click(main, R.id.card1);
        assertNull(nextStartedActivity());
    }

    @Test
    public void patternSwitchNeedsASavedPattern() {
        MainActivity main = launchMain();
        View patternSwitch = main.findViewById(R.id.setpe);

        // With no saved pattern, the switch sends the user to the setup screen and leaves both the
        // pat flag and its own checked state off.
        click(main, R.id.setpe);
        assertEquals(SetPhotoPatternActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("pat", false));
        assertFalse(((android.widget.Checkable) patternSwitch).isChecked());

        // Once a pattern is stored, the same switch toggles pat: the first click sets it and the
        // second clears it.
        prefs.edit().putString("pattern", "1236").commit();
        click(main, R.id.setpe);
        assertTrue(prefs.getBoolean("pat", false));
        click(main, R.id.setpe);
        assertFalse(prefs.getBoolean("pat", true));
    }

    @Test
    public void switchesStoreTheirSettings() {
        MainActivity main = launchMain();
        // Each switch starts on, so one click turns it off. The default of true in each getBoolean
        // makes the check fail if the key was never written.
        click(main, R.id.visb);
        click(main, R.id.sound);
        click(main, R.id.vib);
        assertFalse(prefs.getBoolean("visbility", true));
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(prefs.getBoolean("vib", true));

        // Call unlock asks for the phone state first and stores what the answer allows.
        click(main, R.id.callunlock);
        // The switch requests READ_PHONE_STATE with request code 122. The test delivers the answer
        // itself by calling onRequestPermissionsResult with the same code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(122, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // A denial stores false and unchecks the switch again.
        main.onRequestPermissionsResult(122, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("callunlock", true));
        assertFalse(((CompoundButton) main.findViewById(R.id.callunlock)).isChecked());
        // After a second click, the same request arrays are returned with a grant, which stores
        // true.
        click(main, R.id.callunlock);
        main.onRequestPermissionsResult(122, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("callunlock", false));
    }

    @Test
    public void sizePrivacyAndUnlockTextDialogs() {
        MainActivity main = launchMain();
        // The size dialog is a list. Choosing item 0 stores 0 under Size and closes the dialog,
        // and the default of 1 in getInt keeps the check meaningful.
        click(main, R.id.size);
        AlertDialog size = (AlertDialog) ShadowDialog.getLatestDialog();
        size.getListView().performItemClick(size.getListView().getChildAt(0), 0, 0);
        assertEquals(0, prefs.getInt("Size", 1));
        assertFalse(size.isShowing());

        click(main, R.id.pp);
        // The privacy dialog holds a WebView with no id, found through its decor view, which loads
        // a page bundled in the app's assets.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/sample.html", shadowOf(page).getLastLoadedUrl());

        // The first pass saves Hello and the second submits an empty field, so the same assertion
        // is checked after both passes.
        for (String entry : new String[]{"Hello", ""}) {
            click(main, R.id.unlock);
            AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
            find(unlock.getWindow().getDecorView(), EditText.class).setText(entry);
            unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs anything the positive button posted before the
            // preference is read.
            shadowOf(Looper.getMainLooper()).idle();
            // An empty entry keeps the text saved before.
            assertEquals("Hello", prefs.getString("unlock", null));
        }
    }

    @Test
    public void buttonsAndTheExitDialog() {
        MainActivity main = launchMain();
        // The rate button, the rating bar and the exit dialog's rate button all open this same
        // market address for the app.
        String market = "market://details?id=" + app.getPackageName();
        click(main, R.id.systemlock);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, nextStartedActivity().getAction());
        click(main, R.id.rate);
        assertEquals(market, nextStartedActivity().getDataString());
        click(main, R.id.share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and read from its EXTRA_INTENT. Only the end of
        // its text, the store details address, is checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        // Back does not finish at once: it shows an exit dialog, and the activity keeps running
        // until that dialog's exit button is pressed.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        // A touch release on the rating bar at 5,5 is enough to open the market page. The number
        // of stars is not checked.
        exit.findViewById(R.id.ratingBar1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(market, nextStartedActivity().getDataString());
        exit.findViewById(R.id.rate).performClick();
        assertEquals(market, nextStartedActivity().getDataString());
        // The exit button is what closes the dialog and finishes the activity.
        exit.findViewById(R.id.exit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }
}
