/*
 * Holds seven background battery figures for an app, in mAh and seconds, and getValue reads them
 * by string key. The no-argument constructor sets every figure to negative infinity. getValue also
 * returns negative infinity for an unknown key, so that value cannot tell an unknown key from an
 * unset figure.
 */
package app.battery;

public final class BatteryStats {
    public double appBgTotalMah;
    public double bgCpuMah;
    public double bgGpsMah;
    public double bgMobileRdMah;
    public double bgWifiMah;
    public double timeAppIdleSecond;
    public double wakelockTimeSecond;

    public BatteryStats() {
        double negativeInfinity = Double.NEGATIVE_INFINITY;
        this.appBgTotalMah = negativeInfinity;
        this.timeAppIdleSecond = negativeInfinity;
        this.bgGpsMah = negativeInfinity;
        this.bgMobileRdMah = negativeInfinity;
        this.bgWifiMah = negativeInfinity;
        this.wakelockTimeSecond = negativeInfinity;
        this.bgCpuMah = negativeInfinity;
    }

    /**
     * For example, getValue("bg_gps_mah") returns bgGpsMah. A null key throws NullPointerException
     * from the String switch.
     */
    public final double getValue(String str) {
        switch (str) {
            case "app_bg_total_mah":
                return this.appBgTotalMah;
            case "time_app_idle_second":
                return this.timeAppIdleSecond;
            case "bg_gps_mah":
                return this.bgGpsMah;
            case "bg_mobile_rd_mah":
                return this.bgMobileRdMah;
            case "bg_wifi_mah":
                return this.bgWifiMah;
            case "wakelock_time_second":
                return this.wakelockTimeSecond;
            case "bg_cpu_mah":
                return this.bgCpuMah;
            default:
                return Double.NEGATIVE_INFINITY;
        }
    }

    // Leaves every value at zero instead of negative infinity.
    public BatteryStats(int i) {
    }
}
