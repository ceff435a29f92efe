package app.battery.usage

import I0.MultiListenerAdapter
import androidx.lifecycle.C
import androidx.lifecycle.S_2
import z2.BackgroundSettingBean

class AppListViewModel : S_2() {

    val mainList by lazy { C<List<BackgroundSettingBean>>() }

    private val checkedList by lazy { C<Any?>() }
    private val enabledList by lazy { C<Any?>() }
    private val countList by lazy { C<Any?>() }
    private val sourceList by lazy { C<ArrayList<BackgroundSettingBean>>() }
    private val historyList by lazy { C<Any?>() }
    private val filteredList by lazy { C<ArrayList<BackgroundSettingBean>>() }

    private var loader: MultiListenerAdapter? = null

    /**
     * showAll publishes null rather than the source list. An empty or null query publishes the
     * source list itself. Otherwise labels are matched as case-insensitive substrings. null is
     * published while sourceList holds no value.
     */
    fun refreshFilter(query: String?, showAll: Boolean) {
        if (showAll) {
            filteredList.g(null)
        } else if (query.isNullOrEmpty()) {
            filteredList.g(sourceList.d())
        } else {
            val baseList: ArrayList<BackgroundSettingBean>? = sourceList.d()
            val subList = if (baseList == null) {
                null
            } else {
                val filtered = ArrayList<BackgroundSettingBean>()
                for (item in baseList) {
                    if (item.label.lowercase().contains(query.lowercase())) {
                        filtered.add(item)
                    }
                }
                ArrayList(filtered)
            }
            filteredList.g(subList)
        }
    }

    /**
     * Joins package name and uid with a comma, e.g. "a.b" and 10123 give "a.b,10123".
     */
    fun buildKey(bean: BackgroundSettingBean): String {
        return "" + bean.packageName + "," + bean.uid
    }
}
