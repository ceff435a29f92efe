package app.apps

import app.accelerate.config.WhiteListParser
import app.accelerate.util.BatteryUtils
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity
import d.CustomBar
import p1.PrefsStore
import p1.StoreFactory
import s0.ConditionRule
import w.ColorLookup
import z.InsetValues
import z2.BackgroundSettingBean
import i.ToolbarCallback
import i.UsageObserver
import i.ViewUtils
import I.InsetsBuilder
import I.InsetsListener
import I.LayoutCompat
import I.ViewTagStore
import I.WindowInsetsBuilder
import I.WindowInsetsCompat
import I.WindowInsetsHelper
import J.PermissionResultListener
import X.ChildLayoutManager
import X.InsetsLayoutParams
import X.ViewOffsetListener
import Z1.CacheDirProvider

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.J_2
import androidx.fragment.app.M_2
import androidx.viewpager2.widget.ViewPager2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * One held object serves every callback. Each method casts `object` to the type it needs, so an
 * instance works only for callbacks matching what it was built with; other calls throw
 * ClassCastException.
 */
class MultiListenerAdapter(@JvmField val `object`: Any?) : ViewOffsetListener, ActivityResultCallback<ActivityResult>,
    InsetsListener, UsageObserver, PermissionResultListener,
    ToolbarCallback {

    constructor() : this(createStore())

    fun listInstalledApps(context: Context): ArrayList<BackgroundSettingBean> {
        val allApps = ArrayList<BackgroundSettingBean>()
        val packageManager = context.packageManager
        val packages = packageManager.getInstalledApplications(0)
        val launcherApps = BatteryUtils.getInstalledLauncherPackages(context)
        for (packageInfo in packages) {
            var packageName = packageInfo.packageName
            // Keeps only launcher-visible, non-system apps that are absent from `object`, which
            // must be a List here. If nothing matches, the result is empty.
            if (launcherApps.contains(packageName) && !(`object` as List<*>).contains(packageName) && (packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                packageName = packageInfo.packageName
                val appInfo = BackgroundSettingBean()
                appInfo.packageName = packageName
                appInfo.label = "" + packageInfo.loadLabel(packageManager)
                val icon = packageInfo.loadIcon(packageManager)
                val bitmap = BatteryUtils.createIconBitmap(context, packageName, icon, packageInfo.targetSdkVersion, BatteryUtils.getUserHandle(BatteryUtils.getUserId(packageInfo.uid)))
                appInfo.icon = BitmapDrawable(context.resources,bitmap).bitmap
                appInfo.uid = packageInfo.uid
                allApps.add(appInfo)
            }
        }
        return allApps
    }


    override fun onQueryChanged(query: String) {
        val activity = `object` as BackgroundSmartActivity
        activity.adapter!!.query = query
        val viewModel = activity.viewModel
        val searchView: SearchView = activity.mSearchView
        viewModel!!.filter(query, searchView.R)
    }

    override fun getChildAt(i: Int): View? {
        val layoutManager = `object` as ChildLayoutManager
        return layoutManager.childAt(i)
    }

    /**
     * Results are paired with launches oldest first. A result with no pending launch, or one whose
     * fragment is gone, is logged and dropped.
     */
    override fun onActivityResult(result: ActivityResult) {
        val fragmentManager = `object` as M_2
        val launchedInfo = fragmentManager.D.pollFirst() as J_2?
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
        } else {
            val who = launchedInfo.c
            val fragment = fragmentManager.c.findFragment(who)
            if (fragment == null) {
                Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            } else {
                fragment.o(launchedInfo.d, result.getResultCode(), result.getData())
            }
        }
    }

    override fun getDecoratedEnd(view: View): Int {
        val insetParams = view.layoutParams as InsetsLayoutParams
        // The decorated end includes the inset and the margin, for example bottom 100 + inset 8 +
        // margin 4 = 112.
        return view.bottom + (view.layoutParams as InsetsLayoutParams).insets.bottom + insetParams.bottomMargin
    }

    override fun getOffsetEnd(): Int {
        val layoutManager = `object` as ChildLayoutManager
        return layoutManager.width - layoutManager.paddingEnd()
    }

    /**
     * The target page comes from the passed view, but the move happens on the rule's pager, and
     * only when its t flag is set. The event is always reported as handled.
     */
    override fun onPageBackward(adapter: View): Boolean {
        val viewPager = `object` as ConditionRule?
        val currentItem = (adapter as ViewPager2).getCurrentItem() - 1
        val pager = (viewPager!!.pager as ViewPager2)
        if (pager.t) {
            pager.b(currentItem)
        }
        return true
    }

    override fun getOffsetStart(): Int {
        return (`object` as ChildLayoutManager).paddingStart()
    }

    override fun getTopDecorationOffset(view: View): Int {
        val insetParams = view.layoutParams as InsetsLayoutParams
        // For example, top 50 - inset 8 - margin 4 = 38.
        return view.top - (view.layoutParams as InsetsLayoutParams).insets.top - insetParams.topMargin
    }

    // Sizes the status guard view to the top inset and consumes that inset while the guard is shown
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val origin = insets.getSystemWindowInsetTop()
        val bar = `object` as CustomBar
        var height = insets.getSystemWindowInsetTop()
        var isShow = false
        // Insets are left unchanged unless the container has margin params.
        if (bar.container != null && bar.container!!.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = bar.container!!.layoutParams as ViewGroup.MarginLayoutParams
            var transformed: Boolean
            if (bar.container!!.isShown) {
                if (bar.insets == null) {
                    bar.insets = Rect()
                    bar.outRect = Rect()
                }
                val inInsets = bar.insets
                val outInsets = bar.outRect
                // The Rect set operator takes left, top and right, then the value as bottom.
                inInsets!![insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight()] = insets.getSystemWindowInsetBottom()
                val top = bar.parent
                // The reflective adjustment is optional. If it is absent or fails, the raw insets
                // are used as margins.
                if (ViewUtils.sComputeFitSystemWindowsMethod != null) {
                    try {
                        ViewUtils.sComputeFitSystemWindowsMethod!!.invoke(top, inInsets, outInsets)
                    } catch (e: Exception) {
                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                    }
                }
                val top1 = inInsets.top
                val l = inInsets.left
                val r = inInsets.right
                val parent = bar.parent
                val store = ViewTagStore.tags
                val rootInsets = WindowInsetsHelper.rootInsets(parent)
                val leftSystemWindowInset = (rootInsets?.getSystemWindowInsetLeft() ?: 0)
                val rightSystemWindowInset = (rootInsets?.getSystemWindowInsetRight() ?: 0)
                // Margins are written only when they differ, so the container's params are
                // reassigned only on a real change.
                if (params.topMargin != top1 || params.leftMargin != l || params.rightMargin != r) {
                    transformed = true
                    params.topMargin = top1
                    params.leftMargin = l
                    params.rightMargin = r
                } else {
                    transformed = false
                }
                val context = bar.context
                // The guard view is created once, only for a positive top inset. It starts GONE
                // and gets its visibility at the end of this method.
                if (top1 > 0 && bar.scrimView == null) {
                    bar.scrimView = View(context)
                    bar.scrimView!!.visibility = View.GONE
                    val lp = FrameLayout.LayoutParams(-1, params.topMargin, Gravity.TOP or Gravity.LEFT)
                    lp.leftMargin = leftSystemWindowInset
                    lp.rightMargin = rightSystemWindowInset
                    bar.parent!!.addView(bar.scrimView, -1, lp)
                } else if (bar.scrimView != null) {
                    val lp = bar.scrimView!!.layoutParams as ViewGroup.MarginLayoutParams
                    if (lp.height != params.topMargin || lp.leftMargin != leftSystemWindowInset || lp.rightMargin != rightSystemWindowInset) {
                        lp.height = params.topMargin
                        lp.leftMargin = leftSystemWindowInset
                        lp.rightMargin = rightSystemWindowInset
                        bar.scrimView!!.layoutParams = lp
                    }
                }
                val showGuard = bar.scrimView != null
                // The color is chosen only while the guard is not visible, based on whether the
                // light status bar flag is set.
                if (showGuard && bar.scrimView!!.visibility != View.VISIBLE) {
                    bar.scrimView!!.setBackgroundColor(if ((LayoutCompat.getWindowSystemUiVisibility(bar.scrimView) and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) ColorLookup.getColor(
                        context,  R.color.error_text_color_light
                    ) else ColorLookup.getColor(context, R.color.error_text_color_dark))
                }
                // The top inset is consumed (set to 0) while a guard exists, unless keepTopInset
                // is set.
                if (!bar.keepTopInset && showGuard) {
                    height = 0
                }
                isShow = showGuard
            } else {
                // When the container is hidden, its top margin is cleared and the guard is hidden.
                isShow = false
                transformed = if (params.topMargin != 0) {
                    params.topMargin = 0
                    true
                } else {
                    false
                }
            }
            if (transformed) {
                bar.container!!.layoutParams = params
            }
        }
        val scrimView = bar.scrimView
        if (scrimView != null) {
            scrimView.visibility = if (isShow) View.VISIBLE else View.GONE
        }
        val result: WindowInsetsCompat
        // New insets are built only when the top value changed. Otherwise the original object
        // passes through.
        if (origin != height) {
            val left = insets.getSystemWindowInsetLeft()
            val right = insets.getSystemWindowInsetRight()
            val bottom = insets.getSystemWindowInsetBottom()
            val builder: InsetsBuilder = WindowInsetsBuilder(insets)
            builder.setInsets(
                InsetValues.of(
                    left,
                    height,
                    right,
                    bottom
                )
            )
            result = builder.build()
        } else {
            result = insets
        }
        return ViewTagStore.onApplyWindowInsets(v, result)
    }

    fun getNetworkCacheDir(): File {
        val cacheProvider = `object` as CacheDirProvider
        val file = File(cacheProvider.context.cacheDir, "lottie_network_cache")
        // A plain file at the cache path is deleted so the directory can be created. The result of
        // mkdirs is not checked.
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
        // This always writes the temp-suffixed name (docache is true).
        val file = File(getNetworkCacheDir(), buildCacheFileName(cacheKey, extension, true))
        try {
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(1024)
                var read: Int
                while ((inputStream.read(buffer).also { read = it }) != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        } finally {
            // The input stream is closed even if writing fails, so callers must not reuse it.
            inputStream.close()
        }
        return file
    }

    companion object {
        private fun createStore(): Any? {
            val appContext = BaseApplication.getAppContext()
            // The factory is chosen once per process: the main process uses
            // WhiteListParser.logger, and other processes use PrefsStore.
            if (StoreFactory.instance == null) {
                if (BatteryUtils.isMainProcess()) {
                    StoreFactory.instance = WhiteListParser.logger
                } else {
                    StoreFactory.instance = PrefsStore()
                }
            }
            return StoreFactory.instance.create(appContext)
        }

        @JvmStatic
        fun buildCacheFileName(
            cacheKey: String,
            extension: FileExtension,
            docache: Boolean
        ): String {
            val stringBuilder = StringBuilder("lottie_cache_")
            // Every non-word character is stripped, for example "a/b-c.1" becomes "abc1". This
            // means keys that differ only in such characters, like "a-b" and "ab", share a file
            // name.
            val fileName = cacheKey.replace("\\W+".toRegex(), "")
            stringBuilder.append(fileName)
            // With docache, the name is "lottie_cache_" + key + ".temp" + extension. Without it,
            // the name is "lottie_cache_" + key + extension.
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
            // Heading is always passed as false. Only the selected flag and the row and column
            // spans vary.
            return MultiListenerAdapter(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected)
            )
        }
    }
}
