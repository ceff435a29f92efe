package app.melrinia.time;

import java.util.Calendar;

/**
 * Hour and day arithmetic on wall-clock millis. Several names per operation, one per caller family.
 */
public final class TimeUtils {
    public static final int hourUnit = Calendar.HOUR_OF_DAY;
    public static final int unit = Calendar.HOUR;
    public static final long baseUnit = 3600000L;
    // usage rows older than 15 days (360 hours, as for the battery history) are removed
    public static final long RETENTION_MS = 360 * 3600000L;

    private TimeUtils() {
    }

    /** Start of the hour that holds {@code time}: minute, second and millisecond set to 0. */
    public static long hourStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long toHourStart(long time) {
        return hourStart(time);
    }

    public static long truncateToHour(long time) {
        return hourStart(time);
    }

    public static long roundToHour(long time) {
        return hourStart(time);
    }

    public static long startOfHour(long time) {
        return hourStart(time);
    }

    public static long toRecordTime(long time) {
        return hourStart(time);
    }

    /** {@code time} moved by {@code hours} hours. */
    public static long addHours(int hours, long time) {
        return time + hours * 3600000L;
    }

    public static long alignedHour(int hours, long time) {
        return addHours(hours, time);
    }

    public static long hourKey(int hours, long time) {
        return addHours(hours, time);
    }

    /** Midnight that starts the day of {@code time}. */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Start of the day {@code days} calendar days after the day of {@code base}. */
    public static long dayStartMillis(int days, long base) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(base));
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    /** End of the day of {@code time} (start of the next day), an upper bound for queries up to now. */
    public static long getEndTime(long time) {
        return dayStartMillis(1, time);
    }
}
