/*
 * Draws an A–Z plus # index strip at the end edge of the view. While a finger tracks it, a bubble
 * near the left edge shows the label under the finger. onLayout derives the row height, padding
 * and text sizes from the measured height. onTouchEvent records the touch point and toggles
 * active. onDraw turns touchY into a label through getHint and gives haptic feedback each time
 * that label changes.
 */
package com.motorola.melrinia.widget;

import app.batteryusage.ui.HolderClickListener;

import app.accelerate.SmartLog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.melrinia.R;

public class SideBarView extends View {
    private static final String TAG = "SideBarView";
    /**
     * True while a touch is being tracked. onDraw draws the bubble only while this is set.
     */
    public boolean active = false;
    public final Paint textPaint; // view paint
    public final Paint hintPaint; // hint paint
    public int viewWidth; // view width
    public int viewHeight; // view height
    public int topPadding; // top padding
    /**
     * The label that last triggered haptic feedback, so moving within the same row does not
     * vibrate again.
     */
    public String lastHint; // lastHint
    public float itemHeight; // item height
    public float touchX; // touch x
    public float touchY; // touch y
    public final VectorDrawable bubbleDrawable;

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        int color = context.getResources().getColor(R.color.orientation_label_color);
        textPaint.setColor(color);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        hintPaint = new Paint();
        hintPaint.setColor(context.getColor(R.color.orientation_hint_text_color));
        bubbleDrawable = (VectorDrawable) context.getDrawable(R.drawable.ic_alphabet_bubble);
    }

    public static final String[] indexLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public final Rect textBounds = new Rect();

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < indexLabels.length; i++) {
            String label = indexLabels[i];
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // Centres each label in a square cell of side itemHeight at the end edge. Row i starts
            // at topPadding + i * itemHeight, and the text is centred vertically within that row.
            float x = viewWidth
                    - (textBounds.width() + itemHeight) / 2f - getPaddingEnd();
            float y = topPadding + i * itemHeight
                    + (textBounds.height() + itemHeight) / 2f;

            canvas.drawText(label, x, y, textPaint);
        }

        if (active) {
            String hint = getHint();
            if (hint != null) {
                Rect hintBounds = new Rect();
                hintPaint.getTextBounds(hint, 0, hint.length(), hintBounds);

                // Centres the bubble vertically on the touch point, treating a negative touchY as
                // 0.
                int bubbleTop = (int) (touchY < 0 ? 0 : touchY)
                        - bubbleDrawable.getIntrinsicHeight() / 2;
                bubbleDrawable.setBounds(0, 0, bubbleDrawable.getIntrinsicWidth(),
                        bubbleDrawable.getIntrinsicHeight());
                canvas.translate(0, bubbleTop);
                bubbleDrawable.draw(canvas);
                canvas.translate(0, -bubbleTop);

                int textX = bubbleDrawable.getIntrinsicWidth() / 3;
                // The baseline sits at the bubble centre plus the height of the last index label
                // measured in the loop above.
                int textY = bubbleDrawable.getIntrinsicHeight() / 2 + bubbleTop + textBounds.height();
                canvas.drawText(hint, textX, textY, hintPaint);

                if(!hint.equals(lastHint)) {
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    lastHint = hint;
                }
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            // Example: viewHeight 810 over 27 labels gives (int)30 * 2 = 60 for topPadding and
            // (810 - 120) / 27 ≈ 25.56 for itemHeight. Half of that is 12, which is raised to the
            // 20 px floor, so the hint text is 40 px.
            topPadding = (int) (viewHeight * 1.0f / indexLabels.length) * 2;
            itemHeight = (viewHeight - topPadding * 2) * 1.0f / indexLabels.length;
            int textHeight = (int) (itemHeight * 0.5f);
            textHeight = Math.max(textHeight, 20);
            textPaint.setTextSize(textHeight);
            hintPaint.setTextSize(textHeight * 2);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                SmartLog.i(TAG,"touch x:" + touchX + "  touchY:" + touchY);
                // Tracking ends when the touch leaves the view, enters the padded top or bottom
                // zone, or moves left of the bubble's width. Otherwise, a touch right of the
                // bubble width and inside the view starts tracking.
                if (active && (touchX < 0 || touchY < 0 || touchY > viewHeight || touchX > viewWidth
                        || touchY < topPadding || touchY > (viewHeight - topPadding)
                        || touchX < bubbleDrawable.getIntrinsicWidth())) {
                    active = false;
                    invalidate();
                } else if (touchX > bubbleDrawable.getIntrinsicWidth() && touchY > 0f && touchX < viewWidth) {
                    active = true;
                }

                // The event is consumed only while tracking, so touches outside the strip are not
                // claimed.
                if (active) {
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                touchY = event.getY();
                active = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                active = false;
                invalidate();
                return true;
        }

        return super.onTouchEvent(event);
    }

    private String getHint() {
        // With topPadding 60 and itemHeight 25.56, touchY 100 gives index 1 (B). touchY 50 gives
        // -0.39, which the int cast truncates to 0 (A).
        int hintIndex = (int)((touchY - topPadding) / itemHeight);
        if (hintIndex < 0 || hintIndex >= indexLabels.length) {
            return null;
        }

        return indexLabels[hintIndex];
    }

    public void setOnSelectListener(HolderClickListener onSelectListener) {
    }
}
