package app.batteryusage.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row of an app with its current background option (BatteryUsageAdapter mode 1). */
class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var iconView: ImageView
    lateinit var labelView: TextView
    lateinit var contentView: TextView
}

/** Row of an app with a settings icon (BatteryUsageAdapter mode 2). */
class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var iconView: ImageView
    lateinit var labelView: TextView
    lateinit var settingsView: ImageView
}

/** Date header of the restriction records (BatteryUsageAdapter mode 3). */
class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var textView: TextView
}

/** One restriction record (BatteryUsageAdapter mode 3). */
class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var iconView: ImageView
    lateinit var actionView: View
    lateinit var titleView: TextView
    lateinit var timeView: TextView
    lateinit var reasonView: TextView
    lateinit var dividerView: View
    lateinit var container: ViewGroup
}
