/*
 * Draws a tooltip for one node: a rounded box at the top of the view holding the node's label,
 * kept within the view's width, and a dashed line from the box's bottom down through the chart. It
 * uses BarNodeDrawer's slot formula, so the line falls on the left edge of the node's bar. A null
 * node or label draws nothing.
 */
package chart.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.accelerate.util.BatteryUtils;
import com.motorola.melrinia.R;
import com.motorola.melrinia.widget.chart.ChartView;

public final class TooltipNodeDrawer extends NodeDrawer {

    public Paint boxPaint;
    public Paint linePaint;
    public int textColor;
    public int boxColor;
    public int radius;
    public int paddingX;
    public int paddingY;

    @Override
    public void init(Context context) {
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.FILL);
        textColor = context.getColor(R.color.chart_node_tooltip_text);
        boxColor = context.getColor(R.color.chart_node_tooltip_box);
        radius = BatteryUtils.scaleToScreen(context, 90);
        boxPaint.setTextSize(BatteryUtils.scaleToScreen(context, 12));
        paddingX = BatteryUtils.scaleToScreen(context, 8);
        paddingY = BatteryUtils.scaleToScreen(context, 4);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(context.getColor(R.color.chart_node_bar_highlight));
        float lineRadius = BatteryUtils.scaleToScreen(context, 6);
        linePaint.setPathEffect(new DashPathEffect(new float[]{lineRadius, lineRadius}, 0));
    }

    @Override
    public void draw(ChartNode node, ChartView view, Canvas canvas) {
        if (node == null || node.label == null) {
            return;
        }

        // Same truncating int division as BarNodeDrawer, and the x position is then truncated to
        // whole pixels.
        float gridWidth = view.getWidth() / ((node.count * 2) - 1);
        int nodeLeft = (int) (gridWidth * (node.index * 2f));

        Rect textRect = new Rect();
        boxPaint.getTextBounds(node.label, 0, node.label.length(), textRect);
        // Centres the box on nodeLeft: nodeLeft 126, text width 80 and paddingX 16 give a box
        // width of 112 and a left edge of 70. A negative left edge is pinned to 0.
        int boxLeft = nodeLeft  - (textRect.width() + paddingX * 2) / 2;
        if (boxLeft < 0) {
            boxLeft = 0;
        }

        // boxPaint serves for both the box and the text, so its colour is reset before each use.
        boxPaint.setColor(boxColor);
        RectF boxRect = new RectF();
        boxRect.left = boxLeft;
        boxRect.right = boxRect.left + (paddingX * 2) + textRect.width();
        boxRect.top = 0;
        boxRect.bottom = (paddingY * 2) + textRect.height();

        // A box that overflows the right edge is shifted left so that it ends exactly at the view
        // width.
        if (boxRect.right > view.getWidth()) {
            boxRect.right = view.getWidth();
            boxRect.left = boxRect.right - (paddingX * 2) - textRect.width();
        }

        canvas.drawRoundRect(boxRect, radius, radius, boxPaint);

        boxPaint.setColor(textColor);
        // The baseline sits paddingY plus the text height below the top, inside the box.
        canvas.drawText(node.label, (boxRect.left + paddingX),
                (textRect.height() + paddingY), boxPaint);

        // The dashed line extends 0.67 of the view height below the box's bottom.
        float pos = view.getHeight() * 0.67f;
        canvas.drawLine(nodeLeft, boxRect.bottom, nodeLeft, boxRect.bottom + pos, linePaint);
    }
}
