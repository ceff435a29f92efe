/*
 * Mutable holder of one app's day and week active and background times and consumption, keyed by
 * package name and uid; AppUsageSummary copies it.
 */
package z2;

public final class AppUsageRecord {
    public double dayActiveConsumed;
    public long dayActiveTime;
    public double dayBackgroundConsumed;
    public long dayBackgroundTime;
    public double dayDeviceConsumed;
    public String packageName;
    public int uid;
    public double weekActiveConsumed;
    public long weekActiveTime;
    public double weekBackgroundConsumed;
    public long weekBackgroundTime;
    public double weekDeviceConsumed;
}
