/*
 * Provides the drag-helper callback shared by bottom and side sheets. Mode 0 casts sheetBehavior
 * to BottomSheetBehavior, and most methods cast it to SideSheetBehavior for any other mode. A
 * bottom sheet moves only vertically and a side sheet only horizontally: each clamp method returns
 * the child's current position on the other axis to lock it. On release, onViewFling picks a
 * target state number and passes it to the behavior's settle method (D or u).
 * onViewPositionChanged forwards the new offset to the behavior or to the side sheet's callbacks.
 */
package ui.sheet;

import accelerate.MelriNiaUtils;

import android.view.View;
import android.view.ViewGroup;

import app.melrinia.util.MelriNiaHelper;

import app.ui.DelegateHolder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.sidesheet.SideSheetCallback;

import coordinator.SheetBehaviorBase;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

public final class SheetDragCallback extends MelriNiaHelper {
    public final int mode;
    public final SheetBehaviorBase sheetBehavior;

    public SheetDragCallback(SheetBehaviorBase sheetBehavior, int mode) {
        this.mode = mode;
        this.sheetBehavior = sheetBehavior;
    }

    /**
     * Mode 0 returns T when I_3 is set and G otherwise. clampViewPositionVertical uses this value
     * as the second bound for the bottom sheet.
     */
    @Override
    public int getDragDirection() {
        if (this.mode != 0) {
            return super.getDragDirection();
        }
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheetBehavior;
        if (bottomSheetBehavior.I_3) {
            return bottomSheetBehavior.T;
        }
        return bottomSheetBehavior.G;
    }

    /**
     * Mode 1 returns the side sheet's m, the same value used as a bound in horizontal clamping and
     * in the slide-offset math.
     */
    @Override
    public int getDragRange(View child) {
        if (this.mode != 1) {
            return super.getDragRange(child);
        }
        return ((SideSheetBehavior) this.sheetBehavior).m;
    }

    /**
     * A bottom sheet refuses capture while its state is 1 or a0 is set. In state 3, a touch whose
     * pointer matches Y is refused while the scrolling child in V can still scroll up
     * (canScrollVertically(-1)). Otherwise only the view held in U is captured. A side sheet
     * refuses while its state is 1 and otherwise captures only the view held in o.
     */
    @Override
    public final boolean canCaptureView(View child, int pointerId) {
        switch (this.mode) {
            case 0: {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheetBehavior;
                int state = bottomSheetBehavior.L;
                boolean flag = false;
                if (state != 1 && !bottomSheetBehavior.a0) {
                    if (state == 3 && bottomSheetBehavior.Y == pointerId) {
                        Reference scrollingReference = bottomSheetBehavior.V;
                        View scrollingChild;
                        if (scrollingReference != null) {
                            scrollingChild = (View) scrollingReference.get();
                        } else {
                            scrollingChild = null;
                        }
                        if (scrollingChild != null && scrollingChild.canScrollVertically(-1)) {
                            return flag;
                        }
                    }
                    System.currentTimeMillis();
                    // Capture also fails when the reference is null or its view has been
                    // collected.
                    Reference viewReference = bottomSheetBehavior.U;
                    if (viewReference != null && viewReference.get() == child) {
                        flag = true;
                    }
                }
                return flag;
            }
            default: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheetBehavior;
                int state = sideSheetBehavior.h;
                boolean flag = false;
                if (state != 1) {
                    Reference viewReference = sideSheetBehavior.o;
                    if (viewReference != null && viewReference.get() == child) {
                        flag = true;
                    }
                }
                return flag;
            }
        }
    }

    /**
     * For a side sheet, left is clamped by MelriNiaUtils.clampInt with the available width and m.
     * A bottom sheet keeps its current left, which blocks horizontal movement.
     */
    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        if (this.mode != 0) {
            SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheetBehavior;
            int fatherAvailableWidth = sideSheetBehavior.a.getAvailableWidth();
            int maxSheetWidth = sideSheetBehavior.m;
            return MelriNiaUtils.clampInt(left, fatherAvailableWidth, maxSheetWidth);
        }
        return child.getLeft();
    }

    /**
     * A side sheet keeps its current top, which blocks vertical movement. A bottom sheet clamps
     * top between x() and getDragDirection().
     */
    @Override
    public final int clampViewPositionVertical(View child, int top) {
        if (this.mode != 0) {
            return child.getTop();
        }
        return MelriNiaUtils.clampInt(top, ((BottomSheetBehavior) this.sheetBehavior).x(), getDragDirection());
    }

    /**
     * When the helper reports state 1, a sheet whose K flag (bottom) or g flag (side) is set is
     * moved to state 1 through B or s.
     */
    @Override
    public final void onStateChanged(int newState) {
        if (this.mode == 0) {
            if (newState == 1) {
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheetBehavior;
                if (bottomSheetBehavior.K) {
                    bottomSheetBehavior.B(1);
                }
            }
        } else if (newState == 1) {
            SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheetBehavior;
            if (sideSheetBehavior.g) {
                sideSheetBehavior.s(1);
            }
        }
    }

    /**
     * Picks a target state for the released sheet and hands it to the behavior's settle call with
     * the third argument true. Negative velocities point up for yvel and left for xvel.
     */
    @Override
    public final void onViewFling(View releasedChild, float xvel, float yvel) {
        if (this.mode == 0) {
            // A bottom sheet starts from 6 and keeps it when no branch below picks another state.
            int i = 6;
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.sheetBehavior;
            // When moving up: 3 if b is set, otherwise 3 only when the top is at or above E. A top
            // below E keeps 6.
            if (yvel < 0.0f) {
                if (!bottomSheetBehavior.b) {
                    int top = releasedChild.getTop();
                    System.currentTimeMillis();
                    if (top <= bottomSheetBehavior.E) {
                        i = 3;
                    }
                } else {
                    i = 3;
                }
            } else if (bottomSheetBehavior.I_3 && bottomSheetBehavior.C(releasedChild, yvel)) {
                // This branch runs only when I_3 is set and C accepts the velocity. A mainly
                // vertical downward fling faster than d gives 5. A top in the upper half between
                // x() and T gives 3 when b is set or when it is closer to x() than to E, and
                // otherwise keeps 6. A top in the lower half gives 5.
                if (Math.abs(xvel) < Math.abs(yvel) && yvel > bottomSheetBehavior.d) {
                    i = 5;
                } else if (releasedChild.getTop() <= (bottomSheetBehavior.x() + bottomSheetBehavior.T) / 2) {
                    if (bottomSheetBehavior.b || Math.abs(releasedChild.getTop() - bottomSheetBehavior.x()) < Math.abs(releasedChild.getTop() - bottomSheetBehavior.E)) {
                        i = 3;
                    }
                } else {
                    i = 5;
                }
            } else if (yvel != 0.0f && !(Math.abs(xvel) > Math.abs(yvel))) {
                // For a mainly vertical downward fling, 4 is chosen when b is set or when the top
                // is at least as close to G as to E. Otherwise 6 is kept.
                int offset;
                if (bottomSheetBehavior.b || Math.abs((offset = releasedChild.getTop()) - bottomSheetBehavior.E) >= Math.abs(offset - bottomSheetBehavior.G)) {
                    i = 4;
                }
            } else {
                // With no vertical velocity, or a mainly horizontal one, the nearest resting
                // offset decides. Example with b unset, E 500 and G 1200: top 900 is 400 from E
                // and 300 from G, so it gives 4, while top 700 is 200 from E and 500 from G, so it
                // keeps 6.
                int offset = releasedChild.getTop();
                if (bottomSheetBehavior.b) {
                    if (Math.abs(offset - bottomSheetBehavior.D) < Math.abs(offset - bottomSheetBehavior.G)) {
                        i = 3;
                    } else {
                        i = 4;
                    }
                } else {
                    // Above E, the top offset itself is compared with the distance to G, and 3 is
                    // chosen when the top is smaller.
                    int halfExpandedOffset = bottomSheetBehavior.E;
                    if (offset < halfExpandedOffset) {
                        if (offset < Math.abs(offset - bottomSheetBehavior.G)) {
                            i = 3;
                        }
                    } else if (Math.abs(offset - halfExpandedOffset) >= Math.abs(offset - bottomSheetBehavior.G)) {
                        i = 4;
                    }
                }
            }
            bottomSheetBehavior.getClass();
            bottomSheetBehavior.D(releasedChild, i, true);
            return;
        }
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheetBehavior;
        DelegateHolder delegateHolder = sideSheetBehavior.a;
        delegateHolder.getClass();
        // A side sheet starts from 3 and keeps it for any leftward velocity.
        int i = 3;
        if (!(xvel < 0.0f)) {
            float right = releasedChild.getRight();
            SideSheetBehavior targetBehavior = (SideSheetBehavior) delegateHolder.target;
            // When k × xvel + right has an absolute value above 0.5, the result is 5 if the fling
            // is mainly horizontal with yvel above 500, or if left is past half of m minus the
            // available width. Otherwise it stays 3.
            if (Math.abs(targetBehavior.k * xvel + right) > 0.5f) {
                if ((Math.abs(xvel) > Math.abs(yvel) && yvel > 500) || releasedChild.getLeft() > (targetBehavior.m - delegateHolder.getAvailableWidth()) / 2) {
                    i = 5;
                }
            } else if (xvel == 0.0f || !(Math.abs(xvel) > Math.abs(yvel))) {
                // With no horizontal velocity, or a mainly vertical one, 5 is chosen when left is
                // at least as close to m as to the available width. A remaining, mainly horizontal
                // fling also gives 5.
                int left = releasedChild.getLeft();
                if (Math.abs(left - delegateHolder.getAvailableWidth()) >= Math.abs(left - targetBehavior.m)) {
                    i = 5;
                }
            } else {
                i = 5;
            }
        }
        sideSheetBehavior.u(releasedChild, i, true);
    }

    /**
     * A bottom sheet passes the new top to u. A side sheet updates its coplanar view's margin and
     * reports a slide offset to each registered callback, and neither happens when the coplanar
     * reference or the callback set is empty.
     */
    @Override
    public final void onViewPositionChanged(View changedView, int left, int top) {
        if (this.mode != 0) {
            SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.sheetBehavior;
            Reference reference = sideSheetBehavior.p;
            View coplanarView;
            if (reference != null) {
                coplanarView = (View) reference.get();
            } else {
                coplanarView = null;
            }
            if (coplanarView != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) coplanarView.getLayoutParams();
                if (marginLayoutParams != null) {
                    DelegateHolder delegateHolder = sideSheetBehavior.a;
                    int changedLeft = changedView.getLeft();
                    changedView.getRight();
                    int sheetWidth = ((SideSheetBehavior) delegateHolder.target).m;
                    // The right margin becomes m − left only while left is at most m. The params
                    // are reapplied in both cases.
                    if (changedLeft <= sheetWidth) {
                        marginLayoutParams.rightMargin = sheetWidth - changedLeft;
                    }
                    coplanarView.setLayoutParams(marginLayoutParams);
                }
            }
            Set set = sideSheetBehavior.t;
            if (!set.isEmpty()) {
                DelegateHolder callbackHolder = sideSheetBehavior.a;
                int sheetWidth = ((SideSheetBehavior) callbackHolder.target).m;
                // The offset is (m − left) / (m − available width), so left = m gives 0. Example
                // with m 1080 and available width 780: left 930 gives 150 / 300 = 0.5, and left
                // 780 gives 1.
                float slideOffset = (sheetWidth - left) / (float) (sheetWidth - callbackHolder.getAvailableWidth());
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    ((SideSheetCallback) iterator.next()).onSlide(changedView, slideOffset);
                }
            }
            return;
        }
        ((BottomSheetBehavior) this.sheetBehavior).u(top);
    }
}
