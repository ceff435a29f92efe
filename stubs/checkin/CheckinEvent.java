// Stands in for the device check-in event service: each published event is appended as one JSON line to files/checkin_events.jsonl of the app and logged (tag CheckinEvent).
package checkin;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class CheckinEvent {
    public static final String FILE = "checkin_events.jsonl";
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
        try (Writer out = new FileWriter(new File(context.getFilesDir(), FILE), true)) {
            out.write(text + "\n");
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("check-in event not recorded: " + text, e);
        }
    }
}
