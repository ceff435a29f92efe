/*
 * Opens the screen for one row of the background summary when that row is clicked. The index
 * passed at construction chooses the activity.
 */
package app.batteryusage

import android.content.Intent
import android.view.View
import com.motorola.melrinia.smartbackground.activity.BackgroundAllowActivity
import com.motorola.melrinia.smartbackground.activity.BackgroundDisAllowActivity
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity

class NavigationClickListener(fragment: BackgroundSummaryFragment, index: Int) :
    View.OnClickListener {
    private val index: Int
    private val fragment: BackgroundSummaryFragment

    init {
        this.index = index
        this.fragment = fragment
    }

    /**
     * requireContext throws if the fragment is not attached when the click arrives. Index 0 opens
     * the allow screen, 1 the disallow screen and any other value the smart screen.
     */
    override fun onClick(view: View?) {
        when (index) {
            0 -> fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    BackgroundAllowActivity::class.java
                )
            )

            1 -> fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    BackgroundDisAllowActivity::class.java
                )
            )

            else -> fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    BackgroundSmartActivity::class.java
                )
            )
        }
    }
}
