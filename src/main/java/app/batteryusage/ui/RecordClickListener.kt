package app.batteryusage.ui

import android.view.View
import ui.AppItemListener

/** A tap on a restriction record (kind 0) or on its action button (kind 1) opens that app's setting. */
class RecordClickListener(
    private val adapter: BatteryUsageAdapter,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        (adapter.context as AppItemListener).openAppSettings(position)
    }
}
