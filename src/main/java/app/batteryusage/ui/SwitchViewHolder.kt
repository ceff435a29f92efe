package app.batteryusage.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.melrinia.R

/**
 * A settings row with a title, a summary and a switch.
 */
class SwitchViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val titleView: TextView = v.findViewById(R.id.tv_label)
    val summaryView: TextView = v.findViewById(R.id.tv_summary)
    val switchView: CompoundButton = v.findViewById(R.id.switch_widget)
}
