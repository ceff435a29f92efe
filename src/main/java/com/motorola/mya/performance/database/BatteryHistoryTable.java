/*
 * Holds one battery history row: id, record time, level, status, consumed power and total
 * consumed. A row can be filled through setters after the no-argument constructor, or through
 * Builder, which sets only the time, level, status and the two flags. Built rows keep id,
 * consumedPower and totalConsumed at 0 until their setters are called.
 */
package com.motorola.mya.performance.database;

/**
 * One battery history row per hour (table BatteryHistoryTable). charged and placeHolder are set
 * by the screens only and are not stored.
 */
public class BatteryHistoryTable {
    /**
     * Builder has no id, so setId is the only way to assign one.
     */
    private int id;
    private long recordTime;
    private int batteryLevel;
    private int batteryStatus;
    /**
     * Builder sets neither this field nor totalConsumed, so a built row reads 0.0 from both.
     */
    private double consumedPower;
    private double totalConsumed;
    private boolean charged;
    private boolean placeHolder;

    /**
     * Used when a row is filled field by field through the setters; every field starts at 0 or
     * false.
     */
    public BatteryHistoryTable() {
    }

    /**
     * Private, so outside this class a pre-filled row can only come from Builder.build.
     */
    private BatteryHistoryTable(Builder builder) {
        this.recordTime = builder.recordTime;
        this.batteryLevel = builder.batteryLevel;
        this.batteryStatus = builder.batteryStatus;
        this.charged = builder.charged;
        this.placeHolder = builder.placeHolder;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public double getConsumedPower() {
        return consumedPower;
    }

    public void setConsumedPower(double consumedPower) {
        this.consumedPower = consumedPower;
    }

    public double getTotalConsumed() {
        return totalConsumed;
    }

    public void setTotalConsumed(double totalConsumed) {
        this.totalConsumed = totalConsumed;
    }

    public boolean isCharged() {
        return charged;
    }

    public void setCharged(boolean charged) {
        this.charged = charged;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    @Override
    public String toString() {
        // charged and placeHolder are left out of the text, so two rows that differ only in them
        // print the same.
        return "BatteryHistoryTable{id=" + id + ", recordTime=" + recordTime + ", batteryLevel=" + batteryLevel
                + ", batteryStatus=" + batteryStatus + ", consumedPower=" + consumedPower
                + ", totalConsumed=" + totalConsumed + "}";
    }

    /**
     * Every setter returns the same Builder for chaining, and calling one twice keeps the last
     * value. For example, new Builder().batteryLevel(80).build() gives level 80, status 0 and
     * charged false.
     */
    public static final class Builder {
        private long recordTime;
        private int batteryLevel;
        private int batteryStatus;
        private boolean charged;
        private boolean placeHolder;

        public Builder recordTime(long recordTime) {
            this.recordTime = recordTime;
            return this;
        }

        public Builder batteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        public Builder batteryStatus(int batteryStatus) {
            this.batteryStatus = batteryStatus;
            return this;
        }

        public Builder isCharged(boolean charged) {
            this.charged = charged;
            return this;
        }

        public Builder placeHolder(boolean placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        /**
         * Each call copies the Builder's current values into a new row, so one Builder can make
         * several rows and later changes to it leave built rows untouched.
         */
        public BatteryHistoryTable build() {
            return new BatteryHistoryTable(this);
        }
    }
}
