// Stands in for Firebase Remote Config's ConfigContainer: one set of config values.
package config.source;

import org.json.JSONObject;

public final class ConfigData {
    public final JSONObject json;

    public ConfigData(JSONObject json) {
        this.json = json;
    }
}
