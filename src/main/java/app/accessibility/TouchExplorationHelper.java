/*
 * Adapts a ViewModelInitializers host for accessibility services. It wraps the host's node info in
 * ListFilter objects and routes actions for virtual ids to focus handling or to the host. It also
 * returns the node that currently holds accessibility focus or keyboard focus. Accessibility focus
 * lives in the host's accessibilityFocusedId, where Integer.MIN_VALUE means no holder. Each change
 * of that field invalidates the host view and sends an event for the affected virtual id.
 */
package app.accessibility;

import viewcompat.LayoutCompat;
import viewcompat.ViewTagStore;

import nodeinfo.ListFilter;

import app.ui.DelegateHolder;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.WeakHashMap;

public final class TouchExplorationHelper extends DelegateHolder {
    public final ViewModelInitializers host;

    public TouchExplorationHelper(ViewModelInitializers viewModelInitializers) {
        super(2);
        this.host = viewModelInitializers;
    }

    @Override
    public final ListFilter getHeaderAt(int i) {
        // AccessibilityNodeInfo.obtain builds a new node from the host's node, so the wrapper does
        // not hold the host's own instance.
        return new ListFilter(AccessibilityNodeInfo.obtain(this.host.createNodeInfo(i).info));
    }

    @Override
    public final boolean performAction(int i, int i2, Bundle bundle) {
        ViewModelInitializers viewModelInitializers = this.host;
        View view = viewModelInitializers.hostView;
        // A virtual id of -1 addresses the host view itself.
        if (i != -1) {
            AccessibilityManager accessibilityManager;
            int i3;
            switch (i2) {
                case 1:
                    return viewModelInitializers.requestKeyboardFocus(i);
                case 2:
                    return viewModelInitializers.clearKeyboardFocus(i);
                case 64:
                    accessibilityManager = viewModelInitializers.accessibilityManager;
                    // Action 64 gives accessibility focus, and only when accessibility and touch
                    // exploration are both enabled.
                    if (!accessibilityManager.isEnabled() || !accessibilityManager.isTouchExplorationEnabled()) {
                        return false;
                    }
                    i3 = viewModelInitializers.accessibilityFocusedId;
                    // Re-focusing the current holder returns false and sends no event.
                    if (i3 == i) {
                        return false;
                    }
                    // The previous holder is cleared and its event 65536 is sent before the new id
                    // gets event 32768, so listeners see the old focus end first.
                    if (i3 != Integer.MIN_VALUE) {
                        viewModelInitializers.accessibilityFocusedId = Integer.MIN_VALUE;
                        viewModelInitializers.hostView.invalidate();
                        viewModelInitializers.sendEventForVirtualView(i3, 65536);
                    }
                    viewModelInitializers.accessibilityFocusedId = i;
                    view.invalidate();
                    viewModelInitializers.sendEventForVirtualView(i, 32768);
                    return true;
                case 128:
                    // Action 128 clears focus only when i holds it; otherwise nothing changes.
                    if (viewModelInitializers.accessibilityFocusedId != i) {
                        return false;
                    }
                    viewModelInitializers.accessibilityFocusedId = Integer.MIN_VALUE;
                    view.invalidate();
                    viewModelInitializers.sendEventForVirtualView(i, 65536);
                    return true;
                default:
                    // All other action codes on virtual ids go to the host.
                    return viewModelInitializers.performVirtualAction(i, i2, bundle);
            }
        }
        WeakHashMap weakHashMap = ViewTagStore.registry;
        // For id -1 the action runs on the real host view through LayoutCompat.
        return LayoutCompat.performAccessibilityAction(view, i2, bundle);
    }

    @Override
    public final ListFilter getFooterAt(int i) {
        // An argument of 2 selects the accessibility-focused id; any other value selects the
        // keyboard-focused id. An unset id (MIN_VALUE) yields null.
        int i2 = i == 2 ? this.host.accessibilityFocusedId : this.host.keyboardFocusedId;
        if (i2 == Integer.MIN_VALUE) {
            return null;
        }
        return getHeaderAt(i2);
    }
}
