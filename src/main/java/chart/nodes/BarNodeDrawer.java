/*
 * Draws one bar per chart node as a rounded rectangle whose top falls as the node's level drops,
 * plus a translucent full-height band behind highlighted nodes. init must run before draw because
 * every paint and size is set there, and TaskConsumer.onDraw makes that call once per node type.
 * Bars sit on the even slots of a grid of 2*count-1 slots, so bars and gaps alternate.
 */
package chart.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.accelerate.util.BatteryUtils;
import com.motorola.melrinia.R;
import com.motorola.melrinia.widget.chart.ChartView;

public final class BarNodeDrawer extends NodeDrawer {

    public Paint fillPaint;
    public Paint highlightPaint;
    public Paint borderPaint;
    public Paint shadowPaint;

    public int topOffset;

    public int radius;

    @Override
    public void init(Context context) {
        fillPaint = new Paint();
        fillPaint.setColor(context.getColor(R.color.chart_node_bar));

        highlightPaint = new Paint();
        highlightPaint.setColor(context.getColor(R.color.chart_node_bar_highlight));

        borderPaint = new Paint();
        borderPaint.setColor(context.getColor(R.color.chart_node_border));

        shadowPaint = new Paint();
        shadowPaint.setColor(context.getColor(R.color.chart_node_bar_highlight));
        shadowPaint.setAlpha(30);

        // Equals the scaled 40 that GridNodeDrawer kind 1 uses as iconOffset, so the bar area
        // starts on the grid's top horizontal line.
        topOffset = BatteryUtils.scaleToScreen(context, 40);

        radius = BatteryUtils.scaleToScreen(context, 90);
    }

    @Override
    public void draw(ChartNode node, ChartView view, Canvas canvas) {
        RectF bgRect = new RectF();
        // Both operands are int, so the division truncates before it becomes float: width 1000 and
        // count 24 give 1000/47 = 21. The divisor 2*count-1 is odd, so it is never zero.
        float gridWidth = (view.getWidth() / ((node.count * 2) - 1));
        // With height 500 the bar area is 310 px tall. Level 40 of maxLevel 100 puts the top
        // 60*310/100 = 186 below topOffset, while the bottom is always topOffset + 310. maxLevel
        // is expected to be above zero.
        float maxNodeHeight = view.getHeight() * 0.62f;

        // Node 3 starts at slot 6, so left is 21*6 = 126. Its right edge is 126 +
        // 21*1.1666666666666667 = 150.5, a little wider than one slot.
        float nodeLeft = gridWidth * (node.index * 2f);
        float nodeRight = (float) (nodeLeft + gridWidth * 1.1666666666666667);

        // draw show bar
        bgRect.top = topOffset + ((node.maxLevel - node.level) * maxNodeHeight / node.maxLevel);
        bgRect.left = nodeLeft;
        bgRect.right = nodeRight;
        bgRect.bottom = topOffset + maxNodeHeight;
        // A node without data gets fillPaint. A level of 20 or below while not charging gets
        // borderPaint. Every other data node gets highlightPaint.
        if (node.hasData) {
            if (node.level <= 20 && !node.charging) {
                canvas.drawRoundRect(bgRect, radius, radius, borderPaint);
            } else {
                canvas.drawRoundRect(bgRect, radius, radius, highlightPaint);
            }
        } else {
            canvas.drawRoundRect(bgRect, radius, radius, fillPaint);
        }

        // draw selected bar background
        if (node.highlighted && node.hasData) {
            RectF shadowRect = new RectF();
            shadowRect.left = nodeLeft;
            shadowRect.top = topOffset;
            ChartNode next = node.next;
            // When the next node is also a highlighted data node, the band stretches one more slot
            // across the gap, so adjacent selections join into one continuous band.
            if (next != null && next.highlighted && next.hasData) {
                shadowRect.right = nodeRight + gridWidth;
            } else {
                shadowRect.right = nodeRight;
            }
            shadowRect.bottom = topOffset + (view.getHeight() * 0.69f);
            canvas.drawRoundRect(shadowRect, 0f, 0f, shadowPaint);
        }
    }
}
