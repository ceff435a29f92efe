/*
 * Shows two battery-care settings rows in a RecyclerView through a SettingItemAdapter, and acts as
 * the adapter's click listener. The first row is a switch whose initial pending value comes from
 * the turn-off-5G preference and whose action is a SettingsAction. The second row opens
 * EssentialAppsActivity. initView creates the adapter and initData fills it, so they must run in
 * that order.
 */
package com.motorola.melrinia.smartbackground.activity

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.motorola.melrinia.R
import app.accelerate.SmartLog
import z2.ComponentRequest
import app.melrinia.settings.SettingsAction
import app.batteryusage.ui.AppListListener
import app.batteryusage.ui.SettingItemAdapter
import app.accelerate.util.PreferenceUtils

open class ExtremeMelriNiaDetailsActivity : BaseActivity(), AppListListener {
    companion object {
        private const val TAG = "ExtremeDetailsActivity"
    }

    lateinit var mPreferenceUtils: PreferenceUtils
    private lateinit var mAdapter: SettingItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extreme_battery_care_detail)
        // initData writes to mAdapter, which initView sets. Swapping the two calls would throw
        // UninitializedPropertyAccessException.
        initView()
        initData()
    }

    private fun initData() {
        // Adaptive performance is read only to be logged.
        mPreferenceUtils = PreferenceUtils.init(this)
        val hasAdaptivePerformance =
            PreferenceUtils.isAdaptivePerformanceEnabled()
        SmartLog.info(TAG, "adaptivePerformanceEnable = $hasAdaptivePerformance")
        val hasTurnOff5G = PreferenceUtils.isTurnOff5gEnabled()
        SmartLog.info(TAG, "turnOff5gEnable = $hasTurnOff5G")
        // List order is display order: the 5G switch comes first, then the essential-apps link.
        val reqItems = arrayListOf<ComponentRequest>()
        val turnOff5G = ComponentRequest(
            /* state = */ 1,
            /* requestId = */ R.string.setting_turn_off_5g,
            /* sequence = */ 0,
            /* pending = */ hasTurnOff5G,
            /* component = */ null,
            /* callback = */ SettingsAction(this, 2)
        )
        reqItems.add(turnOff5G)
        val essentialAppsRequest = ComponentRequest(
            /* state = */ 0,
            /* requestId = */ R.string.battery_care_essential_apps_to_manage,
            /* sequence = */ R.string.battery_care_essential_apps_to_manage_desc,
            /* pending = */ false,
            /* component = */ ComponentName(this, EssentialAppsActivity::class.java),
            /* callback = */ null
        )
        reqItems.add(essentialAppsRequest)
        mAdapter.items = reqItems
        // The whole list is replaced, so every row is redrawn.
        mAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        val view: RecyclerView = findViewById(R.id.recycler_view)
        view.layoutManager = LinearLayoutManager(this)
        mAdapter = SettingItemAdapter()
        mAdapter.listener = this
        view.adapter = mAdapter
    }

    override fun onItemClickListener(item: Any) {
        // The cast throws ClassCastException if the adapter ever passes something other than a
        // ComponentRequest.
        val request = item as ComponentRequest
        // State 0 opens the item's component, state 1 runs its switch callback.
        when (request.state) {
            0 -> {
                // A failed launch, for example ActivityNotFoundException, is logged and the screen
                // stays open.
                try {
                    val intent = Intent().apply {
                        component = request.component
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    SmartLog.error(TAG, e.message)
                }
            }
            1 -> {
                // A state-1 request must carry a callback, or !! throws. The 5G request built in
                // initData supplies one. Any state other than 0 or 1 is ignored.
                request.callback!!.accept(this, request)
            }
        }
    }
}
