// Stands in for the device's per-uid battery-stats row; filled from BatteryStatsManager.getBatteryUsageStats().
package com.motorola.mya.common.reflection;

public final class BatteryConsumerItem {
    public int uid;
    public String drainType;
    public double totalPowerMah;
    public long wakeLockTimeMs;
    public double mobileRadioPowerMah;
    public double wifiPowerMah;
    public double cpuPowerMah;
    public double wakeLockPowerMah;
    public double gpsPowerMah;
}
