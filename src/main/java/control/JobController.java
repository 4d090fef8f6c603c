package control;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.misabex.lockscreen.photo.pattern.reciver.PeriodWorker;

import java.util.concurrent.TimeUnit;

/**
 * Keeps PeriodWorker queued with WorkManager as one unique piece of work, run after a delay.
 * PeriodWorker schedules itself again each time, so the keeper keeps coming back.
 */
public class JobController {
    private static final String WORK_NAME = "lock_keeper";
    private static final long DELAY_MINUTES = 1;

    private static final JobController instance = new JobController();
    private Context context;

    public static JobController getInstance() {
        return instance;
    }

    public JobController with(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Cancels what is queued.
     */
    public void reset() {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    /**
     * Queues PeriodWorker, replacing what is queued under the same name.
     */
    public void schedule() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PeriodWorker.class)
                .setInitialDelay(DELAY_MINUTES, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }
}
