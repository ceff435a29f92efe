/*
 * Runs one of two start-up jobs picked by the constructor's type. Type 0 reports deferred. On user
 * 0 it sets up smart acceleration, its preference flag, the training job and sleep mode; in
 * onPostInit it runs app cleanup for any user. Any other type reports not deferred. It initializes
 * the app holder and background controller for every user and schedules the data upload only on
 * user 0. Exceptions from the guarded calls are logged with the job's name instead of leaving
 * initialize.
 */
package app.startup;

import app.accelerate.SmartLog;

import accelerate.MelriNiaUtils;

import app.holder.AppHolder;

import cleanup.AppCleanupManager;

import app.battery3.ControllerHolder;

import app.melrinia.util.MelriNiaHelper;

import app.accelerate.receiver.MelriNiaReceiver;

import app.common.ErrorLogger;

import android.app.Application;
import android.os.UserHandle;

import com.motorola.melrinia.services.TrainAndPredictJobService;

public final class FeatureInitializer implements AppInitializer {
    public final int type;

    public FeatureInitializer(int type) {
        this.type = type;
    }

    private void prepare(Application application) { }

    @Override
    public String getName() {
        switch (type) {
            case 0:
                return "SleepModeInit";
            default:
                return "SmartBackgroundControllerInit";
        }
    }

    @Override
    public boolean isDeferred() {
        switch (type) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void initialize(Application application) {
        switch (type) {
            case 0:
                if (UserHandle.myUserId() != 0) {
                    SmartLog.e2("SleepModeInit", "InitAccelerateSmart only for main userid, return");
                } else {
                    try {
                        MelriNiaUtils.initSmartAccelerate(application);
                        // Mode 4 is Context.MODE_MULTI_PROCESS; the flag is forced to true each
                        // time this job runs.
                        application.getSharedPreferences("accelerate", 4)
                                .edit()
                                .putBoolean("accelerate_smart_memory_clean_enabled", true)
                                .apply();
                        TrainAndPredictJobService.schedule(application, true);
                        MelriNiaReceiver.processStartSleepMode(application);
                    } catch (Exception e) {
                        ErrorLogger.logError(e,
                                new StringBuilder("initAccelerateSmart failed,error msg = "), "SleepModeInit");
                    }
                }
                return;
            default:
                try {
                    AppHolder.getInstance().init(application);
                    ControllerHolder.instance.initialize();
                    // The holder and controller are set up for every user; only the upload
                    // scheduling is limited to user 0.
                    if (UserHandle.myUserId() == 0) {
                        SmartLog.i("SmartBackgroundControllerInit", "init check in data");
                        MelriNiaHelper.scheduleMelriNiaUpload(application);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e, new StringBuilder("init smart background controller failed, "),
                            "SmartBackgroundControllerInit");
                }
                return;
        }
    }

    @Override
    public void onPostInit(Application context) {
        switch (type) {
            case 0:
                // Cleanup runs regardless of user id, unlike the user-0 check in initialize.
                AppCleanupManager.instance.cleanup(context);
                return;
            default:
                return;
        }
    }
}
