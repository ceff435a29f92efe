/*
 * Serves a list screen of ComponentRequest entries in two roles. As an observer, it replaces the
 * adapter's items with each new list and redraws every row. As an AppListListener, it acts on a
 * clicked request according to its state.
 */
package app.melrinia.settings

import android.content.Intent

import androidx.lifecycle.Observer

import com.motorola.melrinia.smartbackground.activity.MelriNiaSettingActivity

import app.accelerate.SmartLog

import app.batteryusage.ui.AppListListener

import z2.ComponentRequest

class MelriNiaSettingObserver(val activity: MelriNiaSettingActivity): Observer<Any?>, AppListListener {
    override fun onChanged(value: Any?) {
        (value as List<ComponentRequest>).also { list ->
            activity.adapter.items = list
            // The whole list is swapped, so every row is rebound.
            activity.adapter.notifyDataSetChanged()
        }
    }

    override fun onItemClickListener(any: Any) {
        val componentRequest = any as ComponentRequest
        // State 0 launches the request's component as an explicit Intent and logs any exception.
        // State 1 defers to the request's callback, and other states do nothing.
        when (componentRequest.state) {
            0 -> {
                try {
                    val i = Intent()
                    i.setComponent(componentRequest.component)
                    activity.startActivity(i)
                } catch (exc: Exception) {
                    SmartLog.error("MelriNiaSettingViewModel", exc.message)
                }
            }
            1 -> {
                componentRequest.callback.accept(activity, componentRequest)
            }
        }
    }
}
