package app.startup;

import common.ErrorLogger;

import app.accelerate.ForegroundCheckTask;
import app.accelerate.SmartLog;

import remote.ConfigEntry;
import remote.ConfigMerger;
import remote.ConfigUpdate;
import remote.ConfigUpdateListener;
import remote.FetchException;

import tasks.CallbackExecutor;
import tasks.MainExecutors;
import tasks.PendingTask;
import tasks.TaskListener;

import android.app.Application;

import java.util.Set;

import listeners.SettingsListener;

import battery.MelriNiaConfig;
import app.melrinia.util.MelriNiaHelper;
import worker.TaskExecutor;

/**
 * This handles realtime config updates. Each group of keys triggers its own work, and one update
 * can trigger several groups.
 */
public final class RemoteConfigListener implements ConfigUpdateListener {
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
        
        // Any of the three core keys reloads configs and settings and merges them on the config
        // executor. The result goes to SettingsListener on the main thread.
        if (updatedKeys.contains(MelriNiaConfig.getConfigKey()) ||
            updatedKeys.contains(MelriNiaConfig.getEnableKey()) ||
            updatedKeys.contains(MelriNiaConfig.getMinFetchIntervalKey())) {
            
            PendingTask[] loadTasks = new PendingTask[2];
            ConfigEntry remoteConfig = (ConfigEntry) initializer.remoteConfig;
            PendingTask loadConfigs = loadTasks[0] = remoteConfig.configs.load();
            PendingTask loadSettings = loadTasks[1] = remoteConfig.settings.load();
            // whenAll waits for both loads, and the merger gets the same two tasks so it can read
            // their results.
            PendingTask whenAll = MelriNiaHelper.whenAll(loadTasks);
            ConfigMerger merger = new ConfigMerger(remoteConfig, loadConfigs, loadSettings, 0);
            PendingTask merged = whenAll.continueWithTask(remoteConfig.executor, merger);
            SettingsListener listener = new SettingsListener(5, this, application);
            CallbackExecutor executor = MainExecutors.mainExecutor;
            TaskListener taskListener = new TaskListener(executor, listener);
            // The listener is added before notifyIfComplete, so an already finished merge still
            // reports to it.
            merged.listeners.add(taskListener);
            merged.notifyIfComplete();
        }

        if (updatedKeys.contains("battery_care_whitelist_config")) {
            // A whitelist change triggers a background ForegroundCheckTask(3).
            TaskExecutor.executor.submit(new ForegroundCheckTask(3));
        }

        if (updatedKeys.contains("melrinia_appstandby_mode_switch") ||
            updatedKeys.contains("melrinia_appstandby_sreen_time_threshold") ||
            updatedKeys.contains("melrinia_appstandby_elapsed_time_threshold") ||
            updatedKeys.contains("melrinia_appstandby_jobscheduler_window_size")) {
            // The aggressive doze sync runs only when one of these appstandby keys changes.
            ConfigInitializer.syncAppStandby(application);
            ConfigInitializer.syncAggressiveDoze(application);
        }
    }

    @Override
    public void onConfigUpdateError(FetchException fetchException) {
        // The error is logged with its stack trace; nothing here retries.
        String errorCode = ErrorLogger.errorCodeToString(fetchException.code);
        SmartLog.errorWithStack("RemoteConfigInit", "Config update error with code: ".concat(errorCode), fetchException);
    }
}
