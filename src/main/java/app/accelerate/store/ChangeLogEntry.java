package app.accelerate.store;

/**
 * One row of batter_saver_change_log: the power-saver state text and when it was logged.
 */
public final class ChangeLogEntry {
    public String state;
    public long addTime;
}
