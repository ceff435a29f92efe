package app.battery.usage

import I0.MultiListenerAdapter
import androidx.lifecycle.C
import androidx.lifecycle.S_2
import z2.BackgroundSettingBean

class SearchViewModel : S_2() {

    val filteredList by lazy { C<ArrayList<BackgroundSettingBean>>() }
    val sourceList by lazy { C<ArrayList<BackgroundSettingBean>>() }
    val loadingState by lazy { C<Int>() }

    var loader: MultiListenerAdapter? = null

    /**
     * Unlike AppListViewModel.refreshFilter, showAll publishes the full source list here, not
     * null. A non-empty query keeps labels containing it, case-insensitively. null is published if
     * sourceList has no value.
     */
    fun filter(query: String?, showAll: Boolean) {
        if (showAll) {
            filteredList.g(sourceList.d())
        } else if (query.isNullOrEmpty()) {
            filteredList.g(sourceList.d())
        } else {
            val baseList: ArrayList<BackgroundSettingBean>? = sourceList.d()
            val subList = if (baseList == null) {
                null
            } else {
                val dest = ArrayList<BackgroundSettingBean>()
                for (element in baseList) {
                    if (element.label.lowercase().contains(query.lowercase())) {
                        dest.add(element)
                    }
                }
                ArrayList(dest)
            }
            filteredList.g(subList)
        }
    }
}
