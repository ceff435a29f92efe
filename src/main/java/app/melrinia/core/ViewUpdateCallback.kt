/*
 * Serves as one callback for several unrelated sources, and each entry point casts mGivenView to
 * the type it expects. Training results reschedule the sleep-mode window. Live data changes
 * refresh one of three activities chosen by tag. A finished remote-config fetch applies and syncs
 * the new values, and the success continuation wraps mGivenView in a completed task. Only
 * onChanged reads tag.
 */
package app.melrinia.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.motorola.melrinia.accelerate.receiver.AccelerateInitReceiver
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity
import com.motorola.melrinia.smartbackground.activity.EssentialAppsActivity
import com.motorola.melrinia.smartbackground.activity.RestrictionInfoActivity
import com.motorola.mya.sleeppredict.TrainAndPredict
import app.accelerate.SmartLog
import app.startup.ConfigInitializer
import app.accelerate.util.PreferenceUtils
import battery.ExpressionHelper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import remote.ConfigEntry

class ViewUpdateCallback(private val tag: Int, private val mGivenView: Any?) : SuccessContinuation<Any?, Any?>, OnCompleteListener<Any?>, TrainAndPredict.TrainCallback, Observer<Any?> {
    override fun onTrainFinished(start: Int, end: Int, errorMsg: String?) {
        SmartLog.info("TrainAndPredictJobService", "onTrainFinished: start $start " + " end " + end + " error_msg " + errorMsg)
        // A -1 in either hour means there is no prediction, so only the warning at the end runs.
        if (start != -1 && end != -1) {
            var end = end
            // Hours run from 0 to 23, and a window that crosses midnight is unwrapped. For
            // example, start 22 and end 6 becomes 22 to 30, an 8-hour span.
            if (end < start) {
                end += 24
            }
            // Windows shorter than four hours are ignored; for example, 1 to 4 gives 3 and
            // returns.
            if (end - start < 4) {
                SmartLog.warn("TrainAndPredictJobService", "The interval is too short ,don't make any changes")
                return
            }
            // The end hour is wrapped back into 0 to 23 for storage, so 30 is saved as 6.
            if (end >= 24) {
                end -= 24
            }
            val mContext = mGivenView as Context
            PreferenceUtils.init(mContext)
            if (PreferenceUtils.isSleepModeEnabled()) {
                SmartLog.info("TrainAndPredictJobService", "Smart mode update time schedule")
                // Times are stored as whole hours without padding, so 22 becomes "22:00" and 6
                // becomes "6:00".
                val a_start = start.toString() + ":00"
                val a_end = end.toString() + ":00"
                PreferenceUtils.putString2("battery_sleep_mode_begin_time", a_start)
                PreferenceUtils.putString2("battery_sleep_mode_end_time", a_end)
                // The broadcast is addressed explicitly to AccelerateInitReceiver, and only
                // receivers that hold the given permission get it.
                val intent = Intent("com.motorola.melrinia.TURN_ON_BATTERY_MODE_ACTION")
                intent.setComponent(ComponentName(mContext, AccelerateInitReceiver::class.java))
                mContext.sendBroadcast(intent, "com.motorola.melrinia.permission.ACCELERATE_BROADCAST")
            }
            return
        }
        SmartLog.warn("TrainAndPredictJobService", "start or end time was -1 ")
    }

    override fun onChanged(data: Any?) {
        // Tag 5 maps a status to the radio group: 1 checks Allow, 2 checks DisAllow and 0 checks
        // Smart. Null or any other value leaves the buttons as they are.
        if (tag == 5) {
            val currentStatus = data as Int?
            val activity = mGivenView as MelriNiaAppSettingActivity
            if (currentStatus == 1) {
                activity.mRadioButtonAllow.isChecked = true
                activity.mRadioButtonDisAllow.isChecked = false
                activity.mRadioButtonSmart.isChecked = false
            } else if (currentStatus == 2) {
                activity.mRadioButtonAllow.isChecked = false
                activity.mRadioButtonDisAllow.isChecked = true
                activity.mRadioButtonSmart.isChecked = false
            } else if (currentStatus == 0) {
                activity.mRadioButtonAllow.isChecked = false
                activity.mRadioButtonDisAllow.isChecked = false
                activity.mRadioButtonSmart.isChecked = true
            }
        } else if (tag == 6) {
            // Tag 6 replaces the essential-apps list. Null or empty data leaves the list cleared,
            // and the adapter is notified either way.
            val items = data as MutableList<String>?
            val activity = mGivenView as EssentialAppsActivity
            activity.progressBar.setVisibility(View.GONE)
            val items2 = activity.items
            items2.clear()
            if (items != null && items.size > 0) {
                items2.addAll(items)
            }
            activity.adapter.notifyDataSetChanged()
        } else {
            // Any other tag fills the restriction list with uids and switches to the empty view
            // when the list is null or empty.
            val uids = data as ArrayList<Int?>?
            val activity = mGivenView as RestrictionInfoActivity
            SmartLog.debug("RestrictionInfoActivity", "updateList")
            activity.progressBar.setVisibility(View.GONE)
            val items = activity.items
            items.clear()
            if (uids == null || uids.isEmpty()) {
                activity.emptyView.setVisibility(View.VISIBLE)
                activity.recyclerView.setVisibility(View.GONE)
                activity.container.setVisibility(View.GONE)
            } else {
                activity.emptyView.setVisibility(View.GONE)
                activity.recyclerView.setVisibility(View.VISIBLE)
                activity.container.setVisibility(View.VISIBLE)
                items.addAll(uids)
            }
            activity.adapter.notifyDataSetChanged()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val presentor = mGivenView as ConfigInitializer
        if (task.isSuccessful()) {
            // A successful result is cast to Boolean. Only true applies the remote config and
            // syncs sleep mode, app standby and aggressive doze; a failure or false does nothing
            // beyond logging.
            val pResult = task.getResult() as Boolean
            SmartLog.debug("RemoteConfigInit", "Config params fetch update: $pResult")
            if (pResult) {
                ExpressionHelper.processConfig(presentor.remoteConfig as ConfigEntry)
                ConfigInitializer.syncSleepModeConfig(presentor.application)
                ConfigInitializer.syncAppStandby(presentor.application)
                ConfigInitializer.syncAggressiveDoze(presentor.application)
            }
        }
    }

    override fun then(value: Any?): Task<Any?> {
        // Ignores value and returns an already completed task that carries mGivenView.
        return Tasks.forResult(mGivenView)
    }
}
