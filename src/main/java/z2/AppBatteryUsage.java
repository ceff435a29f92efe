/*
 * Holds one app's battery-usage sample: its own and the device's consumption, its identity by
 * package name and uid, display label and icon, status flags, the record time and a linked
 * BatteryUsageTable.
 */
package z2;

import app.common.ErrorLogger;

import android.graphics.Bitmap;

import com.motorola.mya.performance.database.BatteryUsageTable;

public final class AppBatteryUsage {
    public double consume;
    public double deviceConsume;
    public Bitmap icon;
    public boolean active;
    public boolean system;
    public boolean hidden;
    public String packageName;
    public int uid;
    public BatteryUsageTable usageTable;
    public long recordTime;
    public String label;

    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final String toString() {
        // Only recordTime, consume, deviceConsume, uid and packageName go into the text, so icon,
        // label, flags and the table never reach logs through it.
        return ErrorLogger.appendAll(new StringBuilder("AppBatteryUsage{recordTime=").append(this.recordTime).append(", consume=").append(this.consume).append(", deviceConsume=").append(this.deviceConsume).append(", uid=").append(this.uid).append(", packageName='"), this.packageName, "'}");
    }
}
