/*
 * On a screen-off broadcast, opens LockActivity in a new task, but only when the app may draw
 * overlays and the "lock" preference is on, which it is by default. The launch happens only below
 * API 33; on newer releases the receiver just logs.
 */
package com.misabex.lockscreen.photo.pattern.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.misabex.lockscreen.photo.pattern.LockActivity;

import java.util.Objects;

public class Lockreciver extends BroadcastReceiver {

    void launchLockScreen(SharedPreferences sharedPreferences,Context context){
        // Both the overlay permission and the preference must hold; otherwise nothing is started.
        if(Settings.canDrawOverlays(context)) {
            if (sharedPreferences.getBoolean("lock", true)) {

                Intent intent = new Intent(context, LockActivity.class);
                // NEW_TASK is needed to start an activity from a receiver's context, which has no
                // task. SINGLE_TOP reuses an instance already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                Log.e("OnScreem","True");

            }
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
            Log.e("OnScreem","OFF");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                try {
                    launchLockScreen(sharedPreferences,context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
