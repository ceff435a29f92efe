package app.batteryusage

import android.view.View
import androidx.lifecycle.D_2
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
) : D_2 {
    override fun e(obj: Any?) {
        // A null value throws here.
        val max = (obj as Int?)!!.toInt()
        this.owner.topLevelText.setText(
            String.format(percentString!!, numberFormat!!.format(max.toLong()))
        )
        this.owner.halfLevelText.text = String.format(percentString, numberFormat.format(
            (max / 2).toLong()
        ))
        var layoutParams =
            this.topGuideline!!.layoutParams
        // Offset by half the label's line height: topHeight 200 with lineHeight 40 gives 180.
        layoutParams.height = this.topHeight - (this.owner.topLevelText.lineHeight / 2)
        var layoutParams2 =
            this.halfGuideline!!.layoutParams
        layoutParams2.height = this.bottomHeight - (this.owner.bottomLevelText.lineHeight / 2)
        this.bottomGuideline!!.layoutParams.height = this.topHeight
    }
}
