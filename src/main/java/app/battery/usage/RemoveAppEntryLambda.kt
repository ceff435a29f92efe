/*
 * Deletes one app's saved database entry, matched by its uid and package name, then has the view
 * model rebuild its list with the given sortType.
 */
package app.battery.usage

import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.smartbackground.database.MelriNiaDataBase
import z2.InstalledApp
import kotlinx.coroutines.CoroutineScope

class RemoveAppEntryLambda(
    private val app: InstalledApp,
    private val viewModel: EssentialAppsViewModel,
    private val sortType: Int,
    ) : (suspend (CoroutineScope) -> Unit) {

        override suspend fun invoke(scope: CoroutineScope) {
            val pkgName = app.packageName

            MelriNiaDataBase
                .getInstance(BaseApplication.getAppContext())
                .getDao()
                .deleteEntry(app.uid, pkgName)

            // Runs only after the delete returns, so the reload no longer sees the removed entry.
            viewModel.refreshItem(sortType)
        }
    }
