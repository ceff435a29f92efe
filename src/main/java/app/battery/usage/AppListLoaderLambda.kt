/*
 * Assembles one flat list of InstalledApp rows and posts it to the view model. The first section
 * holds saved database entries followed by installed packages from
 * SmartBackgroundUtils.excludedPackages. The second holds usage-ranked apps from
 * SmartBackgroundUtils.queryAppUsage. Each section gets a header row only when it is non-empty.
 * The count field marks each row's kind: 1 for headers, 2 for saved entries and 4 for excluded
 * packages, with an unlabelled count-3 row after the second header. Labels and icons are filled in
 * before a single postValue hands the list over.
 */
package app.battery.usage

import android.content.pm.PackageManager
import android.text.TextUtils
import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import app.melrinia.smartbackground.SmartBackgroundUtils
import app.melrinia.smartbackground.SortComparator
import app.melrinia.smartbackground.StringArrayFilter
import z2.InstalledApp
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.database.MelriNiaDataBase
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the monitored, searchable, and usage-priority app lists into the LiveData.
 */
class AppListLoaderLambda(
    private val sortType: Int,
    private val viewModel: EssentialAppsViewModel,
    ) : (suspend (CoroutineScope) -> Unit) {

    /**
     * All PackageManager and database work runs on the caller's dispatcher, and the result reaches
     * observers only through postValue, so this may run off the main thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val mergedList = mutableListOf<InstalledApp>()
        val context = BaseApplication.getAppContext()

        // Load excluded/monitored apps
        val excludedApps = mutableListOf<InstalledApp>()
        val excludedPackages = SmartBackgroundUtils.excludedPackages
        for (pkg in excludedPackages) {
            // A package that is no longer installed throws NameNotFoundException and is skipped,
            // so the excluded section lists only installed apps.
            try {
                val packageInfo = context.packageManager.getPackageInfo(pkg, 0)
                val appInfo = packageInfo.applicationInfo!!
                // Concatenating with an empty string turns the loaded CharSequence label into a
                // String.
                val label = "" + appInfo.loadLabel(context.packageManager)
                val uid = appInfo.uid
                val installedApp = InstalledApp().apply {
                    appType = 0
                    packageName = pkg
                    this.uid = uid
                    firstTime = 0L
                    lastTime = 0L
                    consume = 0.0
                    // count 4 marks an excluded-package row; its icon stays null here and is
                    // loaded by the final loop.
                    count = 4
                    enabled = true
                    this.appInfo = appInfo
                    this.label = label
                    icon = null
                }
                excludedApps.add(installedApp)
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
        }
        excludedApps.sort()

        // Load searchable apps
        val dao = MelriNiaDataBase.getInstance(BaseApplication.getAppContext()).getDao()
        // Entries matched by INDEXED_FILTER are dropped, and each remaining one is tagged count 2
        // and gets a label and icon if it has none.
        val searchableApps = dao.queryAll().filterNot { StringArrayFilter.INDEXED_FILTER(it) }.toMutableList()
        for (app in searchableApps) {
            app.count = 2
            if (TextUtils.isEmpty(app.label)) {
                app.label = BatteryUtils.getAppLabel(app)
            }
            // An icon load failure is logged and leaves the icon null rather than aborting the
            // whole load.
            try {
                if (app.icon == null) {
                    app.icon = BatteryUtils.getAppIcon(app)
                }
            } catch (e: Exception) {
                SmartLog.e2("ExtremeBatterySaverSettingViewModel", e.message)
            }
        }
        searchableApps.sort()
        // Each group is sorted on its own first, so the section reads as sorted saved entries and
        // then sorted excluded packages, not one merged order.
        searchableApps.addAll(excludedApps)

        // The search header is added only when at least one row follows it; with no saved entries
        // and no installed excluded packages there is no header.
        if (searchableApps.size > 0) {
            val searchHeader = InstalledApp().apply {
                count = 1
                label = context.resources.getString(R.string.battery_usage_title_search)
            }
            mergedList.add(searchHeader)
        }
        mergedList.addAll(searchableApps)

        // Load usage-priority apps
        val usageApps = SmartBackgroundUtils.queryAppUsage(sortType)
        // sortType 0 and 1 select SortComparator(4) and SortComparator(5); any other value falls
        // back to InstalledApp's natural order, the same order used for the first section.
        when (sortType) {
            0 -> usageApps.sortWith(SortComparator(4))
            1 -> usageApps.sortWith(SortComparator(5))
            else -> usageApps.sort()
        }

        if (usageApps.size > 0) {
            val priorityHeader = InstalledApp().apply {
                count = 1
                label = context.resources.getString(R.string.battery_usage_title_priority)
            }
            mergedList.add(priorityHeader)
            // This count-3 row carries no label, and the final loop leaves it untouched because it
            // fills only counts 2 and 4.
            mergedList.add(InstalledApp().apply {
                count = 3
            })
        }
        mergedList.addAll(usageApps)

        // Excluded rows get their icons here because they were built with a null icon; headers,
        // the count-3 row and usage rows whose count is neither 2 nor 4 stay as built.
        for (app in mergedList) {
            if (app.count == 2 || app.count == 4) {
                if (TextUtils.isEmpty(app.label)) {
                    app.label = BatteryUtils.getAppLabel(app)
                }
                try {
                    if (app.icon == null) {
                        app.icon = BatteryUtils.getAppIcon(app)
                    }
                } catch (e: Exception) {
                    SmartLog.e2("ExtremeBatterySaverSettingViewModel", e.message)
                }
            }
        }

        // postValue is allowed from a background thread; if several loads post before the main
        // thread runs, observers receive only the latest list.
        viewModel.appListLiveData.value.postValue(mergedList)
    }
}
