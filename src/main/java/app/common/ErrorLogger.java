package app.common;

import app.accelerate.SmartLog;

/**
 * Static helpers that log caught exceptions and build log messages.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Logs prefix plus the exception's message under tag. */
    public static void logError(Throwable e, StringBuilder prefix, String tag) {
        prefix.append(e.getMessage());
        SmartLog.error(tag, prefix.toString());
    }

    /** Logs prefix plus the exception's message and its stack under tag. */
    public static void logException(Throwable e, StringBuilder prefix, String tag) {
        prefix.append(e.getMessage());
        SmartLog.errorWithStack(tag, prefix.toString(), e);
    }

    public static void logWithStack(Throwable e, StringBuilder prefix, String tag) {
        logException(e, prefix, tag);
    }

    public static String concat(int value, String text) {
        return text + value;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String appendAll(StringBuilder builder, String first, String second) {
        return concat(builder, first, second);
    }

    public static StringBuilder startMessage(int value, String first, String second) {
        return new StringBuilder(first).append(value).append(second);
    }

    public static String formatVersion(int version, String text) {
        return text + version;
    }

    /** Name of a remote config update error code. */
    public static String errorCodeToString(int code) {
        switch (code) {
            case 1:
                return "CONFIG_UPDATE_STREAM_ERROR";
            case 2:
                return "CONFIG_UPDATE_MESSAGE_INVALID";
            case 3:
                return "CONFIG_UPDATE_NOT_FETCHED";
            case 4:
                return "CONFIG_UPDATE_UNAVAILABLE";
            default:
                return "UNKNOWN";
        }
    }

    /** Name of an app bar state: 1 expanded, 2 collapsed, otherwise idle (in between). */
    public static String stateName(int state) {
        return state == 1 ? "EXPANDED" : state == 2 ? "COLLAPSED" : "IDLE";
    }
}
