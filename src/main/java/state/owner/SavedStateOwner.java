/*
 * Exposes a StateRegistry from components that keep saved state.
 */
package state.owner;

import androidx.lifecycle.v_2;

public interface SavedStateOwner extends v_2 {
    StateRegistry getSavedStateRegistry();
}
