/*
 * Merges a timestamp into a map entry, keeping the larger of the existing value (zero if absent)
 * and minTime.
 */
package app.battery2;

import java.util.function.BiFunction;

public final class MaxTimeMerger implements BiFunction<String, Long, Long> {
    public final long minTime;
    public MaxTimeMerger(long minTime) { this.minTime = minTime; }
    @Override
    public Long apply(String key, Long v) {
        long cur = (v != null) ? v : 0L;
        return Math.max(cur, minTime);
    }
}
