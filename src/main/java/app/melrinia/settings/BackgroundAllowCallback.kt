/*
 * Reacts to events from the allowed-apps screen of the given BackgroundAllowActivity. A tapped
 * list entry opens MelriNiaAppSettingActivity for that app, and each emitted list is pushed into
 * the activity's adapter. The placeholder's visibility is taken from the view model's current
 * allowed list, not from the emitted one.
 */
package app.melrinia.settings

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import z2.BackgroundSettingBean
import app.batteryusage.ui.AppListListener
import com.motorola.melrinia.smartbackground.activity.BackgroundAllowActivity
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity

class BackgroundAllowCallback(private val activity: BackgroundAllowActivity) : AppListListener,
    Observer<Any?> {
    /**
     * Casts the tapped item to BackgroundSettingBean and passes it as the "bean" extra; a null or
     * non-bean item makes the cast throw before anything starts.
     */
    override fun onItemClickListener(object1: Any?) {
        activity.run {
            startActivity(
                Intent(activity, MelriNiaAppSettingActivity::class.java).putExtra(
                    "bean",
                    object1 as BackgroundSettingBean
                )
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(object1: Any?) {
        activity.run {
            (object1 as ArrayList<BackgroundSettingBean>).also { backgroundSettingBeans ->
                adapter.run {
                    items = backgroundSettingBeans
                    refresh()
                    (viewModel.allowedList.value.value as ArrayList<*>?)?.run {
                        if (isEmpty()) {
                            placeholderLayout.visibility = View.VISIBLE
                        } else {
                            placeholderLayout.visibility = View.GONE
                        }
                    } ?: run {
                        placeholderLayout.visibility = View.GONE
                    }
                }
            }
        }
    }

}
