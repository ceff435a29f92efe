package app.batteryusage.ui

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.melrinia.R

/** Row of an app with a check box (AppListAdapter, AppSelectAdapter). */
class DgmcLog(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById(R.id.iv_icon)
    val labelView: TextView = view.findViewById(R.id.tv_label)
    val checkBox: CheckBox = view.findViewById(R.id.checkbox)
}
