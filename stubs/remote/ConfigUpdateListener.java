// Stands in for Firebase Remote Config's ConfigUpdateListener.
package remote;

public interface ConfigUpdateListener {
    void onConfigUpdated(ConfigUpdate configUpdate);

    void onConfigUpdateError(FetchException fetchException);
}
