// Stands in for Firebase Remote Config's ConfigCacheClient: the config values of one kind (activated or defaults).
package config.source;

public final class ConfigSource {
    public volatile ConfigData data;
}
