/*
 * Handles the disallowed-apps screen of BackgroundDisAllowActivity. Tapping an entry opens
 * MelriNiaAppSettingActivity with that app, and each emitted list becomes the adapter's items. The
 * placeholder is set twice per update, first from the emitted list and then from the view model's
 * current disallowed list, so the second check decides what stays on screen.
 */
package app.melrinia.settings

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import z2.BackgroundSettingBean
import app.batteryusage.ui.AppListListener
import com.motorola.melrinia.smartbackground.activity.BackgroundDisAllowActivity
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity

class BackgroundDisAllowCallback(private val activity: BackgroundDisAllowActivity) : AppListListener,
    Observer<Any?> {

    override fun onItemClickListener(compoundUsage: Any?) {
        // The cast comes before the activity is touched, so a null or non-bean item throws here
        // and no screen is started.
        val bean = compoundUsage as BackgroundSettingBean
        activity.run {
            startActivity(
                Intent(activity, MelriNiaAppSettingActivity::class.java).putExtra(
                    "bean",
                    bean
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
                    if (backgroundSettingBeans.isEmpty()) {
                        placeholderLayout.visibility = View.VISIBLE
                    } else {
                        placeholderLayout.visibility = View.GONE
                    }
                    (viewModel.disallowedList.value.value as ArrayList<*>?)?.run {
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
