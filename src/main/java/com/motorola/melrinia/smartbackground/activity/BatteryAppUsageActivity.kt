/*
 * Shows one app's battery usage over a day or a week and lets the user pick its background setting
 * from three options. onCreate binds the views and labels the three option rows from resource
 * arrays. It then reads the setting bean, usage summary and tab index from the launching intent
 * and pushes them into AppUsageViewModel, whose LiveData observers and the shared click listener
 * drive later updates. updateUI fills the app icon and name and refreshes the bean's type from the
 * stored setting before onCreate decides whether the setting may be changed. updateUsageViews
 * turns the summary's consumption figures into percentages for two progress bars and three labels,
 * choosing day or week figures by usageIndex.
 */
package com.motorola.melrinia.smartbackground.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.icu.text.NumberFormat
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.viewModels
import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import app.base.BaseActivity
import z2.AppUsageSummary
import z2.BackgroundSettingBean
import app.melrinia.settings.AdvancedSettingsEnabledObserver
import app.melrinia.settings.BatteryAppUsageClickListener
import app.melrinia.settings.BatteryAppUsageStateObserver
import app.melrinia.smartbackground.SmartBackgroundUtils
import app.melrinia.util.MelriNiaHelper
import app.battery.usage.AppUsageViewModel
import app.tabs.TabSelectionDispatcher
import com.google.android.material.tabs.TabLayout
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.R
import java.util.Locale

class BatteryAppUsageActivity : BaseActivity() {
    private val tag = "BatteryAppUsageActivity"
    val viewModel: AppUsageViewModel by viewModels()
    /**
     * Read by index 0 to 2 in onCreate, so this array and mSummaryArray must each hold at least
     * three entries, in the order allow, disallow, smart.
     */
    private lateinit var mTitleArray: Array<String>
    private lateinit var mSummaryArray: Array<String>
    lateinit var mCustomizeTimeArray: IntArray
    private lateinit var mAppIcon: ImageView
    private lateinit var mAppName: TextView
    private lateinit var mActiveProgressBar: ProgressBar
    private lateinit var mBackgroundProgressBar: ProgressBar
    private lateinit var mTotalLabel: TextView
    private lateinit var mActiveLabel: TextView
    private lateinit var mBackgroundLabel: TextView
    lateinit var mRadioButtonAllow: RadioButton
    lateinit var mRadioButtonDisAllow: RadioButton
    lateinit var mRadioButtonSmart: RadioButton
    lateinit var mAdvancedSetting: TextView
    lateinit var mTabLayout: TabLayout
    /**
     * Picks the figures updateUsageViews shows: INDEX_DAY selects the day fields, and any other
     * value selects the week fields.
     */
    var usageIndex = INDEX_DAY


    companion object {
        const val INDEX_DAY = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hsm_battery_app_details)
        mTitleArray = resources.getStringArray(R.array.background_setting_array)
        mSummaryArray = resources.getStringArray(R.array.background_setting_description_array)
        mCustomizeTimeArray = resources.getIntArray(R.array.background_customize_time)
        mActiveProgressBar = findViewById(R.id.active_progress_bar)
        mBackgroundProgressBar = findViewById(R.id.background_progress_bar)
        mTotalLabel = findViewById(R.id.tv_usage_summary)
        mActiveLabel = findViewById(R.id.tv_active_summary)
        mBackgroundLabel = findViewById(R.id.tv_background_summary)

        val allowLayout = findViewById<View>(R.id.layout_allow)
        val disallowLayout = findViewById<View>(R.id.layout_disallow)
        val smartLayout = findViewById<View>(R.id.layout_smart)
        mAppIcon = findViewById<ImageView>(R.id.iv_icon)
        mAppName = findViewById<TextView>(R.id.tv_label)
        // Each option row reuses one layout with title, summary and radio_button children, so the
        // same ids are looked up inside each row.
        allowLayout.findViewById<TextView>(R.id.title).text = mTitleArray[0]
        allowLayout.findViewById<TextView>(R.id.summary).text = mSummaryArray[0]
        disallowLayout.findViewById<TextView>(R.id.title).text = mTitleArray[1]
        disallowLayout.findViewById<TextView>(R.id.summary).text = mSummaryArray[1]
        smartLayout.findViewById<TextView>(R.id.title).text = mTitleArray[2]
        smartLayout.findViewById<TextView>(R.id.summary).text = mSummaryArray[2]
        mAdvancedSetting = findViewById(R.id.btn_more)
        mAdvancedSetting.setOnClickListener(
            BatteryAppUsageClickListener(this, 0)
        )

        mRadioButtonAllow = allowLayout.findViewById(R.id.radio_button)
        mRadioButtonDisAllow = disallowLayout.findViewById(R.id.radio_button)
        mRadioButtonSmart = smartLayout.findViewById(R.id.radio_button)

        mTabLayout = findViewById<TabLayout>(R.id.tab_layout)
        val formatter = NumberFormat.getInstance(Locale.getDefault())
        val dayTab = mTabLayout.getTabAt(INDEX_DAY)
        val weekTab = mTabLayout.getTabAt(1)
        val dayString = getString(R.string.battery_usage_timescale_last_n_hours)
        val weekString = getString(R.string.battery_usage_timescale_last_n_days)
        // The tab labels are filled from format strings with locale-formatted numbers, 24 for the
        // day tab and 14 for the week tab, so digits follow the device locale.
        dayTab?.let { it.text = String.format(dayString, formatter.format(24L)) }
        weekTab?.let { it.text = String.format(weekString, formatter.format(14L)) }
        mTabLayout.addOnTabSelectedListener(
            TabSelectionDispatcher(this, 2)
        )

        allowLayout.setOnClickListener(
            BatteryAppUsageClickListener(this, 1)
        )
        disallowLayout.setOnClickListener(
            BatteryAppUsageClickListener(this, 2)
        )
        smartLayout.setOnClickListener(
            BatteryAppUsageClickListener(this, 3)
        )

        mRadioButtonAllow.setOnClickListener(
            BatteryAppUsageClickListener(this, 4)
        )
        mRadioButtonDisAllow.setOnClickListener(
            BatteryAppUsageClickListener(this, 5)
        )
        mRadioButtonSmart.setOnClickListener(
            BatteryAppUsageClickListener(this, 6)
        )

        viewModel.advancedSettingEnabled.value.observe(
            this,
            AdvancedSettingsEnabledObserver(
                this,
                allowLayout,
                disallowLayout,
                smartLayout
            )
        )

        val bean: BackgroundSettingBean? = intent.getParcelableExtra(
            "bean",
            BackgroundSettingBean::class.java
        )

        val usageBean: AppUsageSummary? = intent.getParcelableExtra(
            "usage_bean",
            AppUsageSummary::class.java
        )
        // Defaults to the day tab when the caller passes no index; the same value selects the
        // initial tab below.
        usageIndex = intent.getIntExtra(
            "usage_index",
            INDEX_DAY
        )
        mTabLayout.selectTab(mTabLayout.getTabAt(usageIndex), true)

        // Must run before the enabled check, because updateUI may overwrite bean.type with the
        // stored setting, and the check below may then force that type to 1.
        updateUI(bean)

        // The background setting can only be changed for listed, non-excluded, non-system apps
        if (bean != null) {
            val packageName = bean.packageName
            val model = SmartBackgroundUtils
            val appContext = BaseApplication.getAppContext()
            val appPackageManager = appContext.packageManager
            // True only when the package is listed by BatteryUtils.getInstalledAppInLauncher, is
            // absent from SmartBackgroundUtils.excludedPackages and lacks FLAG_SYSTEM; if the
            // package manager cannot find the package, the error is logged and the setting stays
            // editable.
            val enabled = try {
                val applicationInfo = appPackageManager.getApplicationInfo(packageName, 0)
                val packages = BatteryUtils.getInstalledAppInLauncher(appContext)
                val appPackageName = applicationInfo.packageName
                packages.contains(appPackageName) &&
                    !model.excludedPackages.contains(appPackageName) &&
                    (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0
            } catch (e: PackageManager.NameNotFoundException) {
                SmartLog.e("BackgroundManageModel", e.message)
                true
            }
            // The observer registered on advancedSettingEnabled in onCreate receives this value
            // together with the three option rows.
            viewModel.advancedSettingEnabled.value.value = enabled
            if (!enabled) {
                // The bean and the view model both get type 1, so the shown choice and the stored
                // bean agree for apps whose setting cannot change.
                bean.type = 1
                viewModel.typeLazy.value.value = 1
            } else {
                viewModel.typeLazy.value.value = bean.type
            }
        }
        // Set after the type is settled, so the stored bean already holds the final type; it also
        // feeds the package name to onOptionsItemSelected.
        viewModel.setting.value = bean
        viewModel.usageSummary.value.value = usageBean

        // Registered after the values are set; LiveData hands the current value to each observer
        // once the activity is started, so the first state is drawn without a separate call.
        viewModel.typeLazy.value.observe(
            this, BatteryAppUsageStateObserver(this, 1)
        )
        viewModel.usageSummary.value.observe(
            this, BatteryAppUsageStateObserver(this, 0)
        )
    }

    /**
     * Note: update view components
     */
    fun updateUsageViews() {
        // Does nothing when no usage summary was supplied, so the bars and labels keep their
        // layout defaults.
        val usageSummary = viewModel.usageSummary.value.value
        usageSummary?.let {
            val activeTime = if (usageIndex == INDEX_DAY) {
                it.dayActiveTime
            } else {
                it.weekActiveTime
            }

            val backgroundTime = if (usageIndex == INDEX_DAY) {
                it.dayBackgroundTime
            } else {
                it.weekBackgroundTime
            }
            // The total time shown is the sum of active and background time for the chosen window.
            val deviceUsageTime = activeTime + backgroundTime

            // Percentages are taken against the whole device's consumption, and fractions are
            // dropped: with active 30, background 10 and device 200, this gives 40 * 100 / 200 =
            // 20. A device figure of zero yields 0.
            val deviceUsagePercent: Int = if (usageIndex == INDEX_DAY) {
                if (usageSummary.dayDeviceConsumed > 0) {
                    ((usageSummary.dayActiveConsumed + usageSummary.dayBackgroundConsumed) * 100 / usageSummary.dayDeviceConsumed).toInt()
                } else {
                    0
                }
            } else {
                if (usageSummary.weekDeviceConsumed > 0) {
                    ((usageSummary.weekActiveConsumed + usageSummary.weekBackgroundConsumed) * 100 / usageSummary.weekDeviceConsumed).toInt()
                } else {
                    0
                }
            }

            // With the same figures, active 30 against device 200 gives 15.
            val activePercent: Int = if (usageIndex == INDEX_DAY) {
                if (usageSummary.dayActiveConsumed > 0) {
                    ((usageSummary.dayActiveConsumed) * 100 / (usageSummary.dayDeviceConsumed)).toInt()
                } else {
                    0
                }
            } else {
                if (usageSummary.weekActiveConsumed > 0) {
                    ((usageSummary.weekActiveConsumed) * 100 / (usageSummary.weekDeviceConsumed)).toInt()
                } else {
                    0
                }
            }
            mActiveProgressBar.setProgress(activePercent)
            // The background share is the difference of the two percentages, 20 - 15 = 5 in the
            // example, so the three label values stay consistent.
            val backgroundPeercent = deviceUsagePercent - activePercent
            mBackgroundProgressBar.secondaryProgress = backgroundPeercent

            // The two bars overlap, so whichever shows the smaller value is brought to the front,
            // keeping it from being hidden behind the larger one; on a tie the active bar goes in
            // front.
            if (mActiveProgressBar.progress > mBackgroundProgressBar.secondaryProgress) {
                mBackgroundProgressBar.bringToFront()
            } else {
                mActiveProgressBar.bringToFront()
            }

            val appUsageSummary = resources.getString(R.string.app_details_usage_device_usage)
            val activeUsageSummary = resources.getString(R.string.app_details_usage_active)
            val backgroundUsageSummary = resources.getString(R.string.app_details_usage_background)
            // Each label's format string takes a formatted duration and an integer percentage, in
            // that order.
            mTotalLabel.text =
                String.format(
                    appUsageSummary,
                    BatteryUtils.formatDuration(this, deviceUsageTime),
                    deviceUsagePercent
                )
            mActiveLabel.text =
                String.format(
                    activeUsageSummary,
                    BatteryUtils.formatDuration(this, activeTime),
                    activePercent
                )
            mBackgroundLabel.text =
                String.format(
                    backgroundUsageSummary,
                    BatteryUtils.formatDuration(this, backgroundTime),
                    backgroundPeercent
                )
        }
    }

    /**
     * Note: init view components
     *
     * @param bean background setting bean
     */
    private fun updateUI(
        bean: BackgroundSettingBean?
    ) {
        // Does nothing for a null bean, leaving the icon and name views untouched.
        bean?.let {
            val packageName = it.packageName
            val settingBean =
                MelriNiaHelper.queryBackgroundSetting(it.uid, packageName)
            // A stored setting found for this uid and package replaces the type carried in the
            // intent.
            settingBean?.let { bean -> it.type = bean.type }
            // The icon and label from the bean are used only when both are present; otherwise both
            // are loaded from the package manager.
            if (it.icon != null && !TextUtils.isEmpty(it.label)) {
                mAppIcon.setImageBitmap(it.icon)
                mAppName.text = it.label
            } else {
                try {
                    val applicationInfo =
                        packageManager.getPackageInfo(it.packageName, 0).applicationInfo
                    applicationInfo?.run {
                        val drawable = loadIcon(packageManager)
                        // The icon bitmap is built for the user derived from the app's uid, so
                        // apps of other profiles get a matching icon.
                        val icon = BatteryUtils.createIconBitmap(
                            this@BatteryAppUsageActivity, it.packageName, drawable,
                            targetSdkVersion, BatteryUtils.getUserHandle(BatteryUtils.getUserId(it.uid))
                        )
                        mAppIcon.setImageBitmap(icon)
                        it.label = loadLabel(packageManager).toString()
                    }
                } catch (e: Exception) {
                    // On any failure the error is logged, the icon stays unset and the bean's
                    // existing label is still shown below.
                    SmartLog.e(tag, e.message)
                }
                mAppName.text = it.label

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.app_details_action_menu, menu)
        val infoMenu = menu.findItem(R.id.app_info)
        // The menu item uses a custom ImageView action view, so its click goes through the shared
        // click listener rather than the menu selection callback.
        val icon = infoMenu.actionView as ImageView
        icon.setBackgroundResource(R.drawable.hsm_app_info_icon)
        icon.setOnClickListener(
            BatteryAppUsageClickListener(
                this,
                7
            )
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.app_info) {
            // Opens the system power usage detail screen for the app, with the package taken from
            // the view model's current setting.
            val intent = Intent("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL")
            intent.data = Uri.parse("package:${viewModel.setting.value?.packageName}")
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }
}
