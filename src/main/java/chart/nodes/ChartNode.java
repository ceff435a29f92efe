/*
 * Holds one chart element's data. type picks its drawer in TaskConsumer.onDraw, index and count
 * place it among count slots, and next links to the following node so BarNodeDrawer can join
 * highlighted neighbours.
 */
package chart.nodes;

public final class ChartNode {

    public int type;
    public String label;
    public int index;
    public int count;
    public int level;
    public int maxLevel;
    public boolean enabled;
    public boolean charging;
    public boolean highlighted;
    public boolean hasData;
    public long timestamp;
    public ChartNode next;

    /**
     * The last slot covered by a GridNodeDrawer kind 0 marker, which spans from index to endIndex.
     */
    public int endIndex;

    public ChartNode() {
    }

    /**
     * The parameter order differs from the field order, so check argument positions when calling.
     */
    public ChartNode(int type, int level, boolean highlighted, int count, int index, int endIndex, ChartNode next,
            boolean hasData, String label, long timestamp, boolean charging, int maxLevel, boolean enabled) {
        this.type = type;
        this.level = level;
        this.highlighted = highlighted;
        this.count = count;
        this.index = index;
        this.endIndex = endIndex;
        this.next = next;
        this.hasData = hasData;
        this.label = label;
        this.timestamp = timestamp;
        this.charging = charging;
        this.maxLevel = maxLevel;
        this.enabled = enabled;
    }
}
