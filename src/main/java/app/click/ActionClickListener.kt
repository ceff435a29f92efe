package app.click

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.content.Intent
import android.view.View
import app.base.LaunchTarget
import app.batteryusage.ui.AppListListener
import app.batteryusage.ui.BatteryUsageAdapter
import z2.AppBatteryUsage
import z2.BackgroundSettingBean

/**
 * Click listener shared by the list adapters; [kind] selects what a click does with [payload].
 */
class ActionClickListener(
        val target: RecyclerView.Adapter<*>,
        val payload: Any?,
        val kind: Int
) : View.OnClickListener {

    /**
     * The casts below throw ClassCastException when target or payload does not match the type the
     * branch for kind expects.
     */
    override fun onClick(view: View?) {
        when (kind) {
            KIND_LAUNCH -> {
                // Starts the entry's activity in a new task.
                val adapter = target as AppsAdapter
                val activityClass = (payload as LaunchTarget).targetClass
                // A null adapter context throws here instead of skipping the launch.
                val context = adapter.context as Context
                val intent = Intent(context, activityClass)
                // Required because the adapter's context need not be an Activity, and starting an
                // activity from a non-Activity context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            // Every kind other than 0 or 1 falls to the else branch and treats payload as a
            // setting entry. A null payload is passed on as null.
            KIND_APP_LIST_FOREGROUND -> {
                // Hands the clicked usage entry to the adapter's listener, if any.
                (target as BatteryUsageAdapter).context
                        ?.let { it as AppListListener }
                        ?.onItemClickListener(payload as AppBatteryUsage?)
            }
            else -> {
                // Hands the clicked setting entry to the adapter's listener, if any.
                (target as BatteryUsageAdapter).context
                        ?.let { it as AppListListener }
                        ?.onItemClickListener(payload as BackgroundSettingBean?)
            }
        }
    }

    companion object {
        private const val KIND_LAUNCH = 0
        private const val KIND_APP_LIST_FOREGROUND = 1
    }
}
