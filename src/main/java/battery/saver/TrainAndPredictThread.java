/*
 * Runs TrainAndPredictJobService.trainAndPredict on its own thread for a scheduled job, then
 * reports that job finished to the service.
 */
package battery.saver;

import android.app.job.JobParameters;
import android.content.Context;

import com.motorola.melrinia.services.TrainAndPredictJobService;

public final class TrainAndPredictThread extends Thread {
    public final Context context;
    public final JobParameters jobParameters;
    public final TrainAndPredictJobService service;

    public TrainAndPredictThread(TrainAndPredictJobService trainAndPredictJobService, JobParameters jobParameters, Context context) {
        this.service = trainAndPredictJobService;
        this.jobParameters = jobParameters;
        this.context = context;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        TrainAndPredictJobService.trainAndPredict(this.context);
        // Called only after trainAndPredict returns; false tells the job scheduler not to
        // reschedule this run.
        this.service.jobFinished(this.jobParameters, false);
    }
}
