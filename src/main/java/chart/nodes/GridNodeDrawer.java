/*
 * Draws two kinds of chart furniture, chosen at construction. Kind 0 draws a rounded marker strip
 * near the bottom under a run of slots, with an arrow bitmap above its centre. Any other kind
 * draws the dashed and solid background grid. The icon field holds a Bitmap for kind 0 and a
 * dashed Paint otherwise, so init and draw must see the same kind for the casts to hold. Paints
 * and sizes exist only after init.
 */
package chart.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.accelerate.util.BatteryUtils;
import app.melrinia.util.MelriNiaHelper;
import com.motorola.melrinia.R;
import com.motorola.melrinia.widget.chart.ChartView;

public final class GridNodeDrawer extends NodeDrawer {

    public Paint paint;
    public int radius;
    public int iconOffset;
    /**
     * A Bitmap in kind 0 (null when the drawable is missing), and a dashed Paint in other kinds.
     */
    public Object icon;

    public final int kind;

    public GridNodeDrawer(int kind) {
        this.kind = kind;
    }

    @Override
    public void init(Context context) {
        switch (this.kind) {
            case 0:
                paint = new Paint();
                paint.setColor(context.getColor(R.color.chart_node_popup));

                radius = BatteryUtils.scaleToScreen(context, 2);
                iconOffset = BatteryUtils.scaleToScreen(context, 12);

                Drawable drawable = MelriNiaHelper.getDrawable(context, R.drawable.ic_baseline_arrow_drop_down_24);
                // Renders the drawable once, at its intrinsic size, into a bitmap so that draw can
                // blit it without rendering it again.
                if (drawable != null) {
                    icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas((Bitmap) icon);
                    drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
                    drawable.draw(bitmapCanvas);
                }
                break;
            default:
                paint = new Paint();
                paint.setColor(context.getColor(R.color.chart_node_grid));
                paint.setStrokeWidth(1);

                icon = new Paint();
                ((Paint) icon).setStyle(Paint.Style.STROKE);
                ((Paint) icon).setStrokeWidth(1);

                radius = BatteryUtils.scaleToScreen(context, 6);
                // Same scaled 40 as BarNodeDrawer.topOffset, so the top horizontal line sits where
                // bars start. radius then sets both the dash length and the gap length of the
                // dashed paint.
                iconOffset = BatteryUtils.scaleToScreen(context, 40);
                ((Paint) icon).setColor(context.getColor(R.color.chart_node_grid));
                ((Paint) icon).setPathEffect(new DashPathEffect(new float[]{radius, radius}, 0));
                break;
        }
    }

    @Override
    public void draw(ChartNode node, ChartView view, Canvas canvas) {
        switch (this.kind) {
            case 0: {
                // Integer division: width 1080 and count 24 give slots of 45 px. A count of zero
                // throws ArithmeticException.
                int nodeWidth = view.getWidth() / node.count;
                float nodeTop = view.getHeight() * 0.889f;
                float nodeLeft = node.index * nodeWidth;
                // Runs from the start of slot index to halfway into slot endIndex: index 2 and
                // endIndex 5 give 90 to 5*45 + 22.5 = 247.5.
                float nodeRight = node.endIndex * nodeWidth + nodeWidth * 0.5f;
                float nodeBottom = nodeTop + radius;

                RectF rectF = new RectF(nodeLeft, nodeTop, nodeRight, nodeBottom);
                canvas.drawRoundRect(rectF, radius, radius, paint);

                // Centres the bitmap over the strip by subtracting half of iconOffset rather than
                // half of the bitmap's own width. For the example strip this gives 90 + 78.75 -
                // iconOffset/2.
                float iconLeft = (nodeLeft + ((nodeRight - nodeLeft) * 0.5f)) - (iconOffset * 0.5f);
                float iconTop = view.getHeight() * 0.827f;
                // Skipped when the drawable was not found during init; the strip is still drawn.
                if (this.icon != null) {
                    canvas.drawBitmap((Bitmap) this.icon, iconLeft, iconTop, paint);
                }
                break;
            }
            default: {
                int width = view.getWidth();
                int height = view.getHeight();

                int type = node.type;
                // Only types 4 and 5 draw anything. Any other node type reaching a kind 1 drawer
                // draws nothing.
                if (type == 4 || type == 5) {
                    // Type 4 draws eight vertical lines, one at each eighth of the width. They are
                    // dashed except the solid ones at 3/8 and 7/8.
                    if (type == 4) {
                        canvas.drawLine(0, iconOffset, 0, height, (Paint) this.icon);
                        canvas.drawLine(width * 1 / 8f, iconOffset, width * 1 / 8f, height, (Paint) this.icon);
                        canvas.drawLine(width * 2 / 8f, iconOffset, width * 2 / 8f, height, (Paint) this.icon);
                        canvas.drawLine(width * 3 / 8f, iconOffset, width * 3 / 8f, height, paint);
                        canvas.drawLine(width * 4 / 8f, iconOffset, width * 4 / 8f, height, (Paint) this.icon);
                        canvas.drawLine(width * 5 / 8f, iconOffset, width * 5 / 8f, height, (Paint) this.icon);
                        canvas.drawLine(width * 6 / 8f, iconOffset, width * 6 / 8f, height, (Paint) this.icon);
                        canvas.drawLine(width * 7 / 8f, iconOffset, width * 7 / 8f, height, paint);

                        // The horizontal lines at iconOffset, iconOffset + 0.31h and iconOffset +
                        // 0.62h mark the top, middle and bottom of BarNodeDrawer's 0.62h bar area.
                        canvas.drawLine(0, iconOffset, width, iconOffset, paint);
                        canvas.drawLine(0, iconOffset + height * 0.31f, width, iconOffset + height * 0.31f, paint);
                        canvas.drawLine(0, iconOffset + height * 0.62f, width, iconOffset + height * 0.62f, paint);
                    } else if (type == 5) {
                        // Type 5 draws three solid verticals, at the left edge, the centre and the
                        // right edge, followed by the same three horizontal lines.
                        canvas.drawLine(0, iconOffset, 0, height, paint);
                        canvas.drawLine(width * 0.5f, iconOffset, width * 0.5f, height, paint);
                        canvas.drawLine(width, iconOffset, width, height, paint);

                        canvas.drawLine(0, iconOffset, width, iconOffset, paint);
                        canvas.drawLine(0, iconOffset + height * 0.31f, width, iconOffset + height * 0.31f, paint);
                        canvas.drawLine(0, iconOffset + height * 0.62f, width, iconOffset + height * 0.62f, paint);
                    }
                }
                break;
            }
        }
    }
}
