/*
 * Pairs a chart node with its on-screen rectangle, for hit testing.
 */
package chart.nodes;

import android.graphics.RectF;

public final class NodeBounds {
    public ChartNode node;
    public RectF bounds;
}
