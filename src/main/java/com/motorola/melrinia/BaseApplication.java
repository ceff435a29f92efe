/*
 * On creation in the main process, this Application runs a fixed list of initializers when either
 * the smart-background or the sleep-mode feature resource is on. When both are off, it disables
 * the background settings activity instead. It keeps itself in a static field so that
 * getAppContext and runTaskWithApplication work from any class, but only after onCreate has set
 * it. init also reads a stored timestamp to decide whether the shared ExemptPackageState is inside
 * its experimental period.
 */
package com.motorola.melrinia;

import app.accelerate.SmartLog;
import app.melrinia.util.MelriNiaHelper;
import remote.RemoteConfigClient;
import app.task.TaskRunner;
import app.startup.AppInitializer;
import app.startup.ConfigInitializer;
import app.startup.FeatureInitializer;
import app.exempt.ExemptPackageState;
import app.executor.TaskExecutor;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.InstanceHolder;
import app.accelerate.util.PreferenceUtils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    /**
     * Assigned in onCreate; until then getAppContext returns null and runTaskWithApplication hands
     * null to onPostInit.
     */
    private static Application mApplication;

    public static void runTaskWithApplication(AppInitializer appInitializer) {
        onPostInitWithApplication(appInitializer);
    }

    public static Context getAppContext() {
        Application application = mApplication;
        if (application == null) {
            return null;
        }
        return application.getApplicationContext();
    }

    private static void onPostInitWithApplication(AppInitializer appInitializer) {
        appInitializer.onPostInit(mApplication);
    }

    @Override // android.content.ContextWrapper
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d(TAG, "attachBaseContext");
        // attachBaseContext runs before onCreate, so SmartLog already has a context when init
        // starts logging.
        SmartLog.context = base;
        SmartLog.logger.confirmed = true;
    }

    public void init() {
        // Either feature flag enables the initializer path; only with both off does control reach
        // the component disable at the end.
        if (MelriNiaHelper.getSystemResourceBoolean("feature_smart_background_enable") || MelriNiaHelper.getSystemResourceBoolean("feature_sleep_mode_enable")) {
            // Secondary processes return here, skipping both the initializers and the component
            // disable.
            if (!BatteryUtils.isMainProcess()) {
                return;
            }
            // List order is run order: each initializer is initialized synchronously on the
            // calling thread, and deferred ones are also queued on TaskExecutor.
            ArrayList<AppInitializer> arrayList = new ArrayList<>();
            arrayList.add(new FeatureInitializer(1));
            arrayList.add(new FeatureInitializer(0));
            ConfigInitializer configInitializer = new ConfigInitializer(0);
            // Only the first ConfigInitializer gets a RemoteConfigClient, bound to a main-looper
            // Handler.
            configInitializer.remoteConfig = new RemoteConfigClient(configInitializer, new Handler(Looper.getMainLooper()), 2);
            arrayList.add(configInitializer);
            arrayList.add(new ConfigInitializer(1));
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                AppInitializer appInitializer = (AppInitializer) it.next();
                SmartLog.i(TAG, "do task tag...".concat(appInitializer.getName()));
                appInitializer.initialize(this);
                if (appInitializer.isDeferred()) {
                    TaskExecutor.instance.execute(new TaskRunner(4, appInitializer));
                }
            }
            ExemptPackageState exemptPackageState = InstanceHolder.instance;
            Context appContext = getAppContext();
            // getAppContext is non-null here because onCreate assigns mApplication before calling
            // init.
            PreferenceUtils.init(appContext);
            long j = PreferenceUtils.prefs.getLong("check_experimental_time", 0L);
            // A missing value (default 0) or the -1 marker means no start time; it writes -1 and
            // leaves inExperimentalPeriod as it was.
            if (j <= 0) {
                PreferenceUtils.init(appContext);
                PreferenceUtils.prefs.edit().putLong("check_experimental_time", -1L).apply();
                return;
            }
            // Active only within three days of the recorded time
            if (System.currentTimeMillis() - j < 259200000) {
                // 259200000 ms is 3 × 24 × 3600 × 1000; a time recorded 10 hours ago sets the
                // flag, one from 4 days ago does not, and nothing here clears it.
                exemptPackageState.inExperimentalPeriod = true;
            }
            return;
        }
        // Runs only when both features are off; state 2 disables the activity and flag 1 avoids
        // killing the app.
        getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), BackgroundSettingActivity.class.getName()), 2, 1);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        SmartLog.debug(TAG, "onCreate()...");
        // Must come before init(), which reads the static context through getAppContext.
        mApplication = this;
        init();
        SmartLog.debug(TAG, "init finished...");
    }
}
