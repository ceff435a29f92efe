/*
 * Handles a click on an essential-apps row: it shows the activity's progress bar, then adds or
 * removes the app on a background coroutine. The owner adapter's context must be an
 * EssentialAppsActivity, and a null context does nothing. The activity's selectedIndex is logged
 * and passed to the entry lambda along with the app and the view model.
 */
package app.batteryusage.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import app.accelerate.SmartLog
import app.battery.usage.RemoveAppEntryLambda
import app.battery.usage.SaveAppEntryLambda
import app.click.AppsAdapter
import z2.InstalledApp
import com.motorola.melrinia.smartbackground.activity.EssentialAppsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EssentialAppsClickListener(
    val owner: AppsAdapter,
    val isRemove: Boolean,
    val item: InstalledApp
) : View.OnClickListener {
    override fun onClick(v: View?) {
        (owner.context as EssentialAppsActivity?)?.apply {
            if (isRemove) {
                (this as EssentialAppsActivity).also {
                    SmartLog.i("EssentialAppsActivity", "onItemRemoveClicked, type = ${it.selectedIndex}")
                    // The bar is shown on the main thread before the background work starts; this
                    // listener never hides it.
                    it.progressBar.visibility = View.VISIBLE
                    // viewModelScope ties the work to the view model's lifetime, Dispatchers.IO
                    // keeps it off the main thread, and the launched coroutine's scope is passed
                    // as the lambda's argument.
                    it.viewModel.viewModelScope.launch(Dispatchers.IO) { RemoveAppEntryLambda(item, it.viewModel, it.selectedIndex)(this) }
                }
            } else {
                (this as EssentialAppsActivity).also {
                    SmartLog.i("EssentialAppsActivity", "onItemAddClicked, type = ${it.selectedIndex}")
                    it.progressBar.visibility = View.VISIBLE
                    it.viewModel.viewModelScope.launch(Dispatchers.IO) { SaveAppEntryLambda(item, it.viewModel, it.selectedIndex)(this) }
                }
            }
        }
    }
}
