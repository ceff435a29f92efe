package ui;

/** Opens the per-app setting of the list row at a position. */
public interface AppItemListener {
    void openAppSettings(int position);
}
