/*
 * Mutable holder for one request about a component: its state, request id, sequence number,
 * pending flag, target ComponentName and a completion callback. The callback is a raw BiConsumer,
 * so its argument types are not checked at compile time.
 */
package z2;

import android.content.ComponentName;

import java.util.function.BiConsumer;

public final class ComponentRequest {
    public BiConsumer callback;
    public ComponentName component;
    public boolean pending;
    public int requestId;
    public int sequence;
    public int state;

    public ComponentRequest() {
    }

    public ComponentRequest(int state, int requestId, int sequence, boolean pending, ComponentName component, BiConsumer callback) {
        this.state = state;
        this.requestId = requestId;
        this.sequence = sequence;
        this.pending = pending;
        this.component = component;
        this.callback = callback;
    }
}
