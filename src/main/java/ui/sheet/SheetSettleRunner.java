/*
 * Merges settle requests for a bottom sheet (mode 0) or a side sheet (mode 1) into one post.
 * scheduleSettle records the latest requested state and posts settleRunnable on the sheet view's
 * next animation frame, but only when no post is already marked. Later calls just overwrite
 * settleState. A request is ignored when the sheet's view reference is null or its view has been
 * collected. Each constructor fixes the mode and builds the runnable with this runner.
 */
package ui.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import compat.LayoutCompat;
import compat.ViewTagStore;

import coordinator.SheetBehaviorBase;

import helpers.ViewTaskRunner;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import app.task.TaskRunner;

public final class SheetSettleRunner {
    public final int mode;
    public final Runnable settleRunnable;
    public final SheetBehaviorBase sideSheetBehavior;

    /**
     * Set to true after posting; nothing in this class sets it back to false.
     */
    public boolean posted;
    /**
     * A later call made while posted is true replaces the earlier value instead of posting again.
     */
    public int settleState;

    /**
     * The view reference is checked before settleState changes, so a missing view leaves the
     * previous state in place.
     */
    public final void scheduleSettle(int state) {
        switch (this.mode) {
            case 0: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sideSheetBehavior;
                Reference reference = bottomSheetBehavior.U;
                if (reference != null && reference.get() != null) {
                    settleState = state;
                    if (!posted) {
                        View view = (View) bottomSheetBehavior.U.get();
                        WeakHashMap tags = ViewTagStore.tags;
                        LayoutCompat.postOnAnimation(view, settleRunnable);
                        posted = true;
                    }
                }
                return;
            }
            default: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sideSheetBehavior;
                Reference reference = sideSheetBehavior.o;
                if (reference != null && reference.get() != null) {
                    settleState = state;
                    if (!posted) {
                        View view = (View) sideSheetBehavior.o.get();
                        WeakHashMap tags = ViewTagStore.tags;
                        LayoutCompat.postOnAnimation(view, settleRunnable);
                        posted = true;
                    }
                }
                return;
            }
        }
    }

    public SheetSettleRunner(BottomSheetBehavior<?> bottomSheetBehavior) {
        this.mode = 0;
        this.sideSheetBehavior = bottomSheetBehavior;
        this.settleRunnable = new ViewTaskRunner(7, this);
    }

    public SheetSettleRunner(SideSheetBehavior<?> sideSheetBehavior) {
        this.mode = 1;
        this.sideSheetBehavior = sideSheetBehavior;
        this.settleRunnable = new TaskRunner(12, this);
    }
}
