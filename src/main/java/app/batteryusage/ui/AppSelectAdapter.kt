/*
 * Binds picker rows whose check box mirrors the selection kept by the callback's activity; a tap
 * anywhere on the row becomes a check-box click, so both paths reach the same HolderClickListener.
 */
package app.batteryusage.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.melrinia.settings.BackgroundAppCallback
import com.motorola.melrinia.R
import z2.BackgroundSettingBean

/** Apps the picker (BackgroundAppActivity) can move into the list of type [mode]. */
class AppSelectAdapter : RecyclerView.Adapter<DgmcLog>() {
    var mode = 0
    var items: List<*>? = null
    var callback: BackgroundAppCallback? = null

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DgmcLog =
        DgmcLog(LayoutInflater.from(parent.context).inflate(R.layout.item_app_select, parent, false))

    override fun onBindViewHolder(holder: DgmcLog, position: Int) {
        val bean = items!![position] as BackgroundSettingBean
        holder.iconView.setImageBitmap(bean.icon)
        holder.labelView.text = bean.label
        // Checked only when the bean's key is in selectedBeans; a missing callback, activity or
        // map leaves the box unchecked, which also clears a check left on a recycled row.
        holder.checkBox.isChecked = callback?.activity?.selectedBeans?.containsKey(bean.key) == true
        holder.checkBox.setOnClickListener(HolderClickListener(this, bean, holder, 0))
        holder.itemView.setOnClickListener { holder.checkBox.performClick() }
    }
}
