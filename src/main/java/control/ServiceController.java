/*
 * A singleton that keeps the context given to with and uses it to start a service in the
 * foreground, check whether a service class is running, and queue the keeper work. Call with
 * before the other methods, since they all read the stored context.
 */
package control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts the lock's foreground service and tells whether it runs.
 */
public class ServiceController {
    private static final ServiceController instance = new ServiceController();
    private Context context;

    public static ServiceController getInstance() {
        return instance;
    }

    public ServiceController with(Context context) {
        this.context = context;
        return this;
    }

    public boolean isRunning(Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name among the services that ActivityManager reports.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void start(Class<?> service) {
        // The started service must call startForeground soon after, or the system stops it.
        ContextCompat.startForegroundService(context, new Intent(context, service));
    }

    /**
     * Queues PeriodWorker again, the same way JobController does.
     */
    public void schedule() {
        JobController.getInstance().with(context).schedule();
    }
}
