// Stands in for Firebase Remote Config's ConfigGetParameterHandler: reads a key from the activated values, then the defaults.
package config.source;

import android.util.Log;

import org.json.JSONException;

import java.util.regex.Pattern;

public final class ConfigStore {
    public static final Pattern truePattern = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern falsePattern = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    public final ConfigSource primarySource;
    public final ConfigSource secondarySource;

    public ConfigStore(ConfigSource primarySource, ConfigSource secondarySource) {
        this.primarySource = primarySource;
        this.secondarySource = secondarySource;
    }

    public static ConfigData getData(ConfigSource source) {
        return source.data;
    }

    public static String getStringValue(ConfigSource source, String key) {
        ConfigData data = getData(source);
        if (data == null) {
            return null;
        }
        try {
            return data.json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Firebase hands the config that answered a key to its personalization listeners; none are registered here. */
    public void putData(String key, ConfigData data) {
    }

    public static void logTypeError(String key, String type) {
        Log.w("FirebaseRemoteConfig", String.format("No value of type '%s' exists for parameter key '%s'.", type, key));
    }

    public String getString(String key) {
        String value = getStringValue(primarySource, key);
        if (value == null) {
            value = getStringValue(secondarySource, key);
        }
        return value == null ? "" : value;
    }
}
