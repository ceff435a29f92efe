// Stands in for the device's battery-care system service (getSystemService(SERVICE)), on public platform APIs.
package com.motorola.internal.batterycare;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AppOpsManager;
import android.app.SystemServiceRegistry;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.BatteryStatsManager;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotoBatteryCareManager {
    public static String SERVICE = "moto_battery_care_service";

    /** App op codes of this service: 100 self start (run in background), 101 wake lock, 102 gps. */
    private static final String[] OPS = {AppOpsManager.OPSTR_RUN_ANY_IN_BACKGROUND,
            AppOpsManager.OPSTR_WAKE_LOCK, AppOpsManager.OPSTR_FINE_LOCATION};
    /** Mode getAppMode reports for a restricted app. */
    private static final int MODE_RESTRICTED = 2;
    /** Every member up to version 5 is served here. */
    private static final int VERSION = 5;

    /** uid -> elapsedRealtime when its playback was first seen active. */
    private static final Map<Integer, Long> playbackStart = new HashMap<>();

    static {
        // The device registers this service with the framework while it starts; do the same here.
        try {
            Field initializing = SystemServiceRegistry.class.getDeclaredField("sInitializing");
            initializing.setAccessible(true);
            initializing.setBoolean(null, true);
            try {
                SystemServiceRegistry.registerStaticService(SERVICE, MotoBatteryCareManager.class,
                        () -> new MotoBatteryCareManager(ActivityThread.currentApplication()));
            } finally {
                initializing.setBoolean(null, false);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            android.util.Log.w("MotoBatteryCareManager", "register failed", e);
        }
    }

    private final Context context;

    public MotoBatteryCareManager(Context context) {
        this.context = context;
    }

    public static int getCurrentVersion() {
        return VERSION;
    }

    public BatteryUsageStats getBatteryUsageStats(boolean includeHistory) {
        BatteryUsageStatsQuery.Builder query = new BatteryUsageStatsQuery.Builder().includeProcessStateData();
        if (includeHistory) {
            query.includeBatteryHistory();
        }
        List<BatteryUsageStats> stats = context.getSystemService(BatteryStatsManager.class)
                .getBatteryUsageStats(List.of(query.build()));
        // Without a battery-stats service nothing has been recorded: an empty snapshot.
        return stats != null && !stats.isEmpty() ? stats.get(0) : new BatteryUsageStats.Builder(new String[0]).build();
    }

    /** Turns quiet mode of the user's managed profiles on or off; true when one was changed. */
    public boolean pauseWorkProfile(boolean pause) {
        UserManager um = context.getSystemService(UserManager.class);
        boolean changed = false;
        for (UserHandle profile : um.getUserProfiles()) {
            if (um.isManagedProfile(profile.getIdentifier()) && um.isQuietModeEnabled(profile) != pause) {
                changed |= um.requestQuietModeEnabled(pause, profile);
            }
        }
        return changed;
    }

    public void killProcess(String packageName, int userId, boolean forceStop) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        if (forceStop) {
            am.forceStopPackageAsUser(packageName, userId);
        } else {
            am.killBackgroundProcesses(packageName);
        }
    }

    public void killProcessByUid(int uid, String reason) {
        context.getSystemService(ActivityManager.class).killUid(uid, reason);
    }

    public void setAppStandbyBucket(String packageName, int bucket, int userId) {
        context.createContextAsUser(UserHandle.of(userId), 0).getSystemService(UsageStatsManager.class)
                .setAppStandbyBucket(packageName, bucket);
    }

    /** Restricts or frees running in the background; the restriction lasts until lifted. */
    public void setSelfStartRestriction(String packageName, int uid, boolean restrict, long until) {
        setAppMode(100, uid, packageName, restrict ? AppOpsManager.MODE_IGNORED : AppOpsManager.MODE_ALLOWED);
    }

    public int getAppMode(int op, int uid, String packageName) {
        int mode = context.getSystemService(AppOpsManager.class).unsafeCheckOpRawNoThrow(OPS[op - 100], uid, packageName);
        return op == 100 && mode == AppOpsManager.MODE_IGNORED ? MODE_RESTRICTED : mode;
    }

    public void setAppMode(int op, int uid, String packageName, int mode) {
        context.getSystemService(AppOpsManager.class).setMode(OPS[op - 100], uid, packageName, mode);
    }

    public String getSecureSettingString(String name) {
        return Settings.Secure.getString(context.getContentResolver(), name);
    }

    public int getSecureSettingInt(String name) {
        return Settings.Secure.getInt(context.getContentResolver(), name, 0);
    }

    /**
     * Type 1: uid -> package of apps playing audio; 2: of apps in a voice call; 3: uid -> when its
     * playback started (elapsedRealtime, as a string).
     */
    public Map<Integer, String> getActiveMediaList(int type) {
        Map<Integer, String> result = new HashMap<>();
        List<AudioPlaybackConfiguration> configs =
                context.getSystemService(AudioManager.class).getActivePlaybackConfigurations();
        synchronized (playbackStart) {
            Map<Integer, Long> playing = new HashMap<>();
            for (AudioPlaybackConfiguration config : configs) {
                int uid = config.getClientUid();
                boolean call = config.getAudioAttributes().getUsage() == AudioAttributes.USAGE_VOICE_COMMUNICATION;
                if (config.getPlayerState() != AudioPlaybackConfiguration.PLAYER_STATE_STARTED) {
                    continue;
                }
                playing.put(uid, playbackStart.getOrDefault(uid, SystemClock.elapsedRealtime()));
                if (type == 3) {
                    result.put(uid, String.valueOf(playing.get(uid)));
                } else if ((type == 2) == call) {
                    result.put(uid, context.getPackageManager().getNameForUid(uid));
                }
            }
            playbackStart.clear();
            playbackStart.putAll(playing);
        }
        return result;
    }

    /** uid -> package of apps using fine location now. */
    public Map<Integer, String> getGpsActiveMap() {
        Map<Integer, String> result = new HashMap<>();
        List<AppOpsManager.PackageOps> ops = context.getSystemService(AppOpsManager.class)
                .getPackagesForOps(new String[]{AppOpsManager.OPSTR_FINE_LOCATION});
        for (AppOpsManager.PackageOps pkg : ops == null ? List.<AppOpsManager.PackageOps>of() : ops) {
            for (AppOpsManager.OpEntry entry : pkg.getOps()) {
                if (entry.isRunning()) {
                    result.put(pkg.getUid(), pkg.getPackageName());
                }
            }
        }
        return result;
    }

    public void setPowerSaveEnabled(boolean enabled) {
        context.getSystemService(PowerManager.class).setPowerSaveModeEnabled(enabled);
    }
}
