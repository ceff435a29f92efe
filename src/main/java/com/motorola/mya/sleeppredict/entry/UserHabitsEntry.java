package com.motorola.mya.sleeppredict.entry;

/**
 * One screen-off to user-present session of the user_habits table, in minutes since midnight; the
 * present time is past 1440 when it falls on the next day.
 */
public class UserHabitsEntry {
    private final int id;
    private final int screenOffTime;
    private final int userPresentTime;
    private final boolean weekendDay;

    public UserHabitsEntry(int id, int screenOffTime, int userPresentTime, boolean isWeekendDay) {
        this.id = id;
        this.screenOffTime = screenOffTime;
        this.userPresentTime = userPresentTime;
        this.weekendDay = isWeekendDay;
    }

    public int getId() {
        return id;
    }

    public int getScreenOffTime() {
        return screenOffTime;
    }

    public int getUserPresentTime() {
        return userPresentTime;
    }

    public boolean isWeekendDay() {
        return weekendDay;
    }

    @Override
    public String toString() {
        return "UserHabitsEntry{id=" + id + ", screenOffTime=" + screenOffTime + ", userPresentTime=" + userPresentTime
                + ", isWeekendDay=" + weekendDay + "}";
    }
}
