/*
 * Wraps a package's usage totals so they can cross process boundaries as a Parcelable. An instance
 * is built either by copying an AppUsageRecord or by reading a Parcel. Both paths set the same
 * twelve fields, and writeToParcel lays them out in one fixed order that the Parcel constructor
 * reads back. After construction the values are exposed only through getters, so a summary does
 * not change once built.
 */
package z2;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppUsageSummary implements Parcelable {
    /**
     * Platform hook used by Parcel readers: createFromParcel hands the parcel to the reading
     * constructor, and newArray only allocates an empty array of the requested length.
     */
    public static final Creator<AppUsageSummary> CREATOR = new Creator<AppUsageSummary>() {
        @Override
        public AppUsageSummary createFromParcel(Parcel parcel) {
            return new AppUsageSummary(parcel);
        }

        @Override
        public AppUsageSummary[] newArray(int size) {
            return new AppUsageSummary[size];
        }
    };
    private double dayActiveConsumed;
    private long dayActiveTime;
    private double dayBackgroundConsumed;
    private long dayBackgroundTime;
    private double dayDeviceConsumed;
    private String packageName;
    private int uid;
    private double weekActiveConsumed;
    private long weekActiveTime;
    private double weekBackgroundConsumed;
    private long weekBackgroundTime;
    private double weekDeviceConsumed;

    /**
     * Takes a snapshot of the record's current values; later changes to the mutable AppUsageRecord
     * do not reach this summary.
     */
    public AppUsageSummary(AppUsageRecord appUsageRecord) {
        this.packageName = appUsageRecord.packageName;
        this.uid = appUsageRecord.uid;
        this.dayActiveTime = appUsageRecord.dayActiveTime;
        this.dayBackgroundTime = appUsageRecord.dayBackgroundTime;
        this.dayActiveConsumed = appUsageRecord.dayActiveConsumed;
        this.dayBackgroundConsumed = appUsageRecord.dayBackgroundConsumed;
        this.dayDeviceConsumed = appUsageRecord.dayDeviceConsumed;
        this.weekActiveTime = appUsageRecord.weekActiveTime;
        this.weekBackgroundTime = appUsageRecord.weekBackgroundTime;
        this.weekActiveConsumed = appUsageRecord.weekActiveConsumed;
        this.weekBackgroundConsumed = appUsageRecord.weekBackgroundConsumed;
        this.weekDeviceConsumed = appUsageRecord.weekDeviceConsumed;
    }

    public final double getDayActiveConsumed() {
        return this.dayActiveConsumed;
    }

    public final long getDayActiveTime() {
        return this.dayActiveTime;
    }

    public final double getDayBackgroundConsumed() {
        return this.dayBackgroundConsumed;
    }

    public final long getDayBackgroundTime() {
        return this.dayBackgroundTime;
    }

    public final double getDayDeviceConsumed() {
        return this.dayDeviceConsumed;
    }

    public final double getWeekActiveConsumed() {
        return this.weekActiveConsumed;
    }

    public final long getWeekActiveTime() {
        return this.weekActiveTime;
    }

    public final double getWeekBackgroundConsumed() {
        return this.weekBackgroundConsumed;
    }

    public final long getWeekBackgroundTime() {
        return this.weekBackgroundTime;
    }

    public final double getWeekDeviceConsumed() {
        return this.weekDeviceConsumed;
    }

    /**
     * Returning 0 marks the parcel as carrying no file descriptors, which holds because every
     * field is a string or primitive.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order (name, uid, day times, day consumption, week times, week
     * consumption); a field added or moved here must be moved identically in the Parcel
     * constructor or every later value is read from the wrong offset.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.packageName);
        parcel.writeInt(this.uid);
        parcel.writeLong(this.dayActiveTime);
        parcel.writeLong(this.dayBackgroundTime);
        parcel.writeDouble(this.dayActiveConsumed);
        parcel.writeDouble(this.dayBackgroundConsumed);
        parcel.writeDouble(this.dayDeviceConsumed);
        parcel.writeLong(this.weekActiveTime);
        parcel.writeLong(this.weekBackgroundTime);
        parcel.writeDouble(this.weekActiveConsumed);
        parcel.writeDouble(this.weekBackgroundConsumed);
        parcel.writeDouble(this.weekDeviceConsumed);
    }

    /**
     * Mirrors writeToParcel step for step, since a Parcel has no field names: each read takes the
     * next value in write order, so reordering any line shifts all the values after it.
     */
    public AppUsageSummary(Parcel parcel) {
        this.packageName = parcel.readString();
        this.uid = parcel.readInt();
        this.dayActiveTime = parcel.readLong();
        this.dayBackgroundTime = parcel.readLong();
        this.dayActiveConsumed = parcel.readDouble();
        this.dayBackgroundConsumed = parcel.readDouble();
        this.dayDeviceConsumed = parcel.readDouble();
        this.weekActiveTime = parcel.readLong();
        this.weekBackgroundTime = parcel.readLong();
        this.weekActiveConsumed = parcel.readDouble();
        this.weekBackgroundConsumed = parcel.readDouble();
        this.weekDeviceConsumed = parcel.readDouble();
    }
}
