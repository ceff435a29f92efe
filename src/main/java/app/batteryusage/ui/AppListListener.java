package app.batteryusage.ui;

/**
 * Told of a tap on a list row; the item is the row's data (a bean, a request, a record).
 */
public interface AppListListener {
    void onItemClickListener(Object item);
}
