// Stands in for Firebase Remote Config's ConfigRealtimeHandler: the update listeners and the connection that feeds them.
package realtime;

import java.util.LinkedHashSet;

import fetch.RealtimeConnection;
import remote.ConfigUpdateListener;

public final class RealtimeHandler {
    public final LinkedHashSet<ConfigUpdateListener> listeners = new LinkedHashSet<>();
    public final RealtimeConnection connection;

    public RealtimeHandler(RealtimeConnection connection) {
        this.connection = connection;
    }
}
