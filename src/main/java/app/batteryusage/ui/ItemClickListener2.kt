/*
 * Forwards a row's click to the owner adapter's listener with the possibly null request; both type
 * branches make the same call.
 */
package app.batteryusage.ui

import android.view.View
import z2.ComponentRequest

class ItemClickListener2(
    val owner: SettingItemAdapter,
    val item: ComponentRequest?,
    val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> owner.listener?.onItemClickListener(item)
            else -> owner.listener?.onItemClickListener(item)
        }
    }
}
