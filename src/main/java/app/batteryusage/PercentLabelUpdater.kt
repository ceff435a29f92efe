package app.batteryusage

import android.view.View
import androidx.lifecycle.Observer
import java.text.NumberFormat

class PercentLabelUpdater(
    val owner: BatteryUsageFragment2,
    val percentString: String?,
    val numberFormat: NumberFormat?,
    val topGuideline: View?,
    val topHeight: Int,
    val halfGuideline: View?,
    val bottomHeight: Int,
    val bottomGuideline: View?
) : Observer<Any?> {
    override fun onChanged(obj: Any?) {
        // A null value throws here.
        val max = (obj as Int?)!!.toInt()
        this.owner.mTvTopLevel.setText(
            String.format(percentString!!, numberFormat!!.format(max.toLong()))
        )
        this.owner.mTvHalfLevel.text = String.format(percentString, numberFormat.format(
            (max / 2).toLong()
        ))
        var layoutParams =
            this.topGuideline!!.layoutParams
        // Offset by half the label's line height: topHeight 200 with lineHeight 40 gives 180.
        layoutParams.height = this.topHeight - (this.owner.mTvTopLevel.lineHeight / 2)
        var layoutParams2 =
            this.halfGuideline!!.layoutParams
        layoutParams2.height = this.bottomHeight - (this.owner.mTvBottomLevel.lineHeight / 2)
        this.bottomGuideline!!.layoutParams.height = this.topHeight
    }
}
