// Stands in for Firebase Remote Config (FirebaseRemoteConfig): values come from the local JSON file that the global setting "melrinia_remote_config_file" names.
package remote;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import config.source.ConfigData;
import config.source.ConfigSource;
import config.source.ConfigStore;
import fetch.RealtimeConnection;
import realtime.RealtimeHandler;

public final class ConfigEntry {
    /** Global setting holding the path of the JSON file ({"key": value, ...}) to fetch. */
    public static final String SETTING = "melrinia_remote_config_file";
    private static ConfigEntry instance;

    private final Context context;
    private Map<String, String> fetched;
    private final Map<String, String> activated = new HashMap<>();
    /** Activated values first, then defaults (the app sets none). */
    public final ConfigStore store = new ConfigStore(new ConfigSource(), new ConfigSource());
    /** Update listeners; its connection fetches again when the setting changes. */
    public final RealtimeHandler realtimeHandler;
    private long minimumFetchInterval;
    private long lastFetch;

    private ConfigEntry(Context context) {
        this.context = context;
        this.realtimeHandler = new RealtimeHandler(new RealtimeConnection(context, SETTING, this::onSettingChanged));
    }

    public static synchronized ConfigEntry getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ConfigEntry(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(ConfigSettings settings) {
        synchronized (this) {
            minimumFetchInterval = settings.minimumFetchInterval;
        }
        return Tasks.forResult(null);
    }

    /** Fetches (unless the last fetch is younger than the minimum interval), then activates. */
    public Task<Boolean> fetchAndActivate() {
        try {
            synchronized (this) {
                if (fetched == null || System.currentTimeMillis() - lastFetch >= minimumFetchInterval * 1000) {
                    fetch();
                }
            }
        } catch (FetchException e) {
            return Tasks.forException(e);
        }
        return activate();
    }

    /** Makes the fetched values the ones the getters return; true when that changed them. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(activated)) {
            return Tasks.forResult(false);
        }
        activated.clear();
        activated.putAll(fetched);
        store.primarySource.data = new ConfigData(new JSONObject(activated));
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return store.getString(key);
    }

    /**
     * When the setting changes (see realtimeHandler) the file is fetched again; listeners get the
     * keys whose fetched value differs from the active one (then activate() applies them), or the
     * error.
     */
    private void onSettingChanged() {
        Set<String> keys = new TreeSet<>();
        ConfigUpdateListener[] targets;
        FetchException error = null;
        synchronized (realtimeHandler) {
            targets = realtimeHandler.listeners.toArray(new ConfigUpdateListener[0]);
        }
        synchronized (this) {
            try {
                fetch();
                keys.addAll(fetched.keySet());
                keys.addAll(activated.keySet());
                keys.removeIf(k -> Objects.equals(fetched.get(k), activated.get(k)));
            } catch (FetchException e) {
                error = e;
            }
        }
        for (ConfigUpdateListener listener : targets) {
            if (error != null) {
                listener.onConfigUpdateError(error);
            } else if (!keys.isEmpty()) {
                listener.onConfigUpdated(new ConfigUpdate(keys));
            }
        }
    }

    private void fetch() throws FetchException {
        ContentResolver resolver = context.getContentResolver();
        String path = Settings.Global.getString(resolver, SETTING);
        if (path == null || path.isEmpty()) {
            throw new FetchException(3, "no config file: global setting " + SETTING + " is not set");
        }
        Map<String, String> values = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                values.put(key, String.valueOf(json.get(key)));
            }
        } catch (Exception e) {
            throw new FetchException(2, "cannot read config file " + path + ": " + e);
        }
        fetched = values;
        lastFetch = System.currentTimeMillis();
    }
}
