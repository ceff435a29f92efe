/*
 * Appends timestamped entries to a log file in the app's data directory and bounds the file's size
 * on each write. Writes on one instance are serialized, so the read, trim and rewrite cycle is
 * never interleaved.
 */
package app.accelerate;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LogFile {
    /**
     * This is the log directory under the app data directory, created on demand by write.
     */
    public final String dirPath;
    /**
     * It is set to true in the constructor and is final.
     */
    public final boolean enabled;
    public final String filePath;
    /**
     * True on every build type other than "user".
     */
    public final boolean isDebuggable;
    /**
     * The process id, captured once and written into each entry.
     */
    public final int pid;

    public LogFile(Context context, String file) {
        this.pid = android.os.Process.myPid();
        this.isDebuggable = !"user".equals(Build.TYPE);
        this.enabled = true;
        this.dirPath = Paths.get(context.getDataDir().getAbsolutePath(), "log").toFile().getAbsolutePath();
        this.filePath = this.dirPath + "/" + file;
    }

    public final synchronized void write(String str, String msg) {
        FileWriter fileWriter = null;
        FileReader fileReader = null;
        try {
            // Nothing is written unless external storage reports "mounted", even though the file
            // is in the data directory. A failure to create the directory or the file also drops
            // the entry silently.
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                return;
            }
            File file = new File(this.dirPath);
            if (!file.exists() && !file.mkdirs()) {
                return;
            }
            File file2 = new File(this.filePath);
            if (!file2.exists() && !file2.createNewFile()) {
                return;
            }
            StringBuilder log = new StringBuilder();
            // Each entry is the timestamp, the first argument, two spaces and the pid. Then comes
            // a newline if the message spans several lines, or two spaces if not, followed by the
            // message and a newline.
            log.append(new SimpleDateFormat("MM-dd HH:mm:ss SSS  ").format(new Date()));
            log.append(str);
            log.append("  ");
            log.append(this.pid);
            if (msg.indexOf("\n") >= 0) {
                log.append("\n");
            } else {
                log.append("  ");
            }
            log.append(msg).append("\n");
            String message = log.toString();
            // Over 10485760 bytes (10 MB) the file is replaced by the new entry alone. Over
            // 2097152 bytes (2 MB) it is cut to its last 1 MB of text before appending. Otherwise
            // the entry is simply appended.
            long len = file2.length();
            if (len > 10485760) {
                fileWriter = new FileWriter(this.filePath, false);
            } else if (len > 2097152) {
                // Keep only the last 1 MB, starting at the next full entry
                fileReader = new FileReader(file2);
                int maxLength = 0;
                char[] buffer = new char[(int) len];
                int count;
                // Reading stops when the buffer is full or when read returns 0 or -1 at end of
                // file.
                while (maxLength < buffer.length
                        && (count = fileReader.read(buffer, maxLength, buffer.length - maxLength)) > 0) {
                    maxLength += count;
                }
                fileReader.close();
                fileReader = null;
                fileWriter = new FileWriter(this.filePath, false);
                // This keeps the last 1048576 chars. Example: if 2,500,000 chars were read, the
                // text kept starts at index 1,451,424.
                String substring = String.valueOf(buffer, 0, maxLength).substring(Math.max(0, maxLength - 1048576));
                // Drops the text up to the first newline followed by an entry timestamp, and that
                // newline. If none is found or it starts at position 0, the tail is kept as is.
                Matcher matcher = Pattern.compile("\n\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \\d{3}  ").matcher(substring);
                if (matcher.find() && matcher.start() > 0) {
                    substring = substring.substring(matcher.start() + 1);
                }
                fileWriter.append(substring);
            } else {
                fileWriter = new FileWriter(this.filePath, true);
            }
            // The new entry always goes after whatever the size branch kept.
            fileWriter.append(message);
            fileWriter.flush();
        } catch (Exception e) {
            // write failures are ignored; streams are closed below
        } finally {
            // Both streams are closed here on every path, including after an exception. A close
            // failure only prints its stack trace.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
