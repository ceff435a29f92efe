/*
 * Restores saved view and widget states from a Parcel, with one creator class serving many state
 * types. The kind passed to the constructor picks the type, and all three methods switch on it the
 * same way, so a kind's cases in createFromParcel and newArray must stay paired. The two
 * createFromParcel variants behave alike, except that the two-argument form passes its ClassLoader
 * down to nested reads and the one-argument form passes null. Any kind outside 0 to 11 falls
 * through to MenuSavedState.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.q_2;

import content.ContentSavedState;

import list.ListSavedState;

import menu.MenuSavedState;

import scroll.ScrollSavedState;

import tabs.TabSavedState;

import ui.sheet.SheetSavedState;

import widget.ItemSavedState;
import widget.WidgetSavedState;

public final class StateCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Fixed at construction, it selects the state type for every call on this creator.
     */
    public final int kind;

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                // Kind 0 carries no real superState, so the parcel must hold a null parcelable
                // here; anything else makes restoring fail with IllegalStateException.
                Parcelable mState = parcel.readParcelable(null);
                if (mState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                // The shared EMPTY_STATE is returned instead of a new object, so every restore of
                // kind 0 yields the same instance.
                return BackgroundAdapter.EMPTY_STATE;
            case 1:
                return new ListSavedState(parcel, null);
            case 2:
                return new SheetSavedState(parcel, null);
            case 3:
                return new q_2(parcel, null);
            case 4:
                return new layout.LayoutSavedState(parcel, null);
            case 5:
                return new WidgetSavedState(parcel, null);
            case 6:
                return new ItemSavedState(parcel, null);
            case 7:
                return new ContentSavedState(parcel, null);
            case 8:
                return new text.TextSavedState(parcel, null);
            case 9:
                ScrollSavedState savedState = new ScrollSavedState(parcel, null);
                // These three reads follow whatever the ScrollSavedState constructor consumes.
                // They must match the order the state was written in: position, then offset, then
                // the nested parcelable.
                savedState.position = parcel.readInt();
                savedState.offset = parcel.readInt();
                savedState.nestedState = parcel.readParcelable(null);
                return savedState;
            case 10:
                return new panel.PanelSavedState(parcel, null);
            case 11:
                return new TabSavedState(parcel, null);
            default:
                return new MenuSavedState(parcel, null);
        }
    }

    /**
     * Returns an empty typed array of the requested length for the same kind; kind 0 uses
     * BackgroundAdapter as its element type.
     */
    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new BackgroundAdapter[size];
            case 1:
                return new ListSavedState[size];
            case 2:
                return new SheetSavedState[size];
            case 3:
                return new q_2[size];
            case 4:
                return new layout.LayoutSavedState[size];
            case 5:
                return new WidgetSavedState[size];
            case 6:
                return new ItemSavedState[size];
            case 7:
                return new ContentSavedState[size];
            case 8:
                return new text.TextSavedState[size];
            case 9:
                return new ScrollSavedState[size];
            case 10:
                return new panel.PanelSavedState[size];
            case 11:
                return new TabSavedState[size];
            default:
                return new MenuSavedState[size];
        }
    }

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader loader) {
        switch (kind) {
            case 0:
                Parcelable mState = parcel.readParcelable(loader);
                if (mState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return BackgroundAdapter.EMPTY_STATE;
            case 1:
                return new ListSavedState(parcel, loader);
            case 2:
                return new SheetSavedState(parcel, loader);
            case 3:
                return new q_2(parcel, loader);
            case 4:
                return new layout.LayoutSavedState(parcel, loader);
            case 5:
                return new WidgetSavedState(parcel, loader);
            case 6:
                return new ItemSavedState(parcel, loader);
            case 7:
                return new ContentSavedState(parcel, loader);
            case 8:
                return new text.TextSavedState(parcel, loader);
            case 9:
                ScrollSavedState savedState = new ScrollSavedState(parcel, loader);
                savedState.position = parcel.readInt();
                savedState.offset = parcel.readInt();
                // Unlike the one-argument path, the nested state here is read with the caller's
                // loader, so classes that the default loader cannot find can still be created.
                savedState.nestedState = parcel.readParcelable(loader);
                return savedState;
            case 10:
                return new panel.PanelSavedState(parcel, loader);
            case 11:
                return new TabSavedState(parcel, loader);
            default:
                return new MenuSavedState(parcel, loader);
        }
    }

    public StateCreator(int kind) {
        this.kind = kind;
    }
}
