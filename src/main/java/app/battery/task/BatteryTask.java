package app.battery.task;

/**
 * A battery job run on the app's task executor by whoever builds it.
 */
public abstract class BatteryTask implements Runnable {
}
