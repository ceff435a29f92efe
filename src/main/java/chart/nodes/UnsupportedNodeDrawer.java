/*
 * Fallback drawer for node types with no implementation. It draws nothing and logs a warning on
 * init and on each draw call.
 */
package chart.nodes;

import android.content.Context;
import android.graphics.Canvas;

import app.accelerate.SmartLog;
import com.motorola.melrinia.widget.chart.ChartView;

public final class UnsupportedNodeDrawer extends NodeDrawer {

    public final int type;

    public UnsupportedNodeDrawer(int type) {
        this.type = type;
    }

    @Override
    public void init(Context context) {
        // Logs the type given at construction, while draw logs the node's own type.
        SmartLog.warn("ChartView", "NodeDrawer init " + this.type + " no implement NodeDrawer!");
    }

    @Override
    public void draw(ChartNode node, ChartView view, Canvas canvas) {
        SmartLog.warn("ChartView", "NodeDrawer draw " + node.type + " no implement NodeDrawer!");
    }
}
