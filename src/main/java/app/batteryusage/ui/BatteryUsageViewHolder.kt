package app.batteryusage.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.motorola.melrinia.R
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder for {@link BatteryUsageAdapter} showing the battery usage of one app.
 */
class BatteryUsageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Looked up once per holder so binding skips findViewById; the inflated layout must contain
     * icon, title and percent.
     */
    val iconView: ImageView = itemView.findViewById(R.id.icon)
    val labelView: TextView = itemView.findViewById(R.id.title)
    val percentView: TextView = itemView.findViewById(R.id.percent)
}
