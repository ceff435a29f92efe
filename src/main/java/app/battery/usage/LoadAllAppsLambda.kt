/*
 * Loads apps through loadRestrictedApps(false) and posts the result to the view model's allApps
 * live data.
 */
package app.battery.usage

import kotlinx.coroutines.CoroutineScope

class LoadAllAppsLambda(private val mViewModel: SmartRecordViewModel?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val allApps = mViewModel!!.loader.loadRestrictedApps(false)
        mViewModel.allApps.postValue(allApps)
    }
}
