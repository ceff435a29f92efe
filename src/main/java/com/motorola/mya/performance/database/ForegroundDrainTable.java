/*
 * Holds one app's foreground-service and background drain record with its duration and wake-lock
 * time, filled through setters. The static getCheckInData reads the record back through the
 * getters and writes a pipe-delimited line of package, duration minutes, fgs drain, wake-lock
 * minutes and bg drain. Totals, uid, id, system flag and record times stay out of that line.
 */
package com.motorola.mya.performance.database;

import java.util.Locale;

public class ForegroundDrainTable {

    private long id;
    private int uid;
    private String packageName;
    private double fgsDrain;
    private double totalFgsDrain;
    private double bgDrain;
    private double totalBgDrain;
    private boolean isSystemApp;
    private long recordTime;
    private long recordRealTime;
    private long duration;
    private long wakeLockTime;
    /**
     * Kept and readable but not included in getCheckInData.
     */
    private long durationTotal;

    /**
     * data must not be null, since its getters are called first. Times are divided by 60000 with
     * long division, so 150000 becomes 2 and anything under 60000 becomes 0. Drains at or below
     * 0.0001, including zero and negatives, print as the int 0; others print with four decimals
     * under Locale.US, so fgsDrain 0.5 prints 0.5000 and 0.00005 prints 0.
     */
    public static String getCheckInData(ForegroundDrainTable data) {
        StringBuilder sb = new StringBuilder();
        double fgsDrain = data.getFgsDrain();
        double bgDrain = data.getBgDrain();

        sb.append(data.getPackageName());
        sb.append("|");
        // 1000 * 60 is computed as an int and widened to long only for the division.
        sb.append(data.getDuration() / (1000 * 60));
        sb.append("|");
        sb.append(fgsDrain > 0.0001 ? String.format(Locale.US, "%.4f",
                fgsDrain) : 0);
        sb.append("|");
        sb.append(data.getWakeLockTime() / (1000 * 60));
        sb.append("|");
        sb.append(bgDrain > 0.0001 ? String.format(Locale.US, "%.4f",
                bgDrain) : 0);
        return sb.toString();
    }

    public double getBgDrain() {
        return bgDrain;
    }

    public long getDuration() {
        return duration;
    }

    public long getDurationTotal() {
        return durationTotal;
    }

    public double getFgsDrain() {
        return fgsDrain;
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

    public double getTotalBgDrain() {
        return totalBgDrain;
    }

    public double getTotalFgsDrain() {
        return totalFgsDrain;
    }

    public int getUid() {
        return uid;
    }

    public long getWakeLockTime() {
        return wakeLockTime;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setBgDrain(double bgDrain) {
        this.bgDrain = bgDrain;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationTotal(long durationTotal) {
        this.durationTotal = durationTotal;
    }

    public void setFgsDrain(double fgsDrain) {
        this.fgsDrain = fgsDrain;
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
        isSystemApp = systemApp;
    }

    public void setTotalBgDrain(double totalBgDrain) {
        this.totalBgDrain = totalBgDrain;
    }

    public void setTotalFgsDrain(double totalFgsDrain) {
        this.totalFgsDrain = totalFgsDrain;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWakeLockTime(long wakeLockTime) {
        this.wakeLockTime = wakeLockTime;
    }
}
