/*
 * Draws a node's text label in its slot. Type 1 labels sit along the bottom edge and type 2 labels
 * sit slightly higher; other types draw nothing.
 */
package chart.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.accelerate.util.BatteryUtils;
import com.motorola.melrinia.R;
import com.motorola.melrinia.widget.chart.ChartView;

public final class LabelNodeDrawer extends NodeDrawer {

    public Paint textPaint;

    public int xOffset;

    @Override
    public void init(Context context) {
        textPaint = new Paint();
        textPaint.setTextSize(BatteryUtils.scaleToScreen(context, 12));
        textPaint.setColor(context.getColor(R.color.chart_node_label));

        xOffset = BatteryUtils.scaleToScreen(context, 2);
    }

    @Override
    public void draw(ChartNode node, ChartView view, Canvas canvas) {
        final int type = node.type;
        if (type == 1) {
            float textLength = textPaint.measureText(node.label);
            float textLeft = (view.getWidth() * node.index) / (float) node.count;
            float textRight = (view.getWidth() * (node.index + 1)) / (float) node.count;
            // On dense charts (more than 14 slots), a label wider than its slot is centred on the
            // slot's right edge and clamped at 0. Example: width 1000, count 24 and index 5 give a
            // slot of 208.3 to 250; a 60 px label moves to 220 and spans 220 to 280.
            if (textLeft + textLength > textRight && node.count > 14) {
                textLeft = textRight - textLength / 2;
                if (textLeft < 0) {
                    textLeft = 0;
                }
            }
            // xOffset shifts every label a little right of its computed left edge.
            canvas.drawText(node.label, textLeft + xOffset, view.getHeight() * 0.98f, textPaint);
        } else if (type == 2) {
            canvas.drawText(node.label, (view.getWidth() * node.index) / (float) node.count
                    + xOffset, view.getHeight() * 0.88f, textPaint);
        }
    }
}
