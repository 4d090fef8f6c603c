/*
 * Keeps the lock service machinery alive from periodic work. On API 33 and above, it starts
 * MainService if ServiceController reports it stopped, then schedules again through
 * ServiceController. Below that, it resets and reschedules through JobController. It always
 * returns success, so the work is never retried as a failure.
 */
package com.misabex.lockscreen.photo.pattern.reciver;

import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misabex.lockscreen.photo.pattern.MyApplication;

public class PeriodWorker extends Worker {

    public
    PeriodWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(!control.ServiceController.getInstance().with(MyApplication.getInstance()).isRunning(MainService.class)) {
                control.ServiceController.getInstance().with(MyApplication.getInstance()).start(MainService.class);
            }
            // Scheduling runs whether or not the service was started just above.
            control.ServiceController.getInstance().with(MyApplication.getInstance()).schedule();
        }else {
            control.JobController.getInstance().with(MyApplication.getInstance()).reset();
            control.JobController.getInstance().with(MyApplication.getInstance()).schedule();
        }
        return Result.success();
    }
}
