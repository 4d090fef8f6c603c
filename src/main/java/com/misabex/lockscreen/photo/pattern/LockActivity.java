/*
 * Builds the lock screen's view, used both as the activity's content and as an overlay window,
 * with settings read from the default shared preferences. createLockView binds the wallpaper, the
 * shimmering text, and either the photo pattern or a horizontal swipe. Every way in funnels into
 * one unlock runnable, which plays the optional click and then calls the caller's onUnlock.
 * Attaching the view to a window registers the optional ringing receiver, and detaching
 * unregisters it and stops the shimmer.
 */
package com.misabex.lockscreen.photo.pattern;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.misabex.lockscreen.photo.pattern.util.ShimmerTextView;

import app.frames.BackgroundAdapter;

/**
 * The lock screen. Its view comes from createLockView, which control.OverlayLauncher uses too for
 * the overlay window that MainService shows.
 */
public class LockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish is passed as onUnlock, so a matching pattern, a swipe or a ringing call closes
        // the activity.
        setContentView(createLockView(this, this::finish));
    }

    @Override
    public void onBackPressed() {
        // Back does not get past the lock.
    }

    /**
     * Inflates and binds the lock: the wallpaper, the shimmering unlock text, and the photo
     * pattern when "pat" is on and a pattern is saved, else a slide across the screen. onUnlock
     * runs when the lock opens, after the click sound when "sound" is on.
     */
    public static View createLockView(Context context, Runnable onUnlock) {
        // Most settings are read once here. "sound" is read again at each unlock, so only that
        // change reaches a view already built.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        View lock = LayoutInflater.from(context).inflate(R.layout.lock, null);

        // "bg" 1..20 is a bundled background; CropActivity sets it to 0 for the custom one.
        BackgroundAdapter backgrounds = new BackgroundAdapter(context);
        int bg = prefs.getInt("bg", 1);
        // The 1-based setting maps to the adapter's 0-based position, so bg 3 takes item 2. A
        // value outside 1..count, such as 0, uses the stored custom image if there is one;
        // otherwise the layout's own background stays.
        if (bg >= 1 && bg <= backgrounds.getCount()) {
            lock.setBackgroundResource((Integer) backgrounds.getItem(bg - 1));
        } else if (prefs.contains("b")) {
            lock.setBackground(new BitmapDrawable(context.getResources(),
                    SetImage.decodeBase64Bitmap(prefs.getString("b", ""))));
        }

        ShimmerTextView unlockText = lock.findViewById(R.id.unlock_text);
        unlockText.setText(prefs.getString("unlock", context.getString(R.string.slide_to_unlock)));
        ObjectAnimator shimmer = ObjectAnimator.ofFloat(unlockText, "gradientX", 0);
        shimmer.setDuration(2000);
        shimmer.setRepeatCount(ValueAnimator.INFINITE);
        // The shimmer's range can only be set here, once the text view has a width. The animator
        // then sweeps gradientX from 0 to that width every 2 seconds and repeats without end.
        unlockText.setAnimationSetupCallback(view -> {
            shimmer.setFloatValues(0, view.getWidth());
            unlockText.setShimmering(true);
            shimmer.start();
        });

        // Pattern, swipe and ringing all unlock through this runnable, so the click sound and
        // onUnlock always happen in that order.
        Runnable unlock = () -> {
            if (prefs.getBoolean("sound", true)) {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
            onUnlock.run();
        };

        PhotoPatternLockView patternView = lock.findViewById(R.id.pattern_view);
        String pattern = prefs.getString("pattern", null);
        // The pattern grid is used only when the "pat" switch is on and a pattern is saved. In
        // every other case the grid is hidden and a swipe unlocks.
        if (prefs.getBoolean("pat", false) && pattern != null) {
            patternView.setPatternVisible(prefs.getBoolean("visbility", true));
            patternView.setVibrationEnabled(prefs.getBoolean("vib", true));
            patternView.setCallBack(result -> {
                // Both sides are strings of digits, so saved "1235" matches only cells 1, 2, 3 and
                // 5 joined in that order. The returned 1 or 2 becomes the grid's accepted or
                // refused colouring.
                if (pattern.equals(result.pattern)) {
                    unlock.run();
                    return 1;
                }
                return 2;
            });
        } else {
            patternView.setVisibility(View.GONE);
            // A one-element array lets the lambda keep the down position from one touch event to
            // the next.
            float[] downX = new float[1];
            lock.setOnTouchListener((view, event) -> {
                // A swipe counts when the finger lifts more than a third of the view's width from
                // where it went down, in either direction. On a 1080-pixel-wide view the lift must
                // be over 360 pixels away horizontally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX[0] = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX[0]) > view.getWidth() / 3f) {
                    unlock.run();
                }
                // Consuming every event keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            });
        }

        boolean callUnlock = prefs.getBoolean("callunlock", false);
        BroadcastReceiver ringing = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the ringing state opens the lock; idle and off-hook changes do nothing.
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                    unlock.run();
                }
            }
        };
        // Tying the receiver to window attachment lets the same view work in the activity and in
        // the overlay, with each registration matched by an unregistration on detach.
        lock.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (callUnlock) {
                    context.registerReceiver(ringing, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // The shimmer repeats forever, so it is cancelled when the view leaves its window.
                shimmer.cancel();
                if (callUnlock) {
                    context.unregisterReceiver(ringing);
                }
            }
        });
        return lock;
    }
}
