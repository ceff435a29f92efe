/*
 * Holds the title and summary text views of a settings row, looked up once when the holder is
 * created.
 */
package app.batteryusage.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.motorola.melrinia.R

class TitleSummaryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val titleView: TextView
    val summaryView: TextView

    init {
        titleView = v.findViewById(R.id.tv_label)
        summaryView = v.findViewById(R.id.tv_summary)
    }
}
