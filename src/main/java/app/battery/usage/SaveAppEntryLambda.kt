/*
 * Saves an app as a database entry if it is not among the stored entries, stamping firstTime with
 * the current time, then has the view model rebuild its list with the given sortType.
 */
package app.battery.usage

import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.smartbackground.database.MelriNiaDataBase
import app.melrinia.smartbackground.StringArrayFilter
import z2.InstalledApp
import kotlinx.coroutines.CoroutineScope

class SaveAppEntryLambda(
    private val app: InstalledApp?,
    private val viewModel: EssentialAppsViewModel,
    private val sortType: Int,
    ) : (suspend (CoroutineScope) -> Unit) {

        override suspend fun invoke(scope: CoroutineScope) {
            val records = MelriNiaDataBase
                .getInstance(BaseApplication.getAppContext())
                .getDao()
                .queryAll()
            val filtered = records.filterNot { StringArrayFilter.INDEXED_FILTER(it) as Boolean }
            val appList = filtered.toMutableList()
            val index = app

            // Store the app only if it is not saved yet
            if (!appList.contains(index)) {
                index?.firstTime = System.currentTimeMillis()
                MelriNiaDataBase
                    .getInstance(BaseApplication.getAppContext())
                    .getDao()
                    .updateEntry(index)
            }

            // Called whether or not an entry was written.
            viewModel.refreshItem(sortType)
        }
    }
