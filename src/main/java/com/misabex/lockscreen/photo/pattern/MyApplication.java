package com.misabex.lockscreen.photo.pattern;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.misabex.lockscreen.photo.pattern.reciver.Lockreciver;

/**
 * The application. It registers Lockreciver for screen off, which the system delivers only to
 * receivers registered at run time.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceiver(new Lockreciver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
