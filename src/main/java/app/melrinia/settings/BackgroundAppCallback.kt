/*
 * Observes values for BackgroundAppActivity and picks what to update by the kind fixed at
 * construction. The BACKGROUND_SEARCHING kind expects an Int and toggles the loading bar. Every
 * other kind expects a list of apps, which replaces the adapter's items and decides whether the
 * empty placeholder shows.
 */
package app.melrinia.settings

import android.view.View
import androidx.lifecycle.Observer
import app.accelerate.SmartLog
import com.motorola.melrinia.smartbackground.activity.BackgroundAppActivity

class BackgroundAppCallback(
    val activity: BackgroundAppActivity,
    private val kind: Int,
) : Observer<Any?> {

    override fun onChanged(object1: Any?) {
        when (kind) {
            BACKGROUND_SEARCHING -> {
                (object1 as Int?).also {
                    activity.run {
                        // Only 0 and 1 are handled: 0 hides the bar, 1 shows it, and null or any
                        // other number leaves it as it was.
                        when (it) {
                            0 -> {
                                loadingBar.visibility = View.GONE
                            }

                            1 -> {
                                loadingBar.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }

            else -> {
                (object1 as List<*>).also {
                    activity.run {
                        adapter.run {
                            items = it
                            refresh()
                            if (it.isEmpty()) {
                                placeholderLayout.visibility = View.VISIBLE
                            } else {
                                placeholderLayout.visibility = View.GONE
                            }
                        }
                        // Logged after each list update, e.g. "all app size 0" when the
                        // placeholder is shown.
                        SmartLog.i(
                            "BackgroundAppActivity",
                            "all app size ${it.size}"
                        )
                    }
                }
            }

        }
    }

    companion object {
        const val BACKGROUND_SEARCHING = 0
    }

}
