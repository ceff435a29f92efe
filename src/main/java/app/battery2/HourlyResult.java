/*
 * Holds the abnormal-app findings for one hour timestamp, plus a warning flag. Results for the
 * same hour can be merged, deep-copied, and passed through a Parcel.
 */
package app.battery2;

import android.os.Parcel;
import android.os.Parcelable;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Detect Result for an hour
 */
public final class HourlyResult implements Cloneable, Parcelable {

    /**
     * Logger
     */
    private static final TaggedLogger logger = SmartLog.newLogger("Result");

    /**
     * Hour timestamp
     */
    public long hourTime;

    /**
     * Warning state
     */
    public boolean mWarningState;

    /**
     * Abnormal apps
     *
     * @see BatteryHourlyCountInfo
     */
    public List<BatteryHourlyCountInfo> abnormalApps;

    /**
     * Constructor
     */
    public HourlyResult(long hourTime) {
        mWarningState = false;
        abnormalApps = new ArrayList<>();
        this.hourTime = hourTime;
    }

    /**
     * Appends the other's apps to this result, only when their hourTime equals.
     * @param result another result
     */
    public final void append(HourlyResult result) {
        // Merging happens only on an exact hourTime match. A mismatch is logged at level 5 and
        // leaves this result unchanged.
        if (this.hourTime == result.hourTime) {
            this.abnormalApps.addAll(result.abnormalApps);
        } else {
            String s = "append error. this time:" + this.hourTime + ", that time:" + result.hourTime;
            logger.log(5, logger.tag, s);
        }
    }

    /**
     * Override the clone method
     */
    @Override
    public final HourlyResult clone() {
        try {
            // super.clone copies hourTime and shares the list reference. Replacing the list with
            // cloned entries keeps edits to the copy out of the original.
            HourlyResult another = (HourlyResult) super.clone();
            another.abnormalApps = new ArrayList<>();
            for (BatteryHourlyCountInfo app : this.abnormalApps) {
                another.abnormalApps.add(app.clone());
            }
            another.mWarningState = this.mWarningState;
            return another;
        } catch (CloneNotSupportedException e) {
            // Cannot happen here because the class implements Cloneable.
            throw new AssertionError();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only hourTime and the app list are written, and mWarningState is not. A result read back
        // therefore has the constructor's false.
        dest.writeLong(hourTime);
        dest.writeTypedList(abnormalApps);
    }

    public static final Parcelable.Creator<HourlyResult> CREATOR = new Parcelable.Creator<HourlyResult>() {
        @Override
        public HourlyResult createFromParcel(Parcel in) {
            // Reads must follow the write order: the long first, then the typed list.
            HourlyResult result = new HourlyResult(in.readLong());
            result.abnormalApps = in.createTypedArrayList(BatteryHourlyCountInfo.CREATOR);
            return result;
        }

        @Override
        public HourlyResult[] newArray(int size) {
            return new HourlyResult[size];
        }
    };

    /**
     * Leaves abnormalApps null and hourTime 0, unlike the other constructor.
     */
    public HourlyResult() {
    }
}
