package reminder;

import android.content.Context;

import com.motorola.melrinia.services.TrainAndPredictJobService;

/**
 * Queued when sleep mode is switched on (kind 1): predicts the sleep window from the recorded
 * habits at once instead of waiting for the next train-and-predict job.
 */
public final class ReminderTask implements Runnable {
    public final Context context;
    public final int kind;

    public ReminderTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        TrainAndPredictJobService.trainAndPredict(context);
    }
}
