/*
 * Drawer contract: init sets up paints and sizes once from a Context, then each draw call renders
 * one node.
 */
package chart.nodes;

import android.content.Context;
import android.graphics.Canvas;

import com.motorola.melrinia.widget.chart.ChartView;

public abstract class NodeDrawer {
    public abstract void init(Context context);
    public abstract void draw(ChartNode node, ChartView view, Canvas canvas);
}
