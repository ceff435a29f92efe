/*
 * Reacts to realtime remote-config updates registered by ConfigInitializer. Each update's key set
 * is checked against three groups: core MelriNiaConfig keys trigger activation, the battery-care
 * whitelist key queues a background task, and app-standby keys re-run the settings syncs. The
 * groups are tested independently, so one update can trigger all three. Errors are logged with
 * their code converted to text.
 */
package app.startup;

import app.common.ErrorLogger;

import app.accelerate.ForegroundCheckTask;
import app.accelerate.SmartLog;

import remote.ConfigEntry;
import remote.ConfigUpdate;
import remote.ConfigUpdateListener;
import remote.FetchException;

import android.app.Application;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Set;

import app.melrinia.core.ViewUpdateCallback;
import battery.MelriNiaConfig;
import app.executor.TaskExecutor;

public final class RemoteConfigListener implements ConfigUpdateListener {
    /**
     * Gives access to the remoteConfig created during start-up and serves as the owner passed to
     * the activation callback.
     */
    public final ConfigInitializer initializer;
    public final Application application;

    public RemoteConfigListener(ConfigInitializer configInitializer, Application application) {
        initializer = configInitializer;
        this.application = application;
    }

    @Override
    public void onConfigUpdated(ConfigUpdate configUpdate) {
        Set updatedKeys = configUpdate.updatedKeys;
        SmartLog.i("RemoteConfigInit", "FirebaseRemoteConfig Updated keys: " + updatedKeys);
        
        // Any of the three core keys activates the fetched values.
        if (updatedKeys.contains(MelriNiaConfig.getConfigKey()) ||
            updatedKeys.contains(MelriNiaConfig.getEnableKey()) ||
            updatedKeys.contains(MelriNiaConfig.getMinFetchIntervalKey())) {
            
            ConfigEntry remoteConfig = (ConfigEntry) initializer.remoteConfig;
            // The result goes to the same callback as the start-up fetch, on the main thread.
            remoteConfig.activate().addOnCompleteListener(TaskExecutors.MAIN_THREAD, (OnCompleteListener) new ViewUpdateCallback(5, initializer));
        }

        if (updatedKeys.contains("battery_care_whitelist_config")) {
            // The task is queued on the shared executor rather than run inside this callback.
            TaskExecutor.executor.submit(new ForegroundCheckTask(3));
        }

        // Only app-standby keys trigger these syncs, and aggressive doze is synced along with
        // them, so a change to doze keys alone runs neither sync here.
        if (updatedKeys.contains("melrinia_appstandby_mode_switch") ||
            updatedKeys.contains("melrinia_appstandby_sreen_time_threshold") ||
            updatedKeys.contains("melrinia_appstandby_elapsed_time_threshold") ||
            updatedKeys.contains("melrinia_appstandby_jobscheduler_window_size")) {
            ConfigInitializer.syncAppStandby(application);
            ConfigInitializer.syncAggressiveDoze(application);
        }
    }

    @Override
    public void onConfigUpdateError(FetchException fetchException) {
        String errorCode = ErrorLogger.errorCodeToString(fetchException.code);
        SmartLog.errorWithStack("RemoteConfigInit", "Config update error with code: ".concat(errorCode), fetchException);
    }
}
