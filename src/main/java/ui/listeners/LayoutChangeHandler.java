/*
 * Provides one layout-change listener whose mode chooses what to do with the target object. Mode 1
 * treats the target as a SearchView and resizes and shifts its suggestion dropdown to match the
 * width of the view in its z field. Any mode other than 0 and 1 treats the target as a
 * PopupPositioner and records the changed view's screen x position and visible display frame into
 * it. The target's type must match the mode, because each branch casts it directly.
 */
package ui.listeners;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomappbar.BottomAppBar;

import popup.PopupPositioner;

import widget.SearchViewUtils;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;

    public LayoutChangeHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                ((BottomAppBar.Behavior) this.target).getClass();
                throw null;
            case 1:
                SearchView searchView = (SearchView) this.target;
                View dummyToolbar = searchView.z;
                // Skips the update while the reference view has no usable width yet, for example
                // before its first layout.
                if (dummyToolbar.getWidth() > 1) {
                    Resources res = searchView.getContext().getResources();
                    int searchPadding = searchView.t.getPaddingLeft();
                    Rect dropDownBackgroundPadding = new Rect();
                    boolean isRtl = SearchViewUtils.isLayoutRtl(searchView);
                    int extraPadding = 0;
                    // When the Q flag is set, two dimension resources are added together as extra
                    // padding, and both dropdown formulas below account for it.
                    if (searchView.Q) {
                        int extraLeftPaddingPx = res.getDimensionPixelSize(2131165225);
                        extraPadding = res.getDimensionPixelSize(2131165226) + extraLeftPaddingPx;
                    }
                    AutoCompleteTextView suggestionsAutoCompleteTextView = searchView.r;
                    suggestionsAutoCompleteTextView.getDropDownBackground().getPadding(dropDownBackgroundPadding);
                    // In RTL layouts the offset only cancels the background's left padding.
                    // Otherwise it aligns with the search field's padding. Example: search padding
                    // 16, background left padding 8 and extra padding 0 give an offset of 16 − 8 =
                    // 8.
                    suggestionsAutoCompleteTextView.setDropDownHorizontalOffset(isRtl ? -dropDownBackgroundPadding.left : searchPadding - (dropDownBackgroundPadding.left + extraPadding));
                    // Widens the dropdown by its background padding so the visible content matches
                    // the reference width. Example: width 300, background padding 8 on each side,
                    // extra padding 0 and search padding 16 give 300 + 8 + 8 + 0 − 16 = 300.
                    suggestionsAutoCompleteTextView.setDropDownWidth(dummyToolbar.getWidth() + dropDownBackgroundPadding.left + dropDownBackgroundPadding.right + extraPadding - searchPadding);
                    return;
                }
                return;
            default:
                PopupPositioner popupPositioner = (PopupPositioner) this.target;
                popupPositioner.getClass();
                int[] windowLocation = new int[2];
                // getLocationOnScreen fills [x, y], and only the x value is kept.
                view.getLocationOnScreen(windowLocation);
                popupPositioner.screenX = windowLocation[0];
                view.getWindowVisibleDisplayFrame(popupPositioner.displayFrame);
                return;
        }
    }
}
