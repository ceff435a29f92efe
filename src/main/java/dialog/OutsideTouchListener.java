/*
 * Passes touches that fall outside a dialog's content view on to the dialog itself. The content
 * bounds are rebuilt on every touch from the android.R.id.content view's layout position, shifted
 * by the left and top offsets taken from the Rect at construction.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;

    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    // Touches outside the content area are forwarded to the dialog, a release becoming ACTION_OUTSIDE.
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // For example, content at left 40 with an offset of 10 accepts x from 50 to 50 plus the
        // content width. The event coordinates are relative to the touched view.
        RectF areaRect = new RectF(
            view.findViewById(android.R.id.content).getLeft() + this.left, 
            view.findViewById(android.R.id.content).getTop() + this.top,
            view.findViewById(android.R.id.content).getWidth() + view.findViewById(android.R.id.content).getLeft() + this.left, 
            view.findViewById(android.R.id.content).getHeight() + view.findViewById(android.R.id.content).getTop() + this.top);
        if (areaRect.contains(motionEvent.getX(), motionEvent.getY())) {
            // Returning false leaves touches inside the content to normal view handling.
            return false;
        }
        // The copy lets the action change without touching the caller's event. It is recycled once
        // the dialog has handled it.
        MotionEvent obtain = MotionEvent.obtain(motionEvent);
        // Only a release is turned into ACTION_OUTSIDE. Down and move events are forwarded
        // unchanged.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            obtain.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        view.performClick();
        boolean handled = this.dialog.onTouchEvent(obtain);
        obtain.recycle();
        return handled;
    }
}
