/*
 * Holds one app's battery-drain record split by state, with per-state drain, totals, percentages,
 * times and a flag. Instances come either from the Builder, whose build() passes itself to the
 * private constructor, or from the public no-argument constructor followed by setters.
 * getCheckInData turns a subset of the fields into one pipe-delimited line, and toString prints
 * every field with its name.
 */
package com.motorola.mya.performance.database;

import java.util.Locale;

public class BatteryUsageTable {

    /**
     * Row id; getCheckInData leaves it out, so check-in lines carry no id.
     */
    private long id;
    private int uid;
    private String packageName;
    private double fgsDrain;
    private double totalFgsDrain;
    private double fgDrain;
    private double totalFgDrain;
    private double bgDrain;
    private double totalBgDrain;
    /**
     * The only bgs value kept; unlike the fg, fgs, bg, cache and any pairs, it has no per-record
     * field beside the total.
     */
    private double totalBgsDrain;
    private double cacheDrain;
    private double totalCacheDrain;
    /**
     * anyDrain and totalAnyDrain are carried and printed by toString only; getCheckInData leaves
     * them out.
     */
    private double anyDrain;
    private double totalAnyDrain;
    private boolean isSystemApp;
    private long recordTime;
    private long recordRealTime;
    /**
     * Plain int with no meaning checked here; it is copied through the Builder and printed by
     * toString but is not used in getCheckInData.
     */
    private int flag;
    /**
     * The four time fields are longs copied through the Builder and shown in toString but not in
     * the check-in line.
     */
    private long activeTime;
    private long backgroundTime;
    private long totalBackgroundTime;
    private long totalActiveTime;
    /**
     * The percent fields are not computed from the drains here; they are stored as given and
     * printed with two decimals in getCheckInData.
     */
    private double fgPercent;
    private double fgsPercent;
    private double bgPercent;
    private double cachePercent;
    /**
     * Not part of getCheckInData; set only through its setter or the Builder's consumePower.
     */
    private double consumePower;

    /**
     * Copies the builder's values through the setters at build time. The table keeps its own
     * primitives and String reference, so later calls on the same Builder don't alter a table that
     * is already built. Values never set on the Builder arrive as 0, 0.0, false or null.
     */
    private BatteryUsageTable(Builder builder) {
        this.setId(builder.id);
        this.setUid(builder.uid);
        this.setPackageName(builder.packageName);
        this.setFgsDrain(builder.fgsDrain);
        this.setTotalFgsDrain(builder.totalFgsDrain);
        this.setFgDrain(builder.fgDrain);
        this.setTotalFgDrain(builder.totalFgDrain);
        this.setBgDrain(builder.bgDrain);
        this.setTotalBgDrain(builder.totalBgDrain);
        this.setTotalBgsDrain(builder.totalBgsDrain);
        this.setCacheDrain(builder.cacheDrain);
        this.setTotalCacheDrain(builder.totalCacheDrain);
        this.setAnyDrain(builder.anyDrain);
        this.setTotalAnyDrain(builder.totalAnyDrain);
        this.setSystemApp(builder.isSystemApp);
        this.setRecordTime(builder.recordTime);
        this.setRecordRealTime(builder.recordRealTime);
        this.setFlag(builder.flag);
        this.setActiveTime(builder.activeTime);
        this.setBackgroundTime(builder.backgroundTime);
        this.setTotalBackgroundTime(builder.totalBackgroundTime);
        this.setTotalActiveTime(builder.totalActiveTime);
        this.setFgPercent(builder.fgPercent);
        this.setFgsPercent(builder.fgsPercent);
        this.setBgPercent(builder.bgPercent);
        this.setCachePercent(builder.cachePercent);
        this.setConsumePower(builder.consumePower);
    }

    /**
     * Leaves all fields at their defaults, for callers that fill the object through setters
     * instead of the Builder.
     */
    public BatteryUsageTable() {
    }

    public long getActiveTime() {
        return activeTime;
    }

    public double getAnyDrain() {
        return anyDrain;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }

    public double getBgDrain() {
        return bgDrain;
    }

    public double getBgPercent() {
        return bgPercent;
    }

    public double getCacheDrain() {
        return cacheDrain;
    }

    public double getCachePercent() {
        return cachePercent;
    }

    /**
     * Produces packageName|system|fg|fg%|fgs|fgs%|bg|bg%|cache|cache%, with each drain cast to int
     * and each percent formatted to two decimals. Example: packageName com.example.app, system
     * false, fgDrain 12.7, fgPercent 3.457, fgsDrain 0, fgsPercent 0, bgDrain 5.2, bgPercent 1.2,
     * cacheDrain 0.9, cachePercent 0.1 gives com.example.app|0|12|3.46|0|0.00|5|1.20|0|0.10.
     */
    public String getCheckInData() {
        StringBuilder sb = new StringBuilder();
        // A null packageName is appended as the text null, and a name containing | would shift
        // every later column for anyone splitting on the separator.
        sb.append(packageName);
        sb.append("|");
        // The boolean becomes 1 or 0, so the line holds digits rather than true or false.
        sb.append(isSystemApp ? 1 : 0);
        sb.append("|");
        // Casting drops the fraction, so 0.9 becomes 0 and -1.5 becomes -1; values beyond int
        // range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        sb.append((int) fgDrain);
        sb.append("|");
        // Locale.US keeps the decimal separator a dot whatever the device locale, so the percent
        // fields read the same on every device.
        sb.append(String.format(Locale.US, "%.2f", fgPercent));
        sb.append("|");
        sb.append((int) fgsDrain);
        sb.append("|");
        sb.append(String.format(Locale.US, "%.2f", fgsPercent));
        sb.append("|");
        sb.append((int) bgDrain);
        sb.append("|");
        sb.append(String.format(Locale.US, "%.2f", bgPercent));
        sb.append("|");
        sb.append((int) cacheDrain);
        sb.append("|");
        sb.append(String.format(Locale.US, "%.2f", cachePercent));
        return sb.toString();
    }

    public double getConsumePower() {
        return consumePower;
    }

    public double getFgDrain() {
        return fgDrain;
    }

    public double getFgPercent() {
        return fgPercent;
    }

    public double getFgsDrain() {
        return fgsDrain;
    }

    public double getFgsPercent() {
        return fgsPercent;
    }

    public int getFlag() {
        return flag;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRecordRealTime() {
        return recordRealTime;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public long getTotalActiveTime() {
        return totalActiveTime;
    }

    public double getTotalAnyDrain() {
        return totalAnyDrain;
    }

    public long getTotalBackgroundTime() {
        return totalBackgroundTime;
    }

    public double getTotalBgDrain() {
        return totalBgDrain;
    }

    public double getTotalBgsDrain() {
        return totalBgsDrain;
    }

    public double getTotalCacheDrain() {
        return totalCacheDrain;
    }

    public double getTotalFgDrain() {
        return totalFgDrain;
    }

    public double getTotalFgsDrain() {
        return totalFgsDrain;
    }

    public int getUid() {
        return uid;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setAnyDrain(double anyDrain) {
        this.anyDrain = anyDrain;
    }

    public void setBackgroundTime(long backgroundTime) {
        this.backgroundTime = backgroundTime;
    }

    public void setBgDrain(double bgDrain) {
        this.bgDrain = bgDrain;
    }

    public void setBgPercent(double bgPercent) {
        this.bgPercent = bgPercent;
    }

    public void setCacheDrain(double cacheDrain) {
        this.cacheDrain = cacheDrain;
    }

    public void setCachePercent(double cachePercent) {
        this.cachePercent = cachePercent;
    }

    public void setConsumePower(double consumePower) {
        this.consumePower = consumePower;
    }

    public void setFgDrain(double fgDrain) {
        this.fgDrain = fgDrain;
    }

    public void setFgPercent(double fgPercent) {
        this.fgPercent = fgPercent;
    }

    public void setFgsDrain(double fgsDrain) {
        this.fgsDrain = fgsDrain;
    }

    public void setFgsPercent(double fgsPercent) {
        this.fgsPercent = fgsPercent;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRecordRealTime(long recordRealTime) {
        this.recordRealTime = recordRealTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setSystemApp(boolean systemApp) {
        this.isSystemApp = systemApp;
    }

    public void setTotalActiveTime(long totalActiveTime) {
        this.totalActiveTime = totalActiveTime;
    }

    public void setTotalAnyDrain(double totalAnyDrain) {
        this.totalAnyDrain = totalAnyDrain;
    }

    public void setTotalBackgroundTime(long totalBackgroundTime) {
        this.totalBackgroundTime = totalBackgroundTime;
    }

    public void setTotalBgDrain(double totalBgDrain) {
        this.totalBgDrain = totalBgDrain;
    }

    public void setTotalBgsDrain(double totalBgsDrain) {
        this.totalBgsDrain = totalBgsDrain;
    }

    public void setTotalCacheDrain(double totalCacheDrain) {
        this.totalCacheDrain = totalCacheDrain;
    }

    public void setTotalFgDrain(double totalFgDrain) {
        this.totalFgDrain = totalFgDrain;
    }

    public void setTotalFgsDrain(double totalFgsDrain) {
        this.totalFgsDrain = totalFgsDrain;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Lists every field in declaration order with its name; only packageName is quoted.
     */
    @Override
    public String toString() {
        return "BatteryUsageTable{"
                + "id=" + id
                + ", uid=" + uid
                + ", packageName='" + packageName + '\''
                + ", fgsDrain=" + fgsDrain
                + ", totalFgsDrain=" + totalFgsDrain
                + ", fgDrain=" + fgDrain
                + ", totalFgDrain=" + totalFgDrain
                + ", bgDrain=" + bgDrain
                + ", totalBgDrain=" + totalBgDrain
                + ", totalBgsDrain=" + totalBgsDrain
                + ", cacheDrain=" + cacheDrain
                + ", totalCacheDrain=" + totalCacheDrain
                + ", anyDrain=" + anyDrain
                + ", totalAnyDrain=" + totalAnyDrain
                + ", isSystemApp=" + isSystemApp
                + ", recordTime=" + recordTime
                + ", recordRealTime=" + recordRealTime
                + ", flag=" + flag
                + ", activeTime=" + activeTime
                + ", backgroundTime=" + backgroundTime
                + ", totalBackgroundTime=" + totalBackgroundTime
                + ", totalActiveTime=" + totalActiveTime
                + ", fgPercent=" + fgPercent
                + ", fgsPercent=" + fgsPercent
                + ", bgPercent=" + bgPercent
                + ", cachePercent=" + cachePercent
                + ", consumePower=" + consumePower
                + '}';
    }

    /**
     * Collects values through chained setters, and build() creates a new table from the current
     * values, so one Builder can produce several tables. Values that are never set stay at their
     * Java defaults.
     */
    public static final class Builder {
        private long id;
        private int uid;
        private String packageName;
        private double fgsDrain;
        private double totalFgsDrain;
        private double fgDrain;
        private double totalFgDrain;
        private double bgDrain;
        private double totalBgDrain;
        private double totalBgsDrain;
        private double cacheDrain;
        private double totalCacheDrain;
        private double anyDrain;
        private double totalAnyDrain;
        private boolean isSystemApp;
        private long recordTime;
        private long recordRealTime;
        private int flag;
        private long activeTime;
        private long backgroundTime;
        private long totalBackgroundTime;
        private long totalActiveTime;
        private double fgPercent;
        private double fgsPercent;
        private double bgPercent;
        private double cachePercent;
        private double consumePower;
        private long wakeLockTime;

        public Builder() {
        }

        /**
         * Each Builder setter stores one value and returns the same Builder so calls chain; a
         * later call for the same field overwrites the earlier one.
         */
        public BatteryUsageTable.Builder activeTime(long val) {
            activeTime = val;
            return this;
        }

        public BatteryUsageTable.Builder anyDrain(double val) {
            anyDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder backgroundTime(long val) {
            backgroundTime = val;
            return this;
        }

        public BatteryUsageTable.Builder bgDrain(double val) {
            bgDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder bgPercent(double val) {
            bgPercent = val;
            return this;
        }

        /**
         * Each call makes a new table from the builder's values at that moment, so calling it
         * twice returns two separate objects with equal contents.
         */
        public BatteryUsageTable build() {
            return new BatteryUsageTable(this);
        }

        public BatteryUsageTable.Builder cacheDrain(double val) {
            cacheDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder cachePercent(double val) {
            cachePercent = val;
            return this;
        }

        public BatteryUsageTable.Builder consumePower(double val) {
            consumePower = val;
            return this;
        }

        public BatteryUsageTable.Builder fgDrain(double val) {
            fgDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder fgPercent(double val) {
            fgPercent = val;
            return this;
        }

        public BatteryUsageTable.Builder fgsDrain(double val) {
            fgsDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder fgsPercent(double val) {
            fgsPercent = val;
            return this;
        }

        public BatteryUsageTable.Builder flag(int val) {
            flag = val;
            return this;
        }

        /**
         * Only fills the id on the object; nothing here assigns ids, so a table from a builder
         * with no id call has id 0.
         */
        public BatteryUsageTable.Builder id(long val) {
            id = val;
            return this;
        }

        /**
         * Sets the value read by isSystemApp() on the built table, which the check-in line reports
         * as 1 or 0.
         */
        public BatteryUsageTable.Builder isSystemApp(boolean val) {
            isSystemApp = val;
            return this;
        }

        /**
         * No check for null or empty; either is passed through to the table and printed as is by
         * getCheckInData.
         */
        public BatteryUsageTable.Builder packageName(String val) {
            packageName = val;
            return this;
        }

        public BatteryUsageTable.Builder recordRealTime(long val) {
            recordRealTime = val;
            return this;
        }

        public BatteryUsageTable.Builder recordTime(long val) {
            recordTime = val;
            return this;
        }

        public BatteryUsageTable.Builder totalActiveTime(long val) {
            totalActiveTime = val;
            return this;
        }

        public BatteryUsageTable.Builder totalAnyDrain(double val) {
            totalAnyDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder totalBackgroundTime(long val) {
            totalBackgroundTime = val;
            return this;
        }

        public BatteryUsageTable.Builder totalBgDrain(double val) {
            totalBgDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder totalBgsDrain(double val) {
            totalBgsDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder totalCacheDrain(double val) {
            totalCacheDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder totalFgDrain(double val) {
            totalFgDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder totalFgsDrain(double val) {
            totalFgsDrain = val;
            return this;
        }

        public BatteryUsageTable.Builder uid(int val) {
            uid = val;
            return this;
        }
    }
}
