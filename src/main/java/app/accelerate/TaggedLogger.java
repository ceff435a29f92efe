/*
 * Sends each message to logcat under the fixed tag "MelriNia" with a "[prefix] " in front. When
 * confirmed and the LogFile is debuggable, it also writes the message to a log file. File writes
 * are posted to the LooperHolder handler thread, which this class starts. Until that thread has
 * built its handler, writes wait in LooperHolder.pending.
 */
package app.accelerate;

import app.common.ErrorLogger;

import android.util.Log;

public final class TaggedLogger {
    public LogFile fileLog;
    /**
     * Enables the file copy of each message. SmartLog sets it from the build type.
     */
    public boolean confirmed;
    public final String tagPrefix;
    /**
     * Always "MelriNia", so the constructor's string only sets the prefix.
     */
    public final String tag;

    public TaggedLogger(String str, boolean z) {
        this.tagPrefix = str;
        this.tag = "MelriNia";
        this.confirmed = z;
    }

    public final void info(String str) {
        log(3, this.tag, str);
    }

    public final void error(String str) {
        log(6, this.tag, str);
    }

    public final void warn(String str) {
        log(4, this.tag, str);
    }

    public final void log(int level, String str, String str2) {
        // Messages below level 2 are dropped entirely, from both the file and logcat.
        if (level >= 2) {
            if (this.confirmed) {
                // The LogFile is created lazily on the first file write, using SmartLog.context.
                if (this.fileLog == null) {
                    this.fileLog = new LogFile(SmartLog.context, ErrorLogger.concat(new StringBuilder(), this.tag, ".log"));
                }
                LogFile logFile = this.fileLog;
                String line = "[" + this.tagPrefix + "] " + str2;
                // On a "user" build the LogFile is not debuggable, so nothing goes to the file.
                if (logFile.isDebuggable) {
                    if (logFile.enabled) {
                        // The task captures the file and the already prefixed line, so it needs
                        // nothing from this logger when it runs.
                        Runnable writeTask = () -> logFile.write(str, line);
                        // This check is made outside the lock, so racing callers may each start a
                        // thread. LooperHolder.loop lets only one of them loop.
                        if (LooperHolder.handler == null) {
                            Thread looperThread = new Thread(LooperHolder::loop);
                            looperThread.setName("Thread looper");
                            looperThread.start();
                        }
                        Object obj = LooperHolder.lock;
                        synchronized (obj) {
                            if (LooperHolder.handler == null) {
                                LooperHolder.pending.add(writeTask);
                            } else {
                                LooperHolder.handler.post(writeTask);
                            }
                        }
                    } else {
                        logFile.write(str, line);
                    }
                }
            }
            // Logcat output does not depend on confirmed, because any message at level 2 or above
            // reaches it.
            Log.println(level, str, "[" + this.tagPrefix + "] " + str2);
        }
    }
}
