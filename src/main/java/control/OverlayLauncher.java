package control;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.misabex.lockscreen.photo.pattern.LockActivity;

/**
 * Shows the lock screen as an overlay window while "lock" is on; unlocking removes it.
 */
public class OverlayLauncher {
    private View lockView;

    public OverlayLauncher(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lock", true)) {
            lockView = LockActivity.createLockView(context, () -> windowManager.removeView(lockView));
            windowManager.addView(lockView, layoutParams);
        }
    }
}
