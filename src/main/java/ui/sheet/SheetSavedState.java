/*
 * Saves five bottom-sheet values in a Parcel and restores them. The values come from the
 * behavior's L, e, b, I_3 and J_3. writeToParcel appends them as five ints after the superclass
 * data, and the Parcel constructor reads them back in the same order. Booleans are stored as 1 or
 * 0, so the read order must match the write order for any value to be restored correctly.
 */
package ui.sheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import app.parcel.ParcelableState;
import app.parcel.StateCreator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetSavedState extends ParcelableState {
    public static final Parcelable.Creator<SheetSavedState> CREATOR = new StateCreator(2);
    public final int state;
    public final int peekHeight;
    public final boolean hideable;
    public final boolean fitToContents;
    public final boolean skipCollapsed;

    /**
     * The superclass reads its part first, so the five ints must follow in exactly the order
     * writeToParcel uses.
     */
    public SheetSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        this.state = in.readInt();
        this.peekHeight = in.readInt();
        // Only the value 1 restores true; any other int reads as false.
        this.hideable = in.readInt() == 1;
        this.fitToContents = in.readInt() == 1;
        this.skipCollapsed = in.readInt() == 1;
    }

    public SheetSavedState(AbsSavedState superState, BottomSheetBehavior<?> behavior) {
        super(superState);
        this.state = behavior.L;
        this.peekHeight = behavior.e;
        this.hideable = behavior.b;
        this.fitToContents = behavior.I_3;
        this.skipCollapsed = behavior.J_3;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The superclass writes first so the layout matches the order the Parcel constructor
        // reads.
        super.writeToParcel(out, flags);
        out.writeInt(this.state);
        out.writeInt(this.peekHeight);
        out.writeInt(this.hideable ? 1 : 0);
        out.writeInt(this.fitToContents ? 1 : 0);
        out.writeInt(this.skipCollapsed ? 1 : 0);
    }
}
