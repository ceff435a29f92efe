// Stands in for Firebase Remote Config's ConfigUpdate: the keys a realtime update changed.
package remote;

import java.util.Set;

public final class ConfigUpdate {
    public final Set<String> updatedKeys;

    public ConfigUpdate(Set<String> updatedKeys) {
        this.updatedKeys = updatedKeys;
    }
}
