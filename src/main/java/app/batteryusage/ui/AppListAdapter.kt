/*
 * Shows a list of app beans as icon-and-label rows, with the check box shown or hidden by
 * checkable, and reports a tap on a row through callback. The owner sets items, checkable and
 * callback, then calls refresh to rebind every row.
 */
package app.batteryusage.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.motorola.melrinia.R
import z2.BackgroundSettingBean

/** Apps of the allowed / disallowed lists; a tap hands the app to [callback]. */
class AppListAdapter : RecyclerView.Adapter<DgmcLog>() {
    var callback: AppListListener? = null
    var checkable = false
    var items: List<*>? = null

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DgmcLog =
        DgmcLog(LayoutInflater.from(parent.context).inflate(R.layout.item_app_select, parent, false))

    override fun onBindViewHolder(holder: DgmcLog, position: Int) {
        // Each item must be a BackgroundSettingBean; items is non-null here because getItemCount
        // reports 0 rows while it is null.
        val bean = items!![position] as BackgroundSettingBean
        holder.iconView.setImageBitmap(bean.icon)
        holder.labelView.text = bean.label
        holder.checkBox.visibility = if (checkable) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { callback?.onItemClickListener(bean) }
    }
}
