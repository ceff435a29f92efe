/*
 * Represents one logged background-restriction event for an app, with its type, flag, record time,
 * values text and action count, plus display data. The label helpers turn the record time into a
 * day heading and a clock time for the restriction list. Records sort by time, while equality and
 * hashing use uid and package name only. Instances are Serializable as well.
 */
package z2;

import android.graphics.Bitmap;

import com.motorola.melrinia.BaseApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class SmartBackgroundRecord implements Comparable<Object>, Serializable {
    public int actions;
    public int beanType;
    public boolean checked;
    // last record of its day in the restriction list
    public boolean isLast;
    public int flag;
    public Bitmap icon;
    public String label;
    public String packageName;
    public long recordTime;
    public int type;
    public int uid;
    public String values;

    public SmartBackgroundRecord(String packageName, int uid, int type, int flag, long recordTime, String values, int actions) {
        this.packageName = packageName;
        this.uid = uid;
        this.type = type;
        this.flag = flag;
        this.recordTime = recordTime;
        this.values = values;
        this.actions = actions;
    }

    /**
     * Compares year, month and day-of-month (Calendar fields 1, 2 and 5) of the record against now
     * and against exactly 24 hours earlier. A match with today returns one string resource, a
     * match with that earlier day returns another, a different year gives "yyyy-MM-dd", and any
     * other day in the current year gives "MM-dd". Every pattern uses the default locale and time
     * zone.
     */
    public final String getDateLabel() {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeMillis);
        Calendar instance2 = Calendar.getInstance();
        instance2.setTimeInMillis(currentTimeMillis - 86400000);
        Calendar instance3 = Calendar.getInstance();
        instance3.setTimeInMillis(this.recordTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        if (instance3.get(1) == instance.get(1) && instance3.get(2) == instance.get(2) && instance3.get(5) == instance.get(5)) {
            return BaseApplication.getAppContext().getString(2131886403);
        }
        return (instance3.get(1) == instance2.get(1) && instance3.get(2) == instance2.get(2) && instance3.get(5) == instance2.get(5)) ? BaseApplication.getAppContext().getString(2131886404) : instance3.get(1) != instance.get(1) ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(this.recordTime)) : simpleDateFormat.format(new Date(this.recordTime));
    }

    /**
     * Formats the record time as 24-hour "HH:mm" in the default locale and time zone.
     */
    public final String getTimeLabel() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(this.recordTime);
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(this.recordTime));
    }

    /**
     * Orders records oldest first by recordTime only, so two records with equal times compare as 0
     * even for different apps, and a non-SmartBackgroundRecord argument fails the cast.
     */
    @Override
    public final int compareTo(Object obj) {
        SmartBackgroundRecord smartBackgroundRecord = (SmartBackgroundRecord) obj;
        return Long.compare(this.recordTime, smartBackgroundRecord.recordTime);
    }

    /**
     * Equality looks only at uid and package name, so all records of one app are equal whatever
     * their time, type or values.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
			return true;
		}
        if (obj == null || SmartBackgroundRecord.class != obj.getClass()) {
			return false;
		}
        SmartBackgroundRecord smartBackgroundRecord = (SmartBackgroundRecord) obj;
        return this.uid == smartBackgroundRecord.uid && Objects.equals(this.packageName, smartBackgroundRecord.packageName);
    }

    /**
     * Hashes the same uid and package name pair that equals compares.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.uid, this.packageName);
    }

    @Override
    public final String toString() {
        return "SmartBackgroundRecordBean{pkgName='" + this.packageName + "', uid=" + this.uid + ", type=" + this.type + ", flag=" + this.flag + ", recordTime=" + this.recordTime + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(this.recordTime)) + ", values='" + this.values + "', actions=" + this.actions + ", label='" + this.label + "', icon=" + this.icon + ", beanType=" + this.beanType + "}";
    }

    public SmartBackgroundRecord() {
    }
}
