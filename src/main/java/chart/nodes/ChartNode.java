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
    /**
     * The following node; BarNodeDrawer reads it to join adjacent highlight bands.
     */
    public ChartNode next;

    /**
     * The last node index covered by the kind 0 grid strip.
     */
    public int endIndex;
}
