/*
 * Shows a list of BackgroundSettingBean rows. Callers set items and presenter from outside and
 * call notifyItemsChanged after any change, since the adapter keeps no diff of its own.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder copies the label and bitmap
 * into it and wires the tap.
 */
package reminderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderPresenter
import com.motorola.melrinia.R
import z2.BackgroundSettingBean

/**
 * Adapter of the foreground-service reminder: one row (icon, label) per app; a tap goes to the
 * presenter.
 */
class ItemHolder(val kind: Int) : RecyclerView.Adapter<ItemHolder.Row>() {
    var presenter: ReminderPresenter? = null
    var items: ArrayList<BackgroundSettingBean>? = null

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val label: TextView = view.findViewById(R.id.tv_label)
    }

    fun notifyItemsChanged() = notifyDataSetChanged()

    /**
     * A null list counts as empty, so onBindViewHolder, which dereferences items with !!, is not
     * reached before items is set.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_fore_reminder, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val bean = items!![position]
        holder.label.text = bean.label
        holder.icon.setImageBitmap(bean.icon)
        // The listener captures this bean rather than the position, and it reads presenter only at
        // tap time, so a tap before presenter is set does nothing.
        holder.itemView.setOnClickListener { presenter?.onItemClickListener(bean) }
    }
}
