/*
 * Wraps one untyped value and casts it to a different type in each method, so only the methods
 * matching what was passed in will work: a list of package names for listInstalledApps, the search
 * activity for onQueryTextChange, a RecyclerView.LayoutManager for the layout-edge helpers, or a
 * Context for the cache directory. The no-argument constructor fills the value with the not-kill
 * white list from createStore. writeCacheFile builds its target from getNetworkCacheDir and
 * buildCacheFileName.
 */
package app.apps

import app.accelerate.config.WhiteListParser
import app.accelerate.util.BatteryUtils
import com.airbnb.lottie.network.FileExtension
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.provider.MelriNiaProvider
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity
import z2.BackgroundSettingBean

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class MultiListenerAdapter(@JvmField val `object`: Any?) : SearchView.OnQueryTextListener {

    constructor() : this(createStore())

    /**
     * Keeps an app only if it is in the launcher set, is absent from the held list and lacks
     * FLAG_SYSTEM; the held value must be a List or the cast fails.
     */
    fun listInstalledApps(context: Context): ArrayList<BackgroundSettingBean> {
        val allApps = ArrayList<BackgroundSettingBean>()
        val packageManager = context.packageManager
        val packages = packageManager.getInstalledApplications(0)
        val launcherApps = BatteryUtils.getInstalledAppInLauncher(context)
        for (packageInfo in packages) {
            var packageName = packageInfo.packageName
            if (launcherApps.contains(packageName) && !(`object` as List<*>).contains(packageName) && (packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                packageName = packageInfo.packageName
                val appInfo = BackgroundSettingBean()
                appInfo.packageName = packageName
                // Concatenating with an empty string turns the loaded CharSequence label into a
                // String.
                appInfo.label = "" + packageInfo.loadLabel(packageManager)
                val icon = packageInfo.loadIcon(packageManager)
                // The user handle is derived from the app's uid through its user id.
                val bitmap = BatteryUtils.createIconBitmap(context, packageName, icon, packageInfo.targetSdkVersion, BatteryUtils.getUserHandle(BatteryUtils.getUserId(packageInfo.uid)))
                appInfo.icon = BitmapDrawable(context.resources,bitmap).bitmap
                appInfo.uid = packageInfo.uid
                allApps.add(appInfo)
            }
        }
        return allApps
    }


    /**
     * Stores the query on the activity's adapter, then filters through the view model, passing
     * whether the search view is iconified; returning true marks the change as handled.
     */
    override fun onQueryTextChange(query: String): Boolean {
        val activity = `object` as BackgroundSmartActivity
        activity.adapter!!.extra = query
        val viewModel = activity.viewModel
        val searchView: SearchView = activity.mSearchView
        viewModel!!.filter(query, searchView.isIconified)
        return true
    }

    /**
     * Returning false leaves submit handling to the SearchView's default behavior.
     */
    override fun onQueryTextSubmit(query: String): Boolean = false

    fun getChildAt(i: Int): View? {
        val layoutManager = `object` as RecyclerView.LayoutManager
        return layoutManager.getChildAt(i)
    }

    /**
     * Bottom edge including decoration plus the bottom margin, e.g. decorated bottom 200 and
     * margin 8 give 208.
     */
    fun getDecoratedEnd(view: View): Int {
        val insetParams = view.layoutParams as RecyclerView.LayoutParams
        return (`object` as RecyclerView.LayoutManager).getDecoratedBottom(view) + insetParams.bottomMargin
    }

    /**
     * Width minus end padding, e.g. width 1080 and paddingEnd 16 give 1064.
     */
    fun getOffsetEnd(): Int {
        val layoutManager = `object` as RecyclerView.LayoutManager
        return layoutManager.width - layoutManager.paddingEnd
    }

    fun getOffsetStart(): Int {
        return (`object` as RecyclerView.LayoutManager).paddingStart
    }

    /**
     * Decorated top minus the top margin, e.g. 50 minus 4 gives 46.
     */
    fun getTopDecorationOffset(view: View): Int {
        val insetParams = view.layoutParams as RecyclerView.LayoutParams
        return (`object` as RecyclerView.LayoutManager).getDecoratedTop(view) - insetParams.topMargin
    }

    fun getNetworkCacheDir(): File {
        val cacheProvider = `object` as Context
        val file = File(cacheProvider.cacheDir, "lottie_network_cache")
        // A plain file at this path would block creating the directory, so it is removed first.
        if (file.isFile) {
            file.delete()
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    @Throws(IOException::class)
    fun writeCacheFile(
        cacheKey: String,
        inputStream: InputStream,
        extension: FileExtension
    ): File {
        // Passing true adds the ".temp" marker before the extension.
        val file = File(getNetworkCacheDir(), buildCacheFileName(cacheKey, extension, true))
        try {
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(1024)
                var read: Int
                // Copies in 1024-byte chunks until read returns -1, writing only the bytes
                // actually read.
                while ((inputStream.read(buffer).also { read = it }) != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        } finally {
            // The input stream is closed even when writing throws, while use closes the output
            // stream.
            inputStream.close()
        }
        return file
    }

    companion object {
        private fun createStore(): Any? {
            val appContext = BaseApplication.getAppContext()
            // The main process asks WhiteListParser.whiteListStore, and other processes ask the provider.
            if (BatteryUtils.isMainProcess()) {
                return WhiteListParser.whiteListStore.getWhiteList(appContext)
            } else {
                return appContext.contentResolver.call(MelriNiaProvider.CONTENT_URI, "method_white_list_not_kill", null, null)
                    ?.getStringArrayList("list")
            }
        }

        @JvmStatic
        fun buildCacheFileName(
            cacheKey: String,
            extension: FileExtension,
            docache: Boolean
        ): String {
            val stringBuilder = StringBuilder("lottie_cache_")
            val fileName = cacheKey.replace("\\W+".toRegex(), "")
            stringBuilder.append(fileName)
            stringBuilder.append(if (docache) ".temp" + extension.extension else extension.extension)
            return stringBuilder.toString()
        }

        @JvmStatic
        fun obtainCollectionItemInfo(
            selected: Boolean,
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int
        ): MultiListenerAdapter {
            // The wrapped value is a CollectionItemInfo with heading set to false, so none of the
            // cast-based methods suit this instance.
            return MultiListenerAdapter(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected)
            )
        }
    }
}
