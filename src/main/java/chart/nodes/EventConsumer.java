/*
 * Consumer whose behaviour is chosen by kind. Kind 0 registers bar nodes as hit areas on a
 * ChartView, kind 1 indexes ForegroundDrainTable rows by package name, and other kinds do nothing.
 */
package chart.nodes;

import com.motorola.melrinia.widget.chart.ChartView;
import com.motorola.mya.performance.database.ForegroundDrainTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Behaviour depends on kind, and target must match it: kind 0 needs a ChartView, kind 1 a HashMap
 * keyed by package name.
 */
public final class EventConsumer implements Consumer {

    public final Object target;
    public final int kind;

    public EventConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object object) {
        switch (this.kind) {
            case 0:
                final ChartNode node = (ChartNode) object;
                onIndex(ChartView.NONE, node, (ChartView) this.target);
                break;
            case 1:
                // A later row with the same package name replaces the earlier entry in the map.
                ForegroundDrainTable table = (ForegroundDrainTable) object;
                ((HashMap<String, ForegroundDrainTable>) this.target).put(table.getPackageName(), table);
                break;
        }
    }

    private void onIndex(int index, ChartNode node, ChartView view) {
        // Only type 3 nodes are registered, and the bounds rectangle is left null here.
        if (node.type == 3) {
            NodeBounds bounds = new NodeBounds();
            bounds.node = node;
            view.hitAreas.add(bounds);
        }
    }
}
