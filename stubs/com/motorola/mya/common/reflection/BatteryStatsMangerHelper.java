// Stands in for the device's reflective battery-stats helper, on BatteryStatsManager.getBatteryUsageStats().
package com.motorola.mya.common.reflection;

import android.content.Context;
import android.os.BatteryConsumer;
import android.os.BatteryStatsManager;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;
import android.os.UidBatteryConsumer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BatteryStatsMangerHelper {
    private static final String TAG = "BatteryStatsMangerHelper";

    private static BatteryUsageStats getStats(Context context) {
        try {
            BatteryStatsManager manager = context.getSystemService(BatteryStatsManager.class);
            return manager == null ? null : manager.getBatteryUsageStats(
                    new BatteryUsageStatsQuery.Builder().includeProcessStateData().build());
        } catch (RuntimeException e) {
            Log.w(TAG, "getBatteryUsageStats failed: " + e);
            return null;
        }
    }

    /** Length of the current stats period (since the last reset), or -1 when none can be read. */
    public static long getStatsPeriod(Context context) {
        try (BatteryUsageStats stats = getStats(context)) {
            return stats == null ? -1L : stats.getStatsDuration();
        } catch (IOException e) {
            return -1L;
        }
    }

    public static List<BatteryConsumerItem> getUsageList(Context context) {
        return getItems(context, BatteryConsumer.PROCESS_STATE_ANY);
    }

    public static List<BatteryConsumerItem> getBackgroundUsageList(Context context) {
        return getItems(context, BatteryConsumer.PROCESS_STATE_BACKGROUND);
    }

    private static List<BatteryConsumerItem> getItems(Context context, int state) {
        List<BatteryConsumerItem> items = new ArrayList<>();
        try (BatteryUsageStats stats = getStats(context)) {
            if (stats == null) return items;
            for (UidBatteryConsumer consumer : stats.getUidBatteryConsumers()) {
                BatteryConsumerItem item = new BatteryConsumerItem();
                item.uid = consumer.getUid();
                item.drainType = "APP";
                item.totalPowerMah = power(consumer, BatteryConsumer.POWER_COMPONENT_ANY, state);
                item.cpuPowerMah = power(consumer, BatteryConsumer.POWER_COMPONENT_CPU, state);
                item.wifiPowerMah = power(consumer, BatteryConsumer.POWER_COMPONENT_WIFI, state);
                item.mobileRadioPowerMah = power(consumer, BatteryConsumer.POWER_COMPONENT_MOBILE_RADIO, state);
                item.gpsPowerMah = power(consumer, BatteryConsumer.POWER_COMPONENT_GNSS, state);
                item.wakeLockPowerMah = power(consumer, BatteryConsumer.POWER_COMPONENT_WAKELOCK, state);
                BatteryConsumer.Key key = consumer.getKey(BatteryConsumer.POWER_COMPONENT_WAKELOCK, state);
                item.wakeLockTimeMs = key == null ? 0L : consumer.getUsageDurationMillis(key);
                items.add(item);
            }
        } catch (IOException e) {
            Log.w(TAG, "closing the stats failed: " + e);
        }
        return items;
    }

    private static double power(UidBatteryConsumer consumer, int component, int state) {
        if (component == BatteryConsumer.POWER_COMPONENT_ANY) {
            return consumer.getConsumedPower(new BatteryConsumer.Dimensions(component, state));
        }
        BatteryConsumer.Key key = consumer.getKey(component, state);
        return key == null ? 0.0 : consumer.getConsumedPower(key);
    }
}
