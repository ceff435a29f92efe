package app.batteryusage.ui

import android.view.View
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import androidx.appcompat.app.AlertDialog

/**
 * Applies the option picked in the dialog to the bean of [model].
 */
class OptionDialogClickListener(
  val model: BackgroundSettingAdapter,
  private val position: Int
) : View.OnClickListener {

  override fun onClick(view: View) {
    // Does nothing when the adapter has no listener, so the dialog stays open.
    model.listener?.let { listener ->
      // Option 0 maps to type 1, option 1 to type 2, anything else to type 0
      val mode = when (position) {
        0 -> 1
        1 -> 2
        else -> {
          0
        }
      }
      val data = model.bean

      (listener.activity  as BackgroundSettingActivity).run {
        // The type is updated before the dialog closes, so the row refresh below shows the new
        // value.
        viewModel.updateBeanType(data, mode)
        (listener.dialog as AlertDialog).dismiss()

        // refresh the changed row
        adapter.let { adapter ->
          val index = if (adapter.items?.contains(data) == true) {
            // The row is looked up by the bean itself, so the refresh targets that bean's current
            // position.
            adapter.items?.indexOf(data) ?: -1
          } else {
            -1
          }

          adapter.notifyItemChanged(index)
        }
      }
    }
  }
}
