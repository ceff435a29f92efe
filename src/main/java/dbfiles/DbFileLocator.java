package dbfiles;

import android.content.Context;
import android.util.Log;

import app.accelerate.util.BatteryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of the bundled battery_sys.db asset and of its copy, so CommonProvider can check a
 * copy against its source. An unreadable file gives "".
 */
public final class DbFileLocator {
    private static final String TAG = "DbFileLocator";

    public static String getSource(Context context) {
        return sourceDbMd5(context);
    }

    public static String sourceDbMd5(Context context) {
        try (InputStream in = context.getAssets().open("battery_sys.db")) {
            return BatteryUtils.getMd5(in.readAllBytes());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.w(TAG, "sourceDbMd5 failed: " + e.getMessage());
            return "";
        }
    }

    public static String fileMd5(String path) {
        try {
            return BatteryUtils.getMd5(Files.readAllBytes(Paths.get(path)));
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.w(TAG, "fileMd5 failed: " + e.getMessage());
            return "";
        }
    }
}
