// Stands in for Firebase Remote Config's FirebaseRemoteConfigSettings (and its Builder).
package remote;

public final class ConfigSettings {
    public long minimumFetchInterval;

    public ConfigSettings() {
    }

    public ConfigSettings(ConfigSettings builder) {
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public ConfigSettings setMinimumFetchInterval(long seconds) {
        this.minimumFetchInterval = seconds;
        return this;
    }
}
