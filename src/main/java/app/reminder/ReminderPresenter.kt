/*
 * Serves the reminder activity as both list observer and item-click listener. onChanged puts each
 * delivered list into the activity's adapter and refreshes it, while onItemClickListener opens the
 * app setting screen for the clicked entry. Both paths end by updating the activity's placeholder
 * visibility.
 */
package app.reminder

import android.content.Intent
import androidx.lifecycle.Observer
import app.batteryusage.ui.AppListListener
import com.motorola.melrinia.foreground.activity.ForegroundServiceReminderActivity
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity
import z2.BackgroundSettingBean

/**
 * Feeds loaded entries into the adapter of [activity] and opens the app setting
 * screen for a clicked entry.
 */
class ReminderPresenter(val activity: ForegroundServiceReminderActivity) : AppListListener, Observer<Any?> {

    override fun onChanged(data: Any?) {
        // The cast is unchecked, so a list of another element type passes here and fails only when
        // an element is read; a null delivery sets the adapter's items to null.
        @Suppress("UNCHECKED_CAST")
        val list = data as ArrayList<BackgroundSettingBean>?
        activity.adapter.items = list
        activity.adapter.notifyItemsChanged()
        activity.updatePlaceholderVisibility()
    }

    override fun onItemClickListener(clickedItem: Any?) {
        val setting = clickedItem as BackgroundSettingBean?
        val intent = Intent(activity, MelriNiaAppSettingActivity::class.java)
        // The entry travels under the "bean" extra key, so the setting screen must read that key;
        // a null clicked item is sent as a null extra.
        intent.putExtra("bean", setting)
        activity.startActivity(intent)
        activity.updatePlaceholderVisibility()
    }
}
