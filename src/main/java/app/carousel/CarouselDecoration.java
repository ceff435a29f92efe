/*
 * Draws vertical debug lines over a carousel RecyclerView, one per entry in lines, at x 0. Each
 * line runs from the layout manager's E() value down to its o field minus B(). The stroke width is
 * read from a dimension resource on every draw, so the width and color set in the constructor only
 * hold until the first draw.
 */
package app.carousel;

import color.ColorMath;

import recycler.LayoutManagerBase;
import recycler.ScanState;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselDecoration extends ScanState {

    public final Paint paint;

    /**
     * Wrapped as unmodifiable at construction, so no entries can be added through this reference.
     */
    public final List lines;

    public CarouselDecoration() {
        paint = new Paint();
        lines = Collections.unmodifiableList(new ArrayList());
        paint.setStrokeWidth(5);
        paint.setColor(-65281);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        Paint paint = this.paint;
        paint.setStrokeWidth(recyclerView.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));
        // One vertical line is drawn per entry, from the top to the bottom edge of the layout manager
        for (DebugLine line : (List<DebugLine>) lines) {
            // The color is recomputed before each line, overwriting the one set in the
            // constructor.
            paint.setColor(ColorMath.interpolate(0.0f, -65281, -16776961));
            float top = ((CarouselLayoutManager) recyclerView.getLayoutManager()).E();
            LayoutManagerBase layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
            float f = layoutManager.o - layoutManager.B();
            canvas.drawLine(0.0f, top, 0.0f, f, paint);
        }
    }
}
