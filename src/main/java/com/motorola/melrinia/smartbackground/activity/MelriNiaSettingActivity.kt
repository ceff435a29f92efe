/*
 * Builds the battery-care settings list as ComponentRequest entries and posts it to a
 * BatterySettingViewModel. The smart-background entry is added only when the system resource flag
 * is true, and the restriction-info entry is always added. A MelriNiaSettingObserver watches the
 * model's settingItems LiveData, and another instance handles the adapter's clicks.
 */
package com.motorola.melrinia.smartbackground.activity

import android.content.ComponentName
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.viewModels
import app.base.BaseActivity
import com.motorola.melrinia.R
import app.melrinia.util.MelriNiaHelper
import z2.ComponentRequest
import app.melrinia.settings.MelriNiaSettingObserver
import app.batteryusage.ui.SettingItemAdapter
import usage.BatterySettingViewModel

/**
 * Battery Care Settings.
 */
class MelriNiaSettingActivity : BaseActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val viewModel: BatterySettingViewModel by viewModels()
    val adapter = SettingItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_care_settings)

        val view = findViewById<RecyclerView>(R.id.recycler_view)
        view.layoutManager = LinearLayoutManager(this)
        view.adapter = adapter

        // The items are never set on the adapter here; they reach the screen only through this
        // observer of settingItems.
        viewModel.settingItems.value.observe(this, MelriNiaSettingObserver(this))

        // This is a second MelriNiaSettingObserver, separate from the one registered on the
        // LiveData.
        adapter.listener = MelriNiaSettingObserver(this)
        val items = mutableListOf<ComponentRequest>()
        // When the flag is false, the list holds only the restriction-info entry.
        if (MelriNiaHelper.getSystemResourceBoolean("feature_smart_background_enable")) {
            val component = ComponentName(
                this,
                BackgroundSettingActivity::class.java
            )
            val item = ComponentRequest(
                /* state = */ 0,
                /* requestId = */ R.string.battery_care_smart_background,
                /* sequence = */ R.string.battery_care_smart_background_desc,
                /* pending = */ false,
                /* component = */ component,
                /* callback = */ null
            )
            items.add(item)
        }
        val component = ComponentName(
            this,
            RestrictionInfoActivity::class.java
        )
        val item = ComponentRequest(
            /* state = */ 0,
            /* requestId = */ R.string.battery_care_restriction_info,
            /* sequence = */ R.string.battery_care_restriction_info_desc,
            /* pending = */ false,
            /* component = */ component,
            /* callback = */ null
        )
        items.add(item)
        // postValue dispatches on the main thread later, and the observer registered above then
        // receives the list.
        viewModel.settingItems.value.postValue(items)
    }
}
