/*
 * Loads a memory-cleaning policy from a properties file in the app's raw resources into public
 * fields, then logs every value in one debug message. All the work happens in the constructor, and
 * other code reads the fields afterwards. An IOException during loading is printed, and the fields
 * it did not reach keep their zero or false defaults. A missing numeric key escapes the
 * constructor as an exception, because it is not caught here.
 */
package app.accelerate.sleep;

import app.accelerate.SmartLog;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SmartCleanPolicy {
    public int screenLockWaitingTime;
    public int memoryUsedStartPoint;
    public int backgroundRunningApps;
    public int ignoredLatestUsedApps;
    public int lowBatteryLatestUsedApps;
    public float lowPowerLeftBatteryValue;
    public boolean ignoredBackgroundMusicApps;
    public boolean ignoreBackgroundDownloadApps;
    public int networkSpeedCheckInKBytes;
    public int runningIntervalTimeCheckInMinutes;
    public int appFreezingIntervalTimeInMicroSeconds;
    public int appContinueRunningIntervalTimeInMicroSeconds;

    /**
     * The stream opened here is closed in the finally block whether loading succeeds or throws.
     */
    public SmartCleanPolicy(Context context) {
        Properties properties = new Properties();
        InputStream rawResource = context.getResources().openRawResource(2131820546);
        try {
            properties.load(rawResource);
            // Fields are assigned in this order. If a parse throws, the fields already set keep
            // their values and the rest stay at their defaults. Integer.parseInt throws
            // NumberFormatException for a missing key, which gives null here, and for non-numeric
            // text.
            this.screenLockWaitingTime = Integer.parseInt(properties.getProperty("screenlockwaitingtime"));
            this.memoryUsedStartPoint = Integer.parseInt(properties.getProperty("memoryusedpercentage"));
            this.backgroundRunningApps = Integer.parseInt(properties.getProperty("backgroundrunningappsmaxnum"));
            this.ignoredLatestUsedApps = Integer.parseInt(properties.getProperty("latestusedapps1hour"));
            this.lowBatteryLatestUsedApps = Integer.parseInt(properties.getProperty("lowbatteryappsnumtokeep"));
            // Only "on", in any letter case, gives true. Any other text, or a missing key, gives
            // false without throwing.
            this.ignoredBackgroundMusicApps = "on".equalsIgnoreCase(properties.getProperty("ignorebackgroundmusicapps"));
            this.ignoreBackgroundDownloadApps = "on".equalsIgnoreCase(properties.getProperty("ignorebackgrounddownloadapps"));
            this.networkSpeedCheckInKBytes = Integer.parseInt(properties.getProperty("networkspeedcheckinkbytes"));
            this.runningIntervalTimeCheckInMinutes = Integer.parseInt(properties.getProperty("runningintervaltimecheckinminutes"));
            // Float.parseFloat throws NullPointerException when this key is missing and
            // NumberFormatException when its text is not a number.
            this.lowPowerLeftBatteryValue = Float.parseFloat(properties.getProperty("lowpowerleftbatteryvalue"));
            // The property keys differ from the field names: "apppausingtimeinmicroseconds" fills
            // the freezing interval field.
            this.appFreezingIntervalTimeInMicroSeconds = Integer.parseInt(properties.getProperty("apppausingtimeinmicroseconds"));
            this.appContinueRunningIntervalTimeInMicroSeconds = Integer.parseInt(properties.getProperty("appcontinuerunningtimeinmicroseconds"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                rawResource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The message is built after the finally block, so after a caught IOException it shows the
        // default zeros and falses for the fields that were not reached.
        StringBuilder builder = new StringBuilder();
        builder.append("mScreenLockWaitingTime : ");
        builder.append(this.screenLockWaitingTime);
        builder.append("\n");
        builder.append("mMemoryUsedStartPoint : ");
        builder.append(this.memoryUsedStartPoint);
        builder.append("\n");
        builder.append("mBackgroundRunningApps : ");
        builder.append(this.backgroundRunningApps);
        builder.append("\n");
        builder.append("mIgnoredLatestUsedApps : ");
        builder.append(this.ignoredLatestUsedApps);
        builder.append("\n");
        builder.append("mLowBatteryLatestUsedApps : ");
        builder.append(this.lowBatteryLatestUsedApps);
        builder.append("\n");
        builder.append("mIgnoredBackgroundMusicApps : ");
        builder.append(this.ignoredBackgroundMusicApps);
        builder.append("\n");
        builder.append("mIgnoreBackgroundDownloadApps : ");
        builder.append(this.ignoreBackgroundDownloadApps);
        builder.append("\n");
        builder.append("mNetworkSpeedCheckInKBytes : ");
        builder.append(this.networkSpeedCheckInKBytes);
        builder.append("\n");
        builder.append("mRunningIntervalTimeCheckInMinutes : ");
        builder.append(this.runningIntervalTimeCheckInMinutes);
        builder.append("\n");
        builder.append("mLowPowerLeftBatteryValue : ");
        builder.append(this.lowPowerLeftBatteryValue);
        builder.append("\n");
        builder.append("mAppFreezingIntervalTimeInMicroSeconds : ");
        builder.append(this.appFreezingIntervalTimeInMicroSeconds);
        builder.append("\n");
        builder.append("mAppContinueRunningIntervalTimeInMicroSeconds : ");
        builder.append(this.appContinueRunningIntervalTimeInMicroSeconds);
        builder.append("\n");
        // The RAM factor is logged as the literal 1.0; no field holds it.
        builder.append("mRAMFactor : 1.0");
        SmartLog.d("DGMC::SmartMemoryCleanPolicy", "SmartCleanPolicy:\n" + builder.toString());
    }
}
