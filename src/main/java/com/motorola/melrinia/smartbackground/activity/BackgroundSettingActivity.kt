/*
 * Drives the smart background settings screen: a switch that turns the feature on and off, a tab
 * layout and pager of fragments, an app list, and a search action in the toolbar. The enabled
 * state is kept in two places, a preference and the view model's LiveData, and each path that
 * changes it (toggle, activity result, resume, startup check) writes both or reloads one from the
 * other. Turning the feature on depends on usage-stats permission, so the toggle, startup and
 * activity result paths either recheck that permission or open showPermissionDialog. The search
 * view is built in onCreateOptionsMenu, and the back and home handlers collapse it before they
 * finish the activity.
 */
package com.motorola.melrinia.smartbackground.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.tabs.TabLayout
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.R
import com.motorola.melrinia.provider.MelriNiaProvider

import animation.AnimatorUpdateListener
import app.base.BaseActivity
import app.batteryusage.BackgroundAppsFragment
import app.batteryusage.BackgroundSummaryFragment
import app.ui.dialog.DialogBuilder
import app.melrinia.util.MelriNiaHelper
import app.accelerate.SmartLog
import app.melrinia.settings.BackgroundSettingCallback
import app.melrinia.settings.DialogDismissListener
import app.melrinia.settings.DialogShowListener
import app.melrinia.settings.PageChangeListener
import app.melrinia.settings.SmartBackgroundPagerAdapter
import app.melrinia.settings.ToolbarClickListener
import app.melrinia.settings.UsageAccessClickListener
import app.accelerate.store.BatteryDataHelper
import app.tabs.TabSelectionDispatcher
import app.task.TaskRunner
import app.batteryusage.ui.BatteryUsageAdapter
import app.battery2.UsageMapper
import app.accelerate.util.BatteryUtils
import app.accelerate.util.PreferenceUtils
import app.battery.usage.AppListViewModel
import com.motorola.melrinia.widget.WrapContentHeightViewPager

/**
 * Listeners and observers are helper objects built with this activity and an integer. The fields
 * are public and mutable, so any of those helpers may read or replace them.
 */
class BackgroundSettingActivity: BaseActivity() {

    /**
     * Scoped to this activity by viewModels(), so it outlives configuration changes and holds the
     * list, loading state and enabled flag observed in onCreate.
     */
    val viewModel: AppListViewModel by viewModels()

    lateinit var mViewPager : WrapContentHeightViewPager
    lateinit var mTabLayout: TabLayout

    lateinit var mSearchView: SearchView
    var mSearchMenu: MenuItem? = null
    var mFeedBackMenu: MenuItem? = null
    /**
     * Set once in onCreate from a package query; updateMenuItems copies it onto the feedback item.
     */
    var feedbackAvailable = false
    /**
     * Starts true, so the search item stays hidden on the first menu preparation until something
     * sets this false and the menu is prepared again.
     */
    var searchHidden = true

    val summaryFragment = BackgroundSummaryFragment()
    val appsFragment =  BackgroundAppsFragment()

    val adapter = BatteryUsageAdapter(1)
    lateinit var mRecycleView: RecyclerView
    lateinit var container: LinearLayout
    lateinit var mLayoutSwitch: LinearLayout
    lateinit var mSmartBackgroundSwitch: MaterialSwitch
    lateinit var progressBar: ProgressBar
    lateinit var placeholderLayout: ConstraintLayout
    lateinit var mIconCheck: Drawable
    lateinit var scrollView: NestedScrollView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_background)
        mSmartBackgroundSwitch = findViewById(R.id.switch_smart_background)
        progressBar = findViewById(R.id.pb_loading)
        placeholderLayout = findViewById(R.id.ll_placeholder)
        mRecycleView = findViewById(R.id.recycler_view)
        scrollView = findViewById(R.id.scroll_view)

        // The `!!` makes onCreate throw if the drawable cannot be loaded; the bounds are fixed at
        // its minimum size so it can be drawn without a later setBounds call.
        mIconCheck = getDrawable(R.drawable.ic_check_circle)!!
        val width = mIconCheck.minimumWidth
        val height = mIconCheck.minimumHeight
        mIconCheck.setBounds(Rect(0, 0, width, height))

        mLayoutSwitch = findViewById(R.id.ll_switch)
        mLayoutSwitch.setOnClickListener(ToolbarClickListener(this, 1))
        // The list starts hidden, and this class never makes it visible itself.
        mRecycleView.visibility = View.GONE

        container = findViewById(R.id.container)

        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.adapter = adapter

        mSmartBackgroundSwitch.setOnClickListener(ToolbarClickListener(this, 2))

        mTabLayout = findViewById(R.id.tab_layout)

        mTabLayout.addOnTabSelectedListener(TabSelectionDispatcher(this, 1))

        mViewPager = findViewById(R.id.view_pager)
        mViewPager.adapter = SmartBackgroundPagerAdapter(this, supportFragmentManager)

        mViewPager.addOnPageChangeListener(PageChangeListener(this))

        // Each observer takes this activity as lifecycle owner, so it gets updates only while the
        // activity is at least started and is removed on destroy. Every registration passes the
        // same callback class with a different integer.
        viewModel.loadingState
            .observe(this, BackgroundSettingCallback(this, 3))

        viewModel.smartBackgroundEnabled.observe(this, BackgroundSettingCallback(this, 4))

        adapter.setListener(BackgroundSettingCallback(this, 5))

        val noUsageAnimationView = findViewById<LottieAnimationView>(R.id.lottie_view)
        if (isNightMode(this)) {
            noUsageAnimationView.setAnimation(R.raw.no_usage_dark)
        } else {
            noUsageAnimationView.setAnimation(R.raw.no_usage_light)
        }

        val intent = Intent(ACTION_FEEDBACK)
        val resolveInfoList = packageManager?.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES)
        // Elvis binds tighter than the comparison, so this reads (size ?: 0) > 0: a null package
        // manager or null result gives 0 and hides feedback, while one matching activity gives
        // true.
        feedbackAvailable = resolveInfoList?.size ?: 0 > 0

        // smartBackgroundEnabled now has two observers, with codes 4 and 0, and both run on each
        // change.
        viewModel.smartBackgroundEnabled
            .observe(this, BackgroundSettingCallback(this, 0))

        // The guide is shown until both this screen and battery care have been launched once
        PreferenceUtils.init(this)
        // Trace: on a first launch the preference is false, the provider is never asked and the
        // guide shows; on a later launch the provider is queried, and a null bundle or a false
        // "ever_launch" still shows it.
        var showGuide = true
        if (PreferenceUtils.prefs.getBoolean("ever_launch_smart_background_setting", false)) {
            PreferenceUtils.init(this)
            val getArgs = Bundle()
            getArgs.putString("type", "get")
            val result = BaseApplication.getAppContext().contentResolver.call(
                MelriNiaProvider.CONTENT_URI, "method_ever_launch_battery_care", null, getArgs
            )
            showGuide = result == null || !result.getBoolean("ever_launch", false)
        }
        if (showGuide) {
            // The positive button is given no click listener here; the dialog's only other hook is
            // the show listener attached below.
            val builder = DialogBuilder(this)
            val view =
                LayoutInflater.from(this).inflate(R.layout.layout_smart_guide_permission, null)
            builder.setView(view)
            builder.setPositiveButton(R.string.get_access, null)
            val dialog = builder.create()
            val gifImageView = view.findViewById<LottieAnimationView>(R.id.lottie_view)
            if (isNightMode(this)) {
                gifImageView.setAnimation(R.raw.no_usage_dark)
            } else {
                gifImageView.setAnimation(R.raw.no_usage_light)
            }
            // Window features must be requested before the dialog's content is set, which happens
            // when it is first shown, so this comes before show().
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = dialog.window
            window?.setBackgroundDrawableResource(R.color.popup_drawable_bg)
            dialog.setOnShowListener(DialogShowListener(dialog, this, 1))
            dialog.show()
            // The width is applied after show(), once the dialog window exists and is attached.
            BatteryUtils.setDialogWidth(dialog, this)
        }

        // Both launch flags are written only after the guide check, so that check always sees the
        // values left by earlier launches.
        PreferenceUtils.init(this)
        PreferenceUtils.putBoolean2("ever_launch_smart_background_setting", true)

        PreferenceUtils.init(this)
        val putArgs = Bundle()
        putArgs.putString("type", "put")
        BaseApplication.getAppContext().contentResolver.call(
            MelriNiaProvider.CONTENT_URI, "method_ever_launch_battery_care", null, putArgs
        )

        viewModel.filteredList.observe(this, BackgroundSettingCallback(this, 2))

        // Example: with repeatCount 4 and REVERSE the fade runs five 200 ms passes, one second in
        // all. It goes from transparent (0) to the accent colour and back twice, then ends on the
        // accent colour.
        if(this.intent.getBooleanExtra("high_light", false)) {
            MelriNiaHelper.cancelFdnNotification()
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), 0, getColor(R.color.colorAccent))
            animator.setDuration(200)
            val drawable =
                MelriNiaHelper.getDrawable(this, R.drawable.rounded_rectangle_second)
            animator.addUpdateListener(
                AnimatorUpdateListener(
                    drawable,
                    this
                )
            )
            animator.repeatMode = ValueAnimator.REVERSE
            animator.repeatCount = 4
            animator.start()
        }

        // Startup consistency check: if the preference is still on but usage-stats access is
        // missing, the preference is switched off first and the dialog then asks for access again.
        PreferenceUtils.init(this)
        if (PreferenceUtils.isSmartBackgroundEnabled() &&
            !UsageMapper.hasUsageStatsPermission(this)
        ) {
            PreferenceUtils.init(this)
            PreferenceUtils.setSmartBackgroundEnabled(false)
            showPermissionDialog()
        }
    }

    /**
     * Builds the usage-access prompt from a custom title view and a custom button row rather than
     * the builder's own buttons. Both buttons get a UsageAccessClickListener holding the dialog
     * and this activity, told apart by argument order. Touching outside does not cancel it.
     */
    fun showPermissionDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val dialogView: View = layoutInflater.inflate(R.layout.usage_dialog_message_drawable, null)
        builder.setCustomTitle(dialogView)
        val msgTv = dialogView.findViewById<TextView>(R.id.dialog_title)
        msgTv.setText(R.string.restriction_permission_dialog_title)
        msgTv.gravity = Gravity.CENTER_HORIZONTAL
        msgTv.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // A marquee only scrolls when the view is selected, single line and focusable, so all of
        // these are set together; with a repeat limit of 1 the title scrolls once.
        msgTv.isSelected = true
        msgTv.isSingleLine = true
        msgTv.isFocusable = true
        msgTv.isFocusableInTouchMode = true
        msgTv.marqueeRepeatLimit = 1
        msgTv.ellipsize = TextUtils.TruncateAt.MARQUEE
        val next_layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_button_view, null)
        builder.setView(next_layout)
        val noBtn = next_layout.findViewById<Button>(R.id.alert_dialog_cancel_btn)
        val allowBtn = next_layout.findViewById<Button>(R.id.alert_dialog_ok_btn)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setOnDismissListener(DialogDismissListener(this))
        noBtn.setOnClickListener(UsageAccessClickListener(this, alertDialog))
        allowBtn.setOnClickListener(UsageAccessClickListener(alertDialog, this))
        alertDialog.show()
    }

    /**
     * Runs on each return to the screen, so the list is reloaded and the switch state is read
     * again from the preference. This picks up changes made elsewhere, such as by the startup
     * check or by another screen.
     */
    public override fun onResume() {
        super.onResume()
        viewModel.loadAppList()
        PreferenceUtils.init(this)
        viewModel.smartBackgroundEnabled.postValue(PreferenceUtils.isSmartBackgroundEnabled())
    }

    /**
     * Example: with the feature off, permission granted but user agreement still required, the
     * dialog opens and nothing changes; with the feature on, it is turned off with no checks.
     * postValue delivers on a later main-thread pass, while the preference write happens at once.
     */
    fun toggleSmartBackground() {
        PreferenceUtils.init((this))
        val status = PreferenceUtils.isSmartBackgroundEnabled()
        if (!status) {
            PreferenceUtils.init(this)
            if (PreferenceUtils.getRequireUserAgree() || !UsageMapper.hasUsageStatsPermission(this)) {
                showPermissionDialog()
                return
            }
        }
        viewModel.smartBackgroundEnabled.postValue(!status)
        PreferenceUtils.init(this)
        PreferenceUtils.setSmartBackgroundEnabled(!status)
    }

    /**
     * Only request code 1000 is handled, and resultCode is ignored. Permission is checked again
     * directly: if granted, the feature is enabled in both the LiveData and the preference,
     * otherwise state is left as it was.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            if (UsageMapper.hasUsageStatsPermission(this)) {
                viewModel.smartBackgroundEnabled.postValue(true)
                PreferenceUtils.init(this)
                PreferenceUtils.setSmartBackgroundEnabled(true)
            }
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.battery_care_menu, menu)

        mSearchMenu = menu.findItem(R.id.search_menu)
        // The `!!` and the cast make menu creation throw if the menu has no search item or if its
        // action view is not an AppCompat SearchView.
        mSearchView = mSearchMenu!!.actionView as SearchView

        mFeedBackMenu = menu.findItem(R.id.feedback_menu)

        // post() defers the task until the view's message queue runs it, after this method has
        // finished configuring the search view.
        mSearchView.post(TaskRunner(15, this))

        mSearchView.queryHint = getString(R.string.battery_care_apps_search)

        mSearchView.setOnQueryTextListener(BatteryDataHelper(10, this))

        mSearchView.setOnSearchClickListener(ToolbarClickListener(this, 0))

        mSearchView.setOnCloseListener(BackgroundSettingCallback(this, 1))

        val magImage = mSearchView.findViewById<ImageView>(androidx.appcompat.R.id.search_button)
        magImage.setImageResource(R.drawable.ic_motomode_action_search)
        val closeImage = mSearchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
        val padding = resources.getDimensionPixelOffset(R.dimen.search_close_padding)
        val paddingEnd = resources.getDimensionPixelOffset(R.dimen.search_close_padding_end)
        closeImage.setPadding(padding, 0, paddingEnd, 0)

        val displayMetrics = resources.displayMetrics
        // Caps the expanded search field at the screen width so it can span the whole toolbar.
        mSearchView.maxWidth = displayMetrics.widthPixels
        val manager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val info = manager.getSearchableInfo(componentName)
        mSearchView.setSearchableInfo(info)

        val searchButton = mSearchView.findViewById<View>(androidx.appcompat.R.id.search_src_text)
        val textView = searchButton as AutoCompleteTextView
        val searchPlate = mSearchView.findViewById<View>(androidx.appcompat.R.id.search_edit_frame)
        val searchUnderLine = mSearchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
        searchUnderLine.setBackgroundColor(Color.TRANSPARENT)
        // The margin and padding changes come after the reflective write in the same try. If the
        // field is absent or inaccessible, the exception is logged and those changes are skipped
        // as well.
        try {
            // Swap the cursor drawable through the private TextView field
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f[textView] = R.drawable.text_cursor
            val lp = searchPlate.layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = 0
            lp.rightMargin = 0
            searchPlate.layoutParams = lp
            textView.setPadding(0,0,0,0)
        } catch (e: Exception) {
            SmartLog.e("BackgroundSettingActivity", e.message)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs before the menu is shown and after each invalidation, so a change to searchHidden or
     * feedbackAvailable shows on the next prepare.
     */
    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateMenuItems()
        return super.onPrepareOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home mirrors onBackPressed: an expanded search is collapsed, the app bar expanded
            // again and the filter reset with a null query; only when search is closed does the
            // activity finish.
            android.R.id.home -> {
                if (!mSearchView.isIconified) {
                    mSearchView.onActionViewCollapsed()
                    mSearchView.isIconified = true
                    val appBarLayout: AppBarLayout? = getAppBarLayout()
                    if (appBarLayout != null) {
                        appBarLayout.setExpanded(true)
                    }
                    viewModel.applyFilter(null, true)
                } else {
                    finish()
                }
                return true
            }
            R.id.feedback_menu -> {
                try {
                    // A failure to start the feedback screen is logged rather than thrown, and the
                    // item is still reported as handled.
                    startMotorolaFeedbackActivity(null)
                } catch (e: Exception) {
                    SmartLog.e("BackgroundSettingActivity", e.message)
                }
                return true
            }
            R.id.battery_settings -> {
                val batteryAppList = Intent(this, RestrictionInfoActivity::class.java)
                startActivity(batteryAppList)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads mSearchView, which only onCreateOptionsMenu sets, so this relies on the menu having
     * been created before back is pressed.
     */
    override fun onBackPressed() {
        if (!mSearchView.isIconified) {
            mSearchView.onActionViewCollapsed()
            mSearchView.isIconified = true
            val appBarLayout: AppBarLayout? = getAppBarLayout()
            appBarLayout?.setExpanded(true)
            viewModel.applyFilter(null, true)
        } else {
            finish()
        }
    }

    /**
     * Changes nothing for the search item until the menu exists. The search view's own visibility
     * follows the item, so the view cannot show while the item is hidden.
     */
    fun updateMenuItems() {
        mSearchMenu?.let {
            if (searchHidden) {
                it.isVisible = false
                mSearchView.visibility = View.GONE
            } else {
                it.isVisible = true
                mSearchView.visibility = View.VISIBLE
            }
        }
        mFeedBackMenu?.isVisible = feedbackAvailable
    }

    companion object{
        const val DEFAULT_VALUE = 0
    }
}
