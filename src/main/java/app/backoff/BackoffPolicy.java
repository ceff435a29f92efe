/*
 * Decides whether a request may go out now, based on how recent the failures were. onResponse
 * counts consecutive failures and sets nextRetryTime, and isRequestAllowed compares the wall clock
 * against that time. Both methods are synchronized on the instance, so the count and the retry
 * time are updated and read together.
 */
package app.backoff;

import app.task.ClockUtils;

import heartbeat.AppHelper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class BackoffPolicy {
    public static final long DEFAULT_BACKOFF_MILLIS;
    public static final long MAX_BACKOFF_MILLIS;
    public long nextRetryTime;
    public int failureCount;
    public final ClockUtils settings;

    /**
     * Creates the shared AppHelper first when it is absent, because the shared ClockUtils is built
     * from it; later instances reuse both.
     */
    public BackoffPolicy() {
        if (AppHelper.instance == null) {
            Pattern pattern = ClockUtils.PATTERN;
            AppHelper.instance = new AppHelper();
        }
        AppHelper appHelper = AppHelper.instance;
        if (ClockUtils.instance == null) {
            ClockUtils.instance = new ClockUtils(appHelper);
        }
        this.settings = ClockUtils.instance;
    }

    public final synchronized boolean isRequestAllowed() {
        // With no recorded failures a request passes at once; otherwise it is refused until the
        // clock is strictly past nextRetryTime.
        if (this.failureCount != 0) {
            this.settings.clock.getClass();
            if (System.currentTimeMillis() <= this.nextRetryTime) {
                return false;
            }
        }
        return true;
    }

    // 2xx, 401 and 404 reset the failure count; any other status delays the next request.
    public final synchronized void onResponse(int statusCode) {
        if ((statusCode < 200 || statusCode >= 300) && statusCode != 401 && statusCode != 404) {
            this.failureCount++;
            long backoffMillis;
            synchronized (this) {
                // Worked example: a third consecutive 503 gives 2^3 = 8 plus a random 0 to 999, so
                // 8 to 1007 ms, capped at MAX_BACKOFF_MILLIS. A 400 waits the flat 24-hour default
                // instead.
                if (statusCode == 429 || (statusCode >= 500 && statusCode < 600)) {
                    int failures = this.failureCount;
                    double exponential = Math.pow(2.0d, failures);
                    this.settings.getClass();
                    long jitter = (long) (Math.random() * 1000.0d);
                    backoffMillis = (long) Math.min(exponential + jitter, MAX_BACKOFF_MILLIS);
                } else {
                    backoffMillis = DEFAULT_BACKOFF_MILLIS;
                }
            }
            this.settings.clock.getClass();
            this.nextRetryTime = System.currentTimeMillis() + backoffMillis;
            return;
        }
        synchronized (this) {
            this.failureCount = 0;
        }
    }

    static {
        TimeUnit timeUnit = TimeUnit.HOURS;
        DEFAULT_BACKOFF_MILLIS = timeUnit.toMillis(24L);
        MAX_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(30L);
    }
}
