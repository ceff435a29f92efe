/*
 * Runs one of two start-up jobs in this class, picked by the constructor's type. Type 0 registers
 * the package observer, initializes preferences, may start the 5G-change service, and watches one
 * secure setting. Any other type works only on user 0: it obtains the remote config entry, fetches
 * and activates it, and registers a RemoteConfigListener for realtime updates. onPostInit then
 * processes that config and calls the three static sync methods, which copy MelriNiaConfig values
 * into secure settings and preferences only when they differ. The remoteConfig field set in
 * initialize is read later by fetchRemoteConfig, onPostInit and the listener, so initialize must
 * run first.
 */
package app.startup;

import app.common.ErrorLogger;

import app.accelerate.util.PreferenceUtils;

import app.accelerate.SmartLog;

import remote.ConfigEntry;
import remote.ConfigSettings;
import remote.RemoteConfigClient;


import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.R;

import java.util.Objects;

import packages.PackageObserver;

import app.accelerate.config.WhiteListParser;
import app.melrinia.core.ViewUpdateCallback;
import battery.MelriNiaConfig;
import battery.ExpressionHelper;
import app.melrinia.util.MelriNiaHelper;
import realtime.RealtimeHandler;

public final class ConfigInitializer implements AppInitializer {
    public Application application;
    /**
     * Holds the ConfigEntry stored by initialize on the non-zero-type path and stays null for
     * users other than 0. fetchRemoteConfig, onPostInit and RemoteConfigListener read it and cast
     * it to ConfigEntry.
     */
    public Object remoteConfig;
    /**
     * Selects the job: 0 for package-observer setup, any other value for remote config; getName,
     * isDeferred, initialize and onPostInit all switch on it.
     */
    public final int type;

    public ConfigInitializer(int type) {
        this.type = type;
    }

    private void prepare(Application application) {}

    @Override
    public void initialize(Application application) {
        switch (type) {
            case 0:
                {
                    this.application = application;
                    try {
                        PackageObserver.register(application);
                    } catch (Exception e) {
                        ErrorLogger.logError(e, new StringBuilder("initPackageObserver failed,error msg = "),
                                "PackageObserverReceiverInit");
                    }
                    // PreferenceUtils.prefs is read on the next line, so init has to come first.
                    PreferenceUtils.init(application);
                    // The flag defaults to false, so the service starts only when the preference
                    // has been written as true.
                    if (PreferenceUtils.prefs.getBoolean("melrinia_turn_off_5g_switch_by_bc", false)) {
                        Intent intent = new Intent();
                        // Setting the package limits the intent to a service inside this app.
                        intent.setPackage(this.application.getPackageName());
                        intent.setAction("com.motorola.melrinia.services.ACTION_5G_CHANGE_EVENT");
                        this.application.startService(intent);
                    }
                    // notifyForDescendants is false, so only changes to that exact setting URI are
                    // reported.
                    application.getContentResolver()
                            .registerContentObserver(MotorolaSettings.Secure.getUriFor("melrinia_turn_off_5g_switch"),
                            false, (RemoteConfigClient) this.remoteConfig);
                    return;
                }
            default:
                // Users other than 0 skip the whole remote setup, which leaves remoteConfig null;
                // onPostInit checks the same id before it uses the field.
                if (UserHandle.myUserId() != 0) {
                    SmartLog.e2(TAG, "RemoteConfigInit only for main userid, return");
                } else {
                    try {
                        this.application = application;
                        remoteConfig = ConfigEntry.getInstance(application);
                        ConfigSettings builder = new ConfigSettings();
                        builder.setMinimumFetchInterval(MelriNiaConfig.getDefaultFetchInterval());
                        ConfigSettings settings = new ConfigSettings(builder);
                        ConfigEntry config = (ConfigEntry) remoteConfig;
                        config.setConfigSettingsAsync(settings);
                        fetchRemoteConfig();
                        // The listener keeps this initializer, so later activations use the same
                        // remoteConfig and the same callback owner.
                        RemoteConfigListener listener = new RemoteConfigListener(this, application);
                        RealtimeHandler handler = config.realtimeHandler;
                        // Регистрируем слушатель обновлений и запускаем соединение
                        synchronized (handler) {
                            handler.listeners.add(listener);
                            synchronized (handler) {
                                if (!handler.listeners.isEmpty()) {
                                    handler.connection.start(0L);
                                }
                            }
                        }
                    } catch (Exception e) {
                        SmartLog.e2(TAG, "Config fetch exception: " + e);
                    }
                }
                return;
        }
    }

    @Override
    public void onPostInit(Application app) {
        switch (type) {
            case 0:
                break;
            default:
                // Whitelists are initialized for every user, before the user check.
                WhiteListParser.whiteListStore.initWhiteLists();
                // Only user 0 gets a remoteConfig from initialize; any other user would pass null
                // here.
                if (UserHandle.myUserId() == 0) {
                    try {
                        ExpressionHelper.processConfig((ConfigEntry) remoteConfig);
                    } catch (Exception e) {
                        SmartLog.e2(TAG, "Config fetch exception: " + e);
                    }
                }
                // These syncs run for every user and apply whatever MelriNiaConfig currently
                // holds.
                syncSleepModeConfig(app);
                syncAppStandby(app);
                syncAggressiveDoze(app);
                break;
        }
    }

    /**
     * Fetches and activates; the result reaches ViewUpdateCallback on the main thread.
     */
    public void fetchRemoteConfig() {
        // Requires the remote-config path of initialize to have set remoteConfig; if it is null,
        // this call throws NullPointerException.
        ConfigEntry config = (ConfigEntry) remoteConfig;
        config.fetchAndActivate().addOnCompleteListener(TaskExecutors.MAIN_THREAD, (OnCompleteListener) new ViewUpdateCallback(2, this));
    }

    @Override
    public String getName() {
        switch (type) {
            case 0:
                return "PackageObserverReceiverInit";
            default:
                return TAG;
        }
    }

    @Override
    public boolean isDeferred() {
        switch (type) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    /**
     * Shared by the log lines and by getName for every non-zero type.
     */
    private static final String TAG = "RemoteConfigInit";

    /**
     * Returns at once unless the feature resource is set, then mirrors the remote switch and delay
     * into secure settings, writing only on a difference. Example: the default resource is true
     * and the setting is unset, so current reads 1, which is true. No remote parameter gives
     * false. The two differ, so 0 is written.
     */
    public static void syncAggressiveDoze(Context context) {
        if (!MelriNiaHelper.getSystemResourceBoolean("feature_melrinia_aggressive_doze_enable")) {
            return;
        }
        Objects.requireNonNull(context);
        ContentResolver contentResolver = context.getContentResolver();
        // This resource only fills in when the secure setting is absent; the remote side defaults
        // to false, so a missing remote value turns an enabled switch off.
        boolean booleanResource = MelriNiaHelper.getSystemResourceBoolean("default_value_aggressive_doze");
        
        boolean current = MotorolaSettings.Secure.getInt(contentResolver, "melrinia_aggressive_doze_switch", booleanResource ? 1 : 0) == 1;
        boolean remote = MelriNiaConfig.getBooleanParameter("melrinia_aggressive_doze_switch", false);
        
        if (current != remote) {
            MotorolaSettings.Secure.putInt(contentResolver, "melrinia_aggressive_doze_switch", remote ? 1 : 0);
        }
        
        // Both sides default to 300000, so when neither value is set nothing is written.
        long currentDelay = MotorolaSettings.Secure.getLong(contentResolver, "melrinia_aggressive_quick_doze_delay", 300000L);
        long remoteDelay = MelriNiaConfig.getLongParameter(300000L, "melrinia_aggressive_quick_doze_delay");
        if (remoteDelay != currentDelay) {
            MotorolaSettings.Secure.putLong(contentResolver, "melrinia_aggressive_quick_doze_delay", remoteDelay);
        }
    }

    /**
     * The switch follows the same compare-then-write rule as syncAggressiveDoze. Each of the three
     * string thresholds is copied only when the remote value is non-empty and differs, so a
     * missing or empty remote value never clears a stored one. TextUtils.equals accepts null, so
     * an unset setting with remote "5" gets written.
     */
    public static void syncAppStandby(Context context) {
        if (!MelriNiaHelper.getSystemResourceBoolean("feature_melrinia_appstandby_enable")) return;
        
        Objects.requireNonNull(context);
        ContentResolver contentResolver = context.getContentResolver();
        boolean booleanResource = MelriNiaHelper.getSystemResourceBoolean("default_value_melrinia_appstandby");
        boolean current = MotorolaSettings.Secure.getInt(contentResolver, "melrinia_appstandby_mode_switch", booleanResource ? 1 : 0) == 1;
        boolean remote = MelriNiaConfig.getBooleanParameter("melrinia_appstandby_mode_switch", false);
        
        if (current != remote) {
            MotorolaSettings.Secure.putInt(contentResolver, "melrinia_appstandby_mode_switch", remote ? 1 : 0);
        }
        
        String currentScreenTime = MotorolaSettings.Secure.getString(contentResolver, "melrinia_appstandby_sreen_time_threshold");
        String remoteScreenTime = MelriNiaConfig.getStringParameter("melrinia_appstandby_sreen_time_threshold");
        if (!TextUtils.isEmpty(remoteScreenTime) && !TextUtils.equals(currentScreenTime, remoteScreenTime)) {
            MotorolaSettings.Secure.putString(contentResolver, "melrinia_appstandby_sreen_time_threshold", remoteScreenTime);
        }
        
        String currentElapsedTime = MotorolaSettings.Secure.getString(contentResolver, "melrinia_appstandby_elapsed_time_threshold");
        String remoteElapsedTime = MelriNiaConfig.getStringParameter("melrinia_appstandby_elapsed_time_threshold");
        if (!TextUtils.isEmpty(remoteElapsedTime) && !TextUtils.equals(currentElapsedTime, remoteElapsedTime)) {
            MotorolaSettings.Secure.putString(contentResolver, "melrinia_appstandby_elapsed_time_threshold", remoteElapsedTime);
        }
        
        String currentWindowSize = MotorolaSettings.Secure.getString(contentResolver, "melrinia_appstandby_jobscheduler_window_size");
        String remoteWindowSize = MelriNiaConfig.getStringParameter("melrinia_appstandby_jobscheduler_window_size");
        if (!TextUtils.isEmpty(remoteWindowSize) && !TextUtils.equals(currentWindowSize, remoteWindowSize)) {
            MotorolaSettings.Secure.putString(contentResolver, "melrinia_appstandby_jobscheduler_window_size", remoteWindowSize);
        }
    }

    /**
     * Handles two separate blocks, sleep mode and then smart background. Each applies its forced
     * value only when its remote enable flag is true, and compares it with the last forced value
     * kept in preferences, not with the live switch. Example: enable is true, value is false,
     * nothing is stored and sleep mode is on, so lastValue is true. The switch is set to 0 and
     * false is stored. The next call sees false equal to false and leaves the switch as it is.
     */
    public static void syncSleepModeConfig(Context context) {
        // Boolean resources supply the defaults when the remote parameters are absent.
        boolean remoteEnable = MelriNiaConfig.getBooleanParameter("config_sleep_mode_force_enable", context.getResources().getBoolean(R.bool.support_sleep_mode_force_enable));
        boolean value = MelriNiaConfig.getBooleanParameter("config_sleep_mode_force_enable_value", context.getResources().getBoolean(R.bool.support_sleep_mode_force_enable_value));

        PreferenceUtils.init(context);
        PreferenceUtils.init(context);
        boolean sleepModeEnabled = PreferenceUtils.isSleepModeEnabled();
        // Until a forced value has been stored, the current enabled state is the fallback, so the
        // first run compares against what is active now.
        boolean lastValue = PreferenceUtils.prefs.getBoolean("feature_sleep_mode_force_enable_value", sleepModeEnabled);

        SmartLog.debug(TAG, "Sleep mode checkAndUpdate current value " + value + " old value " + lastValue);
        if (remoteEnable && value != lastValue) {
            SmartLog.debug(TAG, "Sleep mode config update!");
            MotorolaSettings.Secure.putInt(context.getContentResolver(), "melrinia_sleep_mode_switch", value ? 1 : 0);
            PreferenceUtils.init(context);
            // Storing the value after the write makes the next call find a match and skip.
            PreferenceUtils.putBoolean2("feature_sleep_mode_force_enable_value", value);
        }

        // The same rules apply to smart background, with its own keys, resources and setting.
        boolean remoteEnableBack = MelriNiaConfig.getBooleanParameter("config_smart_background_force_enable", context.getResources().getBoolean(R.bool.support_smart_background_force_enable));
        boolean valueBack = MelriNiaConfig.getBooleanParameter("config_smart_background_force_enable_value", context.getResources().getBoolean(R.bool.support_smart_background_force_enable_value));

        PreferenceUtils.init(context);
        PreferenceUtils.init(context);
        boolean smartActive = PreferenceUtils.isSmartBackgroundEnabled();
        boolean lastValueBack = PreferenceUtils.prefs.getBoolean("feature_smart_background_force_enable_value", smartActive);
        
        SmartLog.debug(TAG, "Smart Background checkAndUpdate current value " + valueBack + " old value " + lastValueBack);
        if (remoteEnableBack && valueBack != lastValueBack) {
            SmartLog.debug(TAG, "Smart Background config update!");
            MotorolaSettings.Secure.putInt(context.getContentResolver(), "melrinia_smartbackground_switch", valueBack ? 1 : 0);
            PreferenceUtils.init(context);
            PreferenceUtils.putBoolean2("feature_smart_background_force_enable_value", valueBack);
        }
    }
}
