/*
 * Carries one row of battery-power readings for a uid between an Android Cursor and ContentValues.
 * The Cursor constructor reads a row by column name. The static getContentValues writes the same
 * column names back, so a row that is read and rewritten keeps all its values except _id, which
 * only the constructor reads. The no-argument constructor plus the setters builds a row to insert,
 * and SaveType supplies the integers kept in saveType.
 */
package com.motorola.mya.performance.database;

import android.content.ContentValues;
import android.database.Cursor;

public class BatteryInfoTable {
    /**
     * Column name of the row id; the other column names appear as literals in both the constructor
     * and getContentValues, and both places must change together if a column is renamed.
     */
    public static final String FIELD_ID = "_id";
    private long _id;
    private double hourlyCpuPowerMah;
    private double hourlyGpsPowerMah;
    private double hourlyMobileRadioPowerMah;
    private double hourlyTotalPower;
    private double hourlyWakeLockPowerMah;
    private long hourlyWakeLockTime;
    private double hourlyWifiPowerMah;
    private String packages;
    private String drainType;
    private long recordRealTime;
    private long recordTime;
    /**
     * Stored as a plain int, not as SaveType: set it from SaveType.value() and compare against
     * value() when reading, since nothing here checks that the number belongs to one of the enum's
     * constants.
     */
    private int saveType;
    private int uid;

    /**
     * Leaves every field at its Java default (0, 0.0 or null) until the setters fill it, so a row
     * can be built before insert.
     */
    public BatteryInfoTable() {
    }

    public enum SaveType {
        HOURLY(0),
        @Deprecated SCREEN_OFF(1),
        @Deprecated AVERAGE_7_DAY(2),
        @Deprecated TOTAL_1_DAY(3),
        BG_HOURLY(4),
        @Deprecated BG_SCREEN_OFF(5),
        @Deprecated BG_AVERAGE_7_DAY(6),
        @Deprecated BG_TOTAL_1_DAY(7),
        SYSTEM(8),
        SYSTEM_BG(9);

        /**
         * Explicit code rather than ordinal(), so reordering constants leaves each one's stored
         * number unchanged; for example BG_HOURLY stays 4 wherever it is declared.
         */
        int type;

        SaveType(int t) {
            this.type = t;
        }

        public int value() {
            return type;
        }
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     * getColumnIndexOrThrow throws IllegalArgumentException when a named column is missing from
     * the query's projection, so the query must select all fourteen columns, including _id.
     */
    public BatteryInfoTable(Cursor cursor) {
        this._id = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_ID));
        this.uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
        this.hourlyTotalPower =
                cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyTotalPower"));
        this.packages = cursor.getString(cursor.getColumnIndexOrThrow("packages"));
        this.drainType =
                cursor.getString((cursor.getColumnIndexOrThrow("drainType")));
        this.recordTime = cursor.getLong(cursor.getColumnIndexOrThrow("recordTime"));
        this.recordRealTime = cursor.getLong(cursor.getColumnIndexOrThrow("recordRealTime"));
        this.saveType = cursor.getInt(cursor.getColumnIndexOrThrow("saveType"));
        this.hourlyWakeLockTime =
                cursor.getLong(cursor.getColumnIndexOrThrow("hourlyWakeLockTime"));
        this.hourlyWifiPowerMah =
                cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyWifiPowerMah"));
        this.hourlyCpuPowerMah =
                cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyCpuPowerMah"));
        this.hourlyWakeLockPowerMah =
                cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyWakeLockPowerMah"));
        this.hourlyGpsPowerMah =
                cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyGpsPowerMah"));
        this.hourlyMobileRadioPowerMah =
                cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyMobileRadioPowerMah"));
    }

    public String getDrainType() {
        return drainType;
    }

    public double getHourlyCpuPowerMah() {
        return hourlyCpuPowerMah;
    }

    public double getHourlyGpsPowerMah() {
        return hourlyGpsPowerMah;
    }

    public double getHourlyMobileRadioPowerMah() {
        return hourlyMobileRadioPowerMah;
    }

    public double getHourlyTotalPower() {
        return hourlyTotalPower;
    }

    public double getHourlyWakeLockPowerMah() {
        return hourlyWakeLockPowerMah;
    }

    public long getHourlyWakeLockTime() {
        return hourlyWakeLockTime;
    }

    public double getHourlyWifiPowerMah() {
        return hourlyWifiPowerMah;
    }

    public String getPackages() {
        return packages;
    }

    public long getRecordRealTime() {
        return recordRealTime;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public int getSaveType() {
        return saveType;
    }

    public int getUid() {
        return uid;
    }

    public long get_id() {
        return _id;
    }

    public void setDrainType(String drainType) {
        this.drainType = drainType;
    }

    public void setHourlyCpuPowerMah(double hourlyCpuPowerMah) {
        this.hourlyCpuPowerMah = hourlyCpuPowerMah;
    }

    public void setHourlyGpsPowerMah(double hourlyGpsPowerMah) {
        this.hourlyGpsPowerMah = hourlyGpsPowerMah;
    }

    public void setHourlyMobileRadioPowerMah(double hourlyMobileRadioPowerMah) {
        this.hourlyMobileRadioPowerMah = hourlyMobileRadioPowerMah;
    }

    public void setHourlyTotalPower(double hourlyTotalPower) {
        this.hourlyTotalPower = hourlyTotalPower;
    }

    public void setHourlyWakeLockPowerMah(double hourlyWakeLockPowerMah) {
        this.hourlyWakeLockPowerMah = hourlyWakeLockPowerMah;
    }

    public void setHourlyWakeLockTime(long hourlyWakeLockTime) {
        this.hourlyWakeLockTime = hourlyWakeLockTime;
    }

    public void setHourlyWifiPowerMah(double hourlyWifiPowerMah) {
        this.hourlyWifiPowerMah = hourlyWifiPowerMah;
    }

    /**
     * Named setId although the getter is get_id; both use the _id field.
     */
    public void setId(long id) {
        this._id = id;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public void setRecordRealTime(long recordRealTime) {
        this.recordRealTime = recordRealTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Builds insert or update values from the getters and leaves out _id, so the values carry no
     * row id; packages and drainType may be null and are then put as null.
     */
    public static ContentValues getContentValues(BatteryInfoTable batteryInfoTable) {
        ContentValues cv = new ContentValues();
        cv.put("uid", batteryInfoTable.getUid());
        cv.put("hourlyTotalPower", batteryInfoTable.getHourlyTotalPower());
        cv.put("packages", batteryInfoTable.getPackages());
        cv.put("drainType", batteryInfoTable.getDrainType());
        cv.put("recordTime", batteryInfoTable.getRecordTime());
        cv.put("recordRealTime", batteryInfoTable.getRecordRealTime());
        cv.put("saveType", batteryInfoTable.getSaveType());
        cv.put("hourlyWakeLockTime", batteryInfoTable.getHourlyWakeLockTime());
        cv.put("hourlyWifiPowerMah", batteryInfoTable.getHourlyWifiPowerMah());
        cv.put("hourlyCpuPowerMah", batteryInfoTable.getHourlyCpuPowerMah());
        cv.put("hourlyWakeLockPowerMah", batteryInfoTable.getHourlyWakeLockPowerMah());
        cv.put("hourlyGpsPowerMah", batteryInfoTable.getHourlyGpsPowerMah());
        cv.put("hourlyMobileRadioPowerMah", batteryInfoTable.getHourlyMobileRadioPowerMah());
        return cv;
    }
}
