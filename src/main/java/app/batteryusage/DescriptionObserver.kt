/*
 * Writes the number of apps in one settings list into the matching summary text of
 * BackgroundSummaryFragment. The index picks the text: 0 for allowed, 1 for disallowed and any
 * other value for smart. The text comes from a plural resource, so its wording follows the count.
 */
package app.batteryusage

import android.view.View
import androidx.lifecycle.Observer
import z2.BackgroundSettingBean
import com.motorola.melrinia.R

internal class DescriptionObserver(fragment: BackgroundSummaryFragment, index: Int) :
    Observer<ArrayList<BackgroundSettingBean>?> {
    private val index: Int
    private val fragment: BackgroundSummaryFragment

    init {
        this.index = index
        this.fragment = fragment
    }

    override fun onChanged(list: ArrayList<BackgroundSettingBean>?) {
        when (index) {
            // A non-empty list makes the allow text visible and fills it from the plural resource.
            // With 3 apps, getQuantityString(..., 3, 3) picks the form for 3 and formats 3 into
            // it.
            0 -> if (list != null && !list.isEmpty()) {
                fragment.mTvAllowDescription.setVisibility(View.VISIBLE)
                fragment.mTvAllowDescription.setText(
                    fragment.resources
                        .getQuantityString(R.plurals.BATTERY_BACKGROUND_APP_DESC, list.size, list.size)
                )
                // The dot shows when at least one bean matches BatteryRecordPredicate(0) and hides
                // otherwise.
                fragment.mImageDot
                    .setVisibility(if (list.stream()
                            .anyMatch(BatteryRecordPredicate(0))
                    ) View.VISIBLE else View.GONE)
            } else {
                // A null or empty list hides the dot and writes a count of 0. It leaves the text's
                // visibility as it was.
                fragment.mImageDot.setVisibility(View.GONE)
                fragment.mTvAllowDescription.setText(
                    fragment.resources
                        .getQuantityString(R.plurals.BATTERY_BACKGROUND_APP_DESC, 0, 0)
                )
            }

            1 -> if (list != null && !list.isEmpty()) {
                fragment.mTvDisAllowDescription.setVisibility(View.VISIBLE)
                fragment.mTvDisAllowDescription.setText(
                    fragment.resources
                        .getQuantityString(R.plurals.BATTERY_BACKGROUND_APP_DESC, list.size, list.size)
                )
            } else {
                fragment.mTvDisAllowDescription.setText(
                    fragment.resources
                        .getQuantityString(R.plurals.BATTERY_BACKGROUND_APP_DESC, 0, 0)
                )
            }

            else -> if (list != null && !list.isEmpty()) {
                // Unlike the other two texts, the smart text only has its content changed here and
                // never its visibility.
                fragment.mTvSmartDescription.setText(
                    fragment.resources
                        .getQuantityString(R.plurals.BATTERY_BACKGROUND_APP_DESC, list.size, list.size)
                )
            } else {
                fragment.mTvSmartDescription.setText(
                    fragment.resources
                        .getQuantityString(R.plurals.BATTERY_BACKGROUND_APP_DESC, 0, 0)
                )
            }
        }
    }
}
