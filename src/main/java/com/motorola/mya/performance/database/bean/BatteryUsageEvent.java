/*
 * Value holder for one usage event of an app component, identified by package, class, time stamp
 * and event type; equals matches two events only when all four agree.
 */
package com.motorola.mya.performance.database.bean;

public class BatteryUsageEvent {
    public String mPackage;
    public String mClass;
    public long mTimeStamp;
    public int mEventType;
    public static final long MIN_INTERVAL_TIME = 1;

    public BatteryUsageEvent(String packageName, String className, long timeStamp, int eventType) {
        this.mPackage = packageName;
        this.mClass = className;
        this.mTimeStamp = timeStamp;
        this.mEventType = eventType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BatteryUsageEvent)) {
            return false;
        }
        BatteryUsageEvent event = (BatteryUsageEvent) obj;
        // This returns false when the other event's package or class is null, even if this one's
        // are null too, so such an event does not equal itself.
        return ((event != null) &&
                (event.mClass != null) && (event.mPackage != null) &&
                (event.mPackage.equals(this.mPackage)) &&
                (event.mClass.equals(this.mClass)) &&
                (event.mEventType == this.mEventType) &&
                (event.mTimeStamp == this.mTimeStamp));
    }
}
