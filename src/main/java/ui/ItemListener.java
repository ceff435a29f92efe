package ui;

/**
 * Marks the screen that receives the essential-apps adapter's row events (AppsAdapter.listener).
 */
public interface ItemListener {
}
