package ui;

/**
 * Opens the per-app background setting for the row at a position.
 */
public interface AppItemListener {
    void openAppSettings(int position);
}
