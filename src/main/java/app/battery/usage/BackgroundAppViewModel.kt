package app.battery.usage

import androidx.lifecycle.S_2
import app.apps.MultiListenerAdapter
import z2.BackgroundSettingBean

class BackgroundAppViewModel : S_2() {

    var beanStore: MultiListenerAdapter? = null

    /**
     * Built on first access to value, by LiveDataFactory index 1.
     */
    val allowedList: Lazy<Any?> = lazy(LiveDataFactory.allowedListSource)

    /**
     * Starts at 0. FilteredAppsLoader sets it to 1 for the length of a load.
     */
    val loadingState: Lazy<Any?> = lazy(LiveDataFactory.loadingStateSource)

    // Identifies an app per user: "packageName,uid"
    fun createKey(bean: BackgroundSettingBean): String {
        return bean.packageName + "," + bean.uid
    }
}
