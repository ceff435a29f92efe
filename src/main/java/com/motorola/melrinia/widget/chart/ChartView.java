/*
 * Draws a list of chart nodes and lets the user press one to show its tooltip and report it to a
 * DataCallback. setChartNodes stores the list, clears hitAreas and passes each node together with
 * this view to EventConsumer. onDraw paints each node through TaskConsumer, then draws the tooltip
 * for pressedNode. findNodeAt picks a node only for gestures whose down event was at least
 * dragThreshold pixels from the top; gestures that start higher are not consumed.
 */
package com.motorola.melrinia.widget.chart;

import app.accelerate.util.BatteryUtils;

import chart.nodes.DataCallback;
import chart.nodes.ChartNode;
import chart.nodes.EventConsumer;
import chart.nodes.TaskConsumer;
import chart.nodes.NodeBounds;
import chart.nodes.TooltipNodeDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChartView extends View {
    public static final int NONE = 0;
    public final TooltipNodeDrawer renderer = new TooltipNodeDrawer();

    public DataCallback checkListener;
    public List<ChartNode> chartNodes;
    public ArrayList<NodeBounds> hitAreas;

    public ChartNode pressedNode;
    public HashMap nodeIndex;

    /**
     * Set from 40 through BatteryUtils.scaleToScreen in the constructor.
     */
    public int dragThreshold = 0;
    /**
     * The y of the last ACTION_DOWN. Move and up handling compare this value against the
     * threshold, not the current y.
     */
    public float downY = 0;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer.init(getContext());
        dragThreshold = BatteryUtils.scaleToScreen(getContext(), 40);
    }

    public void setChartCheckListener(DataCallback listener) {
        this.checkListener = listener;
    }

    public void setChartNodes(List<ChartNode> chartNodes) {
        this.chartNodes = chartNodes;

        if (hitAreas == null) {
            hitAreas = new ArrayList<>();
        }

        hitAreas.clear();
        if (this.chartNodes != null) {
            chartNodes.forEach(new EventConsumer(0, this));
        }
    }

    public List<ChartNode> getChartNodes() {
        return chartNodes;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chartNodes != null) {
            chartNodes.forEach(new TaskConsumer(0, this, canvas));
        }

        if (pressedNode != null) {
            renderer.draw(pressedNode, this, canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                if (pressedNode != null) {
                    // checkListener is called here without a null check, so it must be set before
                    // a cancel arrives with a node pressed.
                    checkListener.onData(pressedNode);
                }

                pressedNode = null;
                postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // fall through: a press is handled like a move
            case MotionEvent.ACTION_MOVE:
                if (downY >= dragThreshold) {
                    pressedNode = findNodeAt(touchX, touchY);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= dragThreshold) {
                    // Prefers the node under the lift point and falls back to the last pressed
                    // node when the finger lifts away from every node.
                    ChartNode selected = findNodeAt(touchX, touchY);
                    if (selected != null) {
                        checkListener.onData(selected);
                    } else if (pressedNode != null) {
                        checkListener.onData(pressedNode);
                    }
                }
                pressedNode = null;
                postInvalidate();
                break;
            default:
                break;
        }

        // Returning false on the down event of a gesture that starts above the threshold means the
        // rest of that gesture is not delivered to this view.
        return downY >= dragThreshold;
    }

    public final ChartNode findNodeAt(float x, float y) {
        ChartNode foundNode;

        if(hitAreas != null ) {
            for(NodeBounds nodeBounds : hitAreas) {
                foundNode = null;
                RectF bounds = nodeBounds.bounds;
                ChartNode node = nodeBounds.node;
                // Bounds are computed on the first lookup and cached in the NodeBounds, so a
                // resize after that does not change them.
                if(bounds == null) {
                    nodeBounds.bounds = new RectF();
                    // The width is split into 2 * count - 1 columns, and each node spans two
                    // columns from column 2 * index. For example, width 700 and count 4 give
                    // columnWidth 100, so node 2 covers x 400 to 600 over the top 76% of the
                    // height.
                    int columnWidth = getWidth() / ((((node.count * 2) - 1)));
                    float height = (float)getHeight() * 0.76f;
                    nodeBounds.bounds.left = columnWidth * 2 * node.index;
                    nodeBounds.bounds.top = 0.0f;
                    nodeBounds.bounds.right = nodeBounds.bounds.left + (columnWidth * 2);
                    nodeBounds.bounds.bottom = height;
                }

                // No node matches while checkListener is null, so nothing can be pressed or
                // reported before a listener is set.
                if (nodeBounds.bounds.contains(x, y) && checkListener != null) {
                    foundNode = node;
                    return foundNode;
                }
            }
        }

        return null;
    }

}
