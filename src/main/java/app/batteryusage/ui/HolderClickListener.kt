/*
 * Handles row clicks for two adapters: type 0 syncs a checkbox into the activity's selectedBeans
 * map and updates the title count, while other types forward a ComponentRequest to the listener
 * and mirror its pending flag on the switch.
 */
package app.batteryusage.ui

import android.view.View
import com.motorola.melrinia.R
import z2.BackgroundSettingBean
import z2.ComponentRequest
import androidx.recyclerview.widget.RecyclerView

/**
 * Click handler for the app selection rows (type 0) and the switch rows (other types).
 */
class HolderClickListener(
  private val model: RecyclerView.Adapter<*>?,
  private val obj: Any?,
  private val holder: RecyclerView.ViewHolder?,
  private var type: Int
) :
  View.OnClickListener {
  override fun onClick(view: View) {
    when (type) {
      0 ->
         (model as AppSelectAdapter).callback?.let { callback ->
          if ((holder as DgmcLog).checkBox.isChecked) {
            // Beans are keyed by key, so reselecting replaces rather than duplicates; unchecking
            // removes the bean and resets its type to -1.
            callback.activity.selectedBeans[(obj as BackgroundSettingBean).key] = obj
            (obj as BackgroundSettingBean).type = callback.activity.type
          } else {
            callback.activity.selectedBeans.remove((obj as BackgroundSettingBean).key)
            (obj as BackgroundSettingBean).type = -1
          }
          // With nothing selected the count slot is filled with an empty string.
          val title: String = if (callback.activity.selectedBeans.size > 0) {
            String.format(callback.activity.getString(R.string.background_app_selected), callback.activity.selectedBeans.size)
          } else {
            String.format(callback.activity.getString(R.string.background_app_selected), "")
          }
          callback.activity.title = title
        }
       else -> {
        // The switch shows request.pending after the listener runs, so the listener decides the
        // final state.
        val request = obj as ComponentRequest?
        (model as SettingItemAdapter).listener?.onItemClickListener(request)
        (holder as SwitchViewHolder).switchView.isChecked = request!!.pending
      }
    }
  }
}
