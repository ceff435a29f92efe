/*
 * Passes the clicked bean to the owner adapter's context, cast to AppListListener; both type
 * branches make the same call, and a null context does nothing.
 */
package app.batteryusage.ui

import android.view.View
import z2.BackgroundSettingBean

class BeanClickListener(
    val owner: BatteryUsageAdapter,
    val item: BackgroundSettingBean,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> (owner.context as AppListListener?)?.onItemClickListener(item)
            else -> (owner.context as AppListListener?)?.onItemClickListener(item)
        }
    }
}
