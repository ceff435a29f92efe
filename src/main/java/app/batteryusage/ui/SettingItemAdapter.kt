/*
 * Binds a list of ComponentRequest items to rows of two layouts. getItemViewType picks the layout:
 * a switch row when an item's state is 1, otherwise a title and summary row. onCreateViewHolder
 * inflates the layout for that type, and onBindViewHolder fills it in and attaches click listeners
 * that call back through the adapter's listener field. Set items and listener before the list is
 * bound.
 */
package app.batteryusage.ui

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import z2.ComponentRequest
import android.view.ViewGroup
import com.motorola.melrinia.R

class SettingItemAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<ComponentRequest>? = null
    var listener: AppListListener? = null

    /**
     * A null list shows no rows.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * For example, state 1 gives type 1, and state 3, a null item or a null list all give type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val requestType = items?.get(position)?.state
        return when(requestType){
            1 -> 1
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        when(holder) {
            is TitleSummaryViewHolder -> {
                // requestId is passed to setText(Int), so it must be a string resource id.
                item?.also { holder.apply { titleView.setText(it.requestId) } }
                val summary = item?.sequence
                // A sequence of 0 or null hides the summary; any other value is shown through
                // setText(Int) as a string resource id.
                if (summary == null || summary == 0) {
                    holder.summaryView.visibility = View.GONE
                } else {
                    holder.summaryView.visibility = View.VISIBLE
                    holder.summaryView.setText(summary)
                }

                val clickListener = ItemClickListener2(this,item,0)
                holder.itemView?.setOnClickListener(clickListener)
            }
            is SwitchViewHolder -> {
                item?.also { holder.apply { titleView.setText(it.requestId) } }
                val description = item?.sequence
                if (description == null || description == 0) {
                    holder.summaryView.visibility = View.GONE
                } else {
                    holder.summaryView.visibility = View.VISIBLE
                    holder.summaryView.setText(description)
                }
                // A null item leaves the switch in whatever state the recycled holder last had.
                if (item != null) {
                    holder.switchView.isChecked = item.pending
                }
                // A tap on the switch reports the item with type 1, while a tap on the rest of the
                // row goes to HolderClickListener.
                holder.switchView.setOnClickListener(ItemClickListener2(this,item,1))

                val clickListener = HolderClickListener(this,item,holder,1)
                holder.itemView?.setOnClickListener(clickListener)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                //TitleSummary
                val view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sb_item_battery_setting_layout, parent, false)
                TitleSummaryViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sb_item_battery_setting_switch_layout, parent, false)
                SwitchViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sb_item_battery_setting_layout, parent, false)
                TitleSummaryViewHolder(view)
            }
        }
    }
}
