/*
 * Loads apps through loadRestrictedApps(true) and posts the result to the view model's smartApps
 * live data.
 */
package app.battery.usage

import kotlinx.coroutines.CoroutineScope

class LoadSmartAppsLambda(private val mViewModel: SmartRecordViewModel?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val smartApps = mViewModel!!.loader.loadRestrictedApps(true)
        mViewModel.smartApps.postValue(smartApps)
    }
}
