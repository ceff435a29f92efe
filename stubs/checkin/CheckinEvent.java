// Stands in for the device check-in event service: each published event goes to DropBoxManager under tag "melrinia_checkin" (read: adb shell dumpsys dropbox --print melrinia_checkin) and to logcat.
package checkin;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.os.DropBoxManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckinEvent {
    public static final String TAG = "melrinia_checkin";
    public static boolean supported = true;

    private JSONObject event;
    private JSONObject attributes;

    public boolean start(String name, String version, long timestamp) {
        if (name == null || name.isEmpty()) {
            Log.e("CheckinEvent", "event without a name, version " + version);
            return false;
        }
        try {
            attributes = new JSONObject();
            event = new JSONObject().put("name", name).put("version", version).put("timestamp", timestamp)
                    .put("attributes", attributes);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return true;
    }

    public void put(String key, String value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("check-in attribute " + key, e);
        }
    }

    public void publish(ContentResolver contentResolver) {
        String text = event.toString();
        Log.i("CheckinEvent", text);
        Context context = ActivityThread.currentApplication();
        DropBoxManager dropBox = context == null ? null : context.getSystemService(DropBoxManager.class);
        if (dropBox == null || !dropBox.isTagEnabled(TAG)) {
            throw new IllegalStateException("check-in event not recorded (no DropBoxManager or tag disabled): " + text);
        }
        dropBox.addText(TAG, text);
    }
}
