/*
 * Observes a maximum value and sets the top and half-level labels with the shared format string,
 * then sizes the spacer views from it. The half level uses integer division, so a maximum of 7
 * shows 3.
 */
package app.batteryusage

import android.view.View
import androidx.lifecycle.Observer
import java.text.NumberFormat

class PercentLabelUpdater(
    val owner: BatteryUsageFragment2,
    val percentString: String?,
    val numberFormat: NumberFormat?,
    val topSpace: View?,
    val topHeight: Int,
    val bottomSpace: View?,
    val bottomHeight: Int,
    val dayHalfGuideline: View?
) : Observer<Any?> {
    override fun onChanged(obj: Any?) {
        val max = (obj as Int?)!!.toInt()
        this.owner.mTvTopLevel.setText(
            String.format(percentString!!, numberFormat!!.format(max.toLong()))
        )
        this.owner.mTvHalfLevel.text = String.format(percentString, numberFormat.format(
            (max / 2).toLong()
        ))
        var layoutParams =
            this.topSpace!!.layoutParams
        // Subtracting half the label's line height centres the label text on the level line.
        layoutParams.height = this.topHeight - (this.owner.mTvTopLevel.lineHeight / 2)
        var layoutParams2 =
            this.bottomSpace!!.layoutParams
        layoutParams2.height = this.bottomHeight - (this.owner.mTvBottomLevel.lineHeight / 2)
        this.dayHalfGuideline!!.layoutParams.height = this.topHeight
    }
}
