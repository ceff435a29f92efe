package app.battery.trace;

import android.content.Context;
import android.content.SharedPreferences;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;

/**
 * The battery-stats period seen by the last hourly trace, kept in prefs "hourly" so the next trace
 * can tell whether the stats were reset in between.
 */
public final class PeriodStore {
    public final SharedPreferences prefs;
    public final TaggedLogger logger;

    public PeriodStore(Context context) {
        prefs = context.getSharedPreferences("hourly", Context.MODE_PRIVATE);
        logger = SmartLog.newLogger("PeriodStore");
    }

    public void setPeriod(long period) {
        logger.info("setStatsPeriodLastTrace: " + period);
        prefs.edit().putLong("stats_period_last_trace", period).apply();
    }
}
