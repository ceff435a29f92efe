package app.batteryusage.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import app.accelerate.SmartLog
import app.battery.usage.RemoveAppEntryLambda
import app.battery.usage.SaveAppEntryLambda
import app.click.AppsAdapter
import app.coroutine.AppDispatchers
import app.coroutine.CoroutineLauncher
import z2.InstalledApp
import com.motorola.melrinia.smartbackground.activity.EssentialAppsActivity

class EssentialAppsClickListener(
    val owner: AppsAdapter,
    val isRemove: Boolean,
    val item: InstalledApp
) : View.OnClickListener {
    override fun onClick(v: View?) {
        (owner.context as HistoryViewModel?)?.apply {
            if (isRemove) {
                (this as EssentialAppsActivity).also {
                    SmartLog.i("EssentialAppsActivity", "onItemRemoveClicked, type = ${it.selectedIndex}")
                    // The progress bar is shown before the background job is launched.
                    it.progressBar.visibility = View.VISIBLE
                    // Removal runs on the background dispatcher in the activity's viewModelScope,
                    // for the list chosen by selectedIndex.
                    CoroutineLauncher.launch(it.viewModel.viewModelScope, AppDispatchers.background, RemoveAppEntryLambda(item, it.viewModel, it.selectedIndex, null), 2)
                }
            } else {
                (this as EssentialAppsActivity).also {
                    SmartLog.i("EssentialAppsActivity", "onItemAddClicked, type = ${it.selectedIndex}")
                    it.progressBar.visibility = View.VISIBLE
                    CoroutineLauncher.launch(it.viewModel.viewModelScope, AppDispatchers.background, SaveAppEntryLambda(item, it.viewModel, it.selectedIndex, null), 2)
                }
            }
        }
    }
}
