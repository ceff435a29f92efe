/*
 * Static logging front end. Each method gates on isLoggable, adds a "[tag] " prefix and forwards
 * to one shared TaggedLogger. logDebug and its aliases log at level 3, debug, i and info at 4,
 * warn and w at 5, and error, e and e2 at 6; always bypasses the gate.
 */
package app.accelerate;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public abstract class SmartLog {
    /**
     * Used by TaggedLogger to build its LogFile. On a non-user build it must be set before the
     * first log call, because the LogFile constructor calls getDataDir on it.
     */
    public static Context context;
    /**
     * True on non-user builds. It is also passed to the logger as confirmed, which turns on file
     * logging.
     */
    public static final boolean debug;
    public static final TaggedLogger logger;

    static {
        final boolean b = !"user".equals(Build.TYPE);
        debug = b;
        logger = new TaggedLogger("SmartBackground", b);
    }

    /**
     * Despite the name, this forwards to logger.info, which logs at level 3.
     */
    public static void logDebug(final String s, final String s2) {
        if (isLoggable(3)) {
            SmartLog.logger.info(formatMessage(s, s2));
        }
    }

    /**
     * Passes level 4 to the gate, then calls logger.warn, which also logs at 4.
     */
    public static void debug(final String s, final String s2) {
        if (isLoggable(4)) {
            SmartLog.logger.warn(formatMessage(s, s2));
        }
    }

    public static void error(final String s, final String s2) {
        if (isLoggable(6)) {
            SmartLog.logger.error(formatMessage(s, s2));
        }
    }

    public static void errorWithStack(final String s, final String s2, final Throwable t) {
        if (isLoggable(6)) {
            final StringBuilder string = new StringBuilder();
            string.append(formatMessage(s, s2));
            // The stack trace text is appended directly after the message, with no separator.
            string.append(Log.getStackTraceString(t));
            SmartLog.logger.error(string.toString());
        }
    }

    public static String formatMessage(final String s, final String s2) {
        final StringBuilder string = new StringBuilder();
        string.append("[");
        string.append(s);
        string.append("] ");
        string.append(s2);
        return string.toString();
    }

    /**
     * Loggers made here follow the same build-type flag, so they write files only on non-user
     * builds.
     */
    public static TaggedLogger newLogger(final String s) {
        return new TaggedLogger(s, SmartLog.debug);
    }

    /**
     * On a non-user build, levels 3 and above always pass. Otherwise the "MelriNia" logcat
     * setting decides, so on a user build even errors need it enabled.
     */
    public static boolean isLoggable(final int level) {
        // Example: on a user build an error (level 6) is logged only if Log.isLoggable("MelriNia",
        // 6) is true. On other builds, levels 0 to 2 still consult that setting.
        if (!SmartLog.debug || level < 3) {
            if (!Log.isLoggable("MelriNia", level)) {
                return false;
            }
        }
        return true;
    }

    public static void warn(final String s, final String s2) {
        if (isLoggable(5)) {
            // Passes level 5 straight to log with the logger's fixed tag, since TaggedLogger has
            // no level-5 helper.
            SmartLog.logger.log(5, SmartLog.logger.tag, formatMessage(s, s2));
        }
    }

    public static void i(final String s, final String s2) { debug(s, s2); }

    public static void info(final String s, final String s2) { debug(s, s2); }

    public static void d(final String s, final String s2) { logDebug(s, s2); }

    public static void v(final String s, final String s2) { logDebug(s, s2); }

    public static void log(final String s, final String s2) { logDebug(s, s2); }

    public static void w(final String s, final String s2) { warn(s, s2); }

    public static void e(final String s, final String s2) { error(s, s2); }

    public static void e2(final String s, final String s2) { error(s, s2); }

    /**
     * Skips isLoggable and always reaches logcat at level 4.
     */
    public static void always(final String s, final String s2) { SmartLog.logger.warn(formatMessage(s, s2)); }
}
