/*
 * Holds one app's power figures summed over several hourly BatteryInfoTable records, and carries
 * them between processes as a Parcelable. Callers set uid, packages, drainType, total1DayTime and
 * searchType directly, then call add once per hourly record. add sums the six power values and the
 * wake-lock time and counts its calls in hourly; the getAverage methods divide each sum by that
 * count. writeToParcel and CREATOR must keep the same field order, with searchType carried as its
 * bitValue.
 */
package com.motorola.mya.performance.database.bean;

import app.battery2.AbnormalFlag;

import android.os.Parcel;
import android.os.Parcelable;

import com.motorola.mya.performance.database.BatteryInfoTable;

public class BatteryHourlyCountInfo implements Parcelable, Cloneable {
    public int uid;
    public String packages;
    public double hourlyTotalPower;
    public long hourlyWakeLockTime;
    public double hourlyMobileRadioPowerMah;
    public double hourlyWifiPowerMah;
    public double hourlyCpuPowerMah;
    public double hourlyWakeLockPowerMah;
    public double hourlyGpsPowerMah;
    /**
     * Number of add calls that got a non-null record; this is the divisor for every average.
     */
    public int hourly;
    public String drainType;
    public long total1DayTime;

    public AbnormalFlag searchType; //none/useless/rapid/always/foreground

    public static final Parcelable.Creator<BatteryHourlyCountInfo> CREATOR = new Parcelable.Creator<BatteryHourlyCountInfo>() {
        @Override
        public BatteryHourlyCountInfo createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them; any mismatch would
            // shift every later value into the wrong field.
            BatteryHourlyCountInfo info = new BatteryHourlyCountInfo();
            info.uid = in.readInt();
            info.packages = in.readString();
            info.hourlyTotalPower = in.readDouble();
            info.hourlyWakeLockTime = in.readLong();
            info.hourlyMobileRadioPowerMah = in.readDouble();
            info.hourlyWifiPowerMah = in.readDouble();
            info.hourlyCpuPowerMah = in.readDouble();
            info.hourlyWakeLockPowerMah = in.readDouble();
            info.hourlyGpsPowerMah = in.readDouble();
            info.hourly = in.readInt();
            info.drainType = in.readString();
            info.total1DayTime = in.readLong();
            // Only 2, 4, 8 and 16 map to a specific flag; anything else, such as 0 or a combined
            // value like 6, is read back as NONE.
            int searchType = in.readInt();
            if (searchType == 2) {
                info.searchType = AbnormalFlag.USELESS;
            } else if (searchType == 4) {
                info.searchType = AbnormalFlag.RAPID;
            } else if (searchType == 8) {
                info.searchType = AbnormalFlag.ALWAYS;
            } else if (searchType == 16) {
                info.searchType = AbnormalFlag.FOREGROUND;
            } else {
                info.searchType = AbnormalFlag.NONE;
            }
            return info;
        }

        @Override
        public BatteryHourlyCountInfo[] newArray(int size) {
            return new BatteryHourlyCountInfo[size];
        }
    };

    @Override
    public BatteryHourlyCountInfo clone() {
        try {
            // Shallow field copy: the sums and counts are primitives and the Strings and enum are
            // shared, so changing the copy's sums leaves the original untouched.
            return (BatteryHourlyCountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because the class implements Cloneable.
            throw new AssertionError();
        }
    }

    /**
     * A null record is ignored and not counted. The record is not checked against this uid or
     * package, so the caller must pass only matching rows.
     */
    public void add(BatteryInfoTable batteryInfoTable) {
        if (batteryInfoTable != null) {
            hourlyTotalPower += batteryInfoTable.getHourlyTotalPower();
            hourlyWakeLockTime += batteryInfoTable.getHourlyWakeLockTime();
            hourlyMobileRadioPowerMah += batteryInfoTable.getHourlyMobileRadioPowerMah();
            hourlyWifiPowerMah += batteryInfoTable.getHourlyWifiPowerMah();
            hourlyCpuPowerMah += batteryInfoTable.getHourlyCpuPowerMah();
            hourlyWakeLockPowerMah += batteryInfoTable.getHourlyWakeLockPowerMah();
            hourlyGpsPowerMah += batteryInfoTable.getHourlyGpsPowerMah();
            // For example, two adds with total power 3.0 and 5.0 leave hourlyTotalPower at 8.0 and
            // hourly at 2, so the average is 4.0.
            hourly++;
        }
    }

    public double getAverageHourlyTotalPower() {
        // With hourly at 0 the double averages come out as NaN for a zero sum and as Infinity
        // otherwise.
        return hourlyTotalPower / hourly;
    }

    public long getAverageHourlyWakeLockTime() {
        // Integer division truncates, so 7001 over 2 gives 3500; with hourly at 0 this throws
        // ArithmeticException.
        return hourlyWakeLockTime / hourly;
    }

    public double getAverageHourlyMobileRadioPowerMah() {
        return hourlyMobileRadioPowerMah / hourly;
    }

    public double getAverageHourlyWifiPowerMah() {
        return hourlyWifiPowerMah / hourly;
    }

    public double getAverageHourlyCpuPowerMah() {
        return hourlyCpuPowerMah / hourly;
    }

    public double getAverageHourlyWakeLockPowerMah() {
        return hourlyWakeLockPowerMah / hourly;
    }

    public double getAverageHourlyGpsPowerMah() {
        return hourlyGpsPowerMah / hourly;
    }

    @Override
    public String toString() {
        return "BatteryHourlyCountInfo{" +
                "uid=" + uid +
                ", packages='" + packages + '\'' +
                ", hourlyTotalPower=" + hourlyTotalPower +
                ", hourlyWakeLockTime=" + hourlyWakeLockTime +
                ", hourlyMobileRadioPowerMah=" + hourlyMobileRadioPowerMah +
                ", hourlyWifiPowerMah=" + hourlyWifiPowerMah +
                ", hourlyCpuPowerMah=" + hourlyCpuPowerMah +
                ", hourlyWakeLockPowerMah=" + hourlyWakeLockPowerMah +
                ", hourlyGpsPowerMah=" + hourlyGpsPowerMah +
                ", hourly=" + hourly +
                ", drainType='" + drainType + '\'' +
                ", total1DayTime=" + total1DayTime +
                ", searchType=" + searchType +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(uid);
        dest.writeString(packages);
        dest.writeDouble(hourlyTotalPower);
        dest.writeLong(hourlyWakeLockTime);
        dest.writeDouble(hourlyMobileRadioPowerMah);
        dest.writeDouble(hourlyWifiPowerMah);
        dest.writeDouble(hourlyCpuPowerMah);
        dest.writeDouble(hourlyWakeLockPowerMah);
        dest.writeDouble(hourlyGpsPowerMah);
        dest.writeInt(hourly);
        dest.writeString(drainType);
        // searchType is written next as its bitValue, so it must be non-null before writing.
        dest.writeLong(total1DayTime);
        // Get bit-byte combination
        dest.writeInt(searchType.bitValue);
    }
}
