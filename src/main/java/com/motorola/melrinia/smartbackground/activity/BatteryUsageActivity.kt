/*
 * Shows battery usage on two tabs, one for 24 hours and one for 14 days, held in a ViewPager2
 * driven by a BatteryUsagePagerAdapter, along with the time of the last full charge. Numbers in
 * the tab and label texts are formatted for the default locale. The activity shares one
 * HistoryViewModel, created by viewModels(), and onCreate asks it to refresh. The options menu
 * flips the model's showAll flag, then rebuilds the sorted record list and picks the matching item
 * list, posting both to the model's LiveData.
 */
package com.motorola.melrinia.smartbackground.activity

import android.icu.text.NumberFormat
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseActivity
import app.batteryusage.BatteryUsageFragment
import app.batteryusage.BatteryUsageFragment2
import com.google.android.material.tabs.TabLayout
import com.motorola.melrinia.R
import app.melrinia.smartbackground.RecordComparator
import app.melrinia.settings.BatteryUsagePagerAdapter
import app.tabs.TabSelectionDispatcher
import app.battery.usage.HistoryViewModel
import app.accelerate.util.PreferenceUtils
import java.util.Date
import java.util.Locale

class BatteryUsageActivity : BaseActivity() {
    private lateinit var mTabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    private lateinit var mTvTime: TextView
    private lateinit var mTvChargeFullLabel: TextView
    /**
     * Scoped to this activity, so getViewModel returns the same instance that onCreate refreshes
     * and the menu handler updates.
     */
    private val usageViewModel: HistoryViewModel by viewModels()

    fun getViewModel(): HistoryViewModel = usageViewModel

    val usageFragment = BatteryUsageFragment()
    val usageFragment2 = BatteryUsageFragment2()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_usage)

        mTabLayout = findViewById(R.id.tab_layout)
        mTvChargeFullLabel = findViewById(R.id.tv_last_charge_full_label)
        // Formatting 100, 24 and 14 through the locale's NumberFormat lets the labels use local
        // digits and grouping instead of the plain Kotlin toString.
        val numberFormat = NumberFormat.getInstance(Locale.getDefault())
        val chargeFullString = getString(R.string.charge_full)
        mTvChargeFullLabel.text = String.format(chargeFullString, numberFormat.format(100L))
        // getTabAt returns null when the layout has fewer tabs than the index, so the text is set
        // only for tabs that exist.
        val tab1 = mTabLayout.getTabAt(0)
        val tab2 = mTabLayout.getTabAt(1)
        val dayString = getString(R.string.twenty_four_hours_usage)
        val weekString = getString(R.string.fourteen_days_usage)
        if (tab1 != null) tab1.setText(String.format(dayString, numberFormat.format(24L)))
        if (tab2 != null) tab2.setText(String.format(weekString, numberFormat.format(14L)))
        mTvTime = findViewById(R.id.tv_time)

        mTabLayout.addOnTabSelectedListener(TabSelectionDispatcher(this, 3))
        viewPager = findViewById(R.id.view_pager)
        // Swiping is turned off, so pages can change only through code, never by a drag gesture.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = BatteryUsagePagerAdapter(this)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {})

        usageViewModel.refreshBatteryUsage()

        // init has to run before getBatteryLastFullChargeTime reads preferences.
        PreferenceUtils.init(this)
        val lastFullChargeTime = PreferenceUtils.getBatteryLastFullChargeTime()
        // A stored time of zero or less counts as no recorded full charge and shows "-".
        if (lastFullChargeTime > 0) {
            // The skeleton follows the device's 24-hour setting, and getBestDateTimePattern adapts
            // it to the locale. For 14:05 a 24-hour device shows "14:05", while a 12-hour English
            // device gets a pattern such as "h:mm a" and shows "2:05 PM".
            val format = DateFormat.format(
                DateFormat.getBestDateTimePattern(
                    Locale.getDefault(), if (DateFormat.is24HourFormat(this)) "H:mm" else "h:mm"
                ), Date(lastFullChargeTime)
            ).toString()
            mTvTime.text = format
        } else {
            mTvTime.text = "-"
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.battery_usage_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.show_all_records -> {
                // The new flag value drives the title and both lists below, so it must be flipped
                // first.
                usageViewModel.showAll = !usageViewModel.showAll
                item.title = getString(if (usageViewModel.showAll) R.string.menu_show_all_records_checked else R.string.menu_show_all_records)

                // With showAll false, only records whose active is false are kept. A null
                // historyList gives a null list, and that null is posted.
                val list = if (usageViewModel.showAll) {
                    usageViewModel.historyList
                } else {
                    usageViewModel.historyList?.filter { !it.active }
                }
                val sortedList = list?.sortedWith(RecordComparator(8))
                // postValue delivers on the main thread later. If several posts arrive before
                // delivery, observers see only the last one.
                usageViewModel.resultLiveData.postValue(sortedList)
                val filteredList = if (usageViewModel.showAll) {
                    usageViewModel.allItems
                } else {
                    usageViewModel.filteredItems
                }
                usageViewModel.filteredLiveData.postValue(filteredList)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
