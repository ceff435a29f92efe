/*
 * Runs the collector's prepare and then its update on this thread; run fixes that order.
 */
package app.battery;

public final class StatsUpdateThread extends Thread {
    public final BackgroundAdapter collector;

    public StatsUpdateThread(BackgroundAdapter collector) {
        this.collector = collector;
    }

    @Override
    public final void run() {
        BackgroundAdapter adapter = this.collector;
        adapter.prepare();
        adapter.update();
    }
}
