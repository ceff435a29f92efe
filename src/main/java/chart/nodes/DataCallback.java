/*
 * Callback that receives one ChartNode at a time.
 */
package chart.nodes;

public interface DataCallback {
    void onData(ChartNode node);
}
