/*
 * Builds the battery schedule and reminder settings list. onCreate creates ComponentRequest rows:
 * a header, an optional sleep-mode row, a low-battery percentage row, a turn-off-at-full-charge
 * row, a second header and a reminder row. Each row's pending flag is filled from preferences or
 * system settings, and the list is handed to ScheduleSettingsAdapter. Before reading the
 * percentage state, onCreate may reset the global automatic power-save settings. Taps come back
 * through onItemClickListener, which starts the row's component or runs its callback depending on
 * the row's state.
 */
package com.motorola.melrinia.smartbackground.activity;

import app.accelerate.SmartLog;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.PreferenceUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.R;

import java.util.ArrayList;
import java.util.Objects;

import app.melrinia.util.MelriNiaHelper;

import app.melrinia.settings.ScheduleSettingsAdapter;
import app.melrinia.settings.SettingsAction;
import app.melrinia.settings.SettingsWriter;

import app.batteryusage.ui.AppListListener;

import z2.ComponentRequest;

public class ScheduleReminderActivity extends BaseActivity implements AppListListener {
    public static final int defaultValue = 0;
    public PreferenceUtils prefs;
    public ScheduleSettingsAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_reminder);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleSettingsAdapter();
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        Context applicationContext = getApplicationContext();
        prefs = PreferenceUtils.init(applicationContext);
        ArrayList items = new ArrayList();
        ComponentRequest dividerRequest = new ComponentRequest();
        // State 3 rows are section headers, with sequence 0 and a null callback;
        // onItemClickListener ignores them.
        dividerRequest.state = 3;
        dividerRequest.requestId = R.string.smart_schedule_title;
        boolean isReminderEnabled = false;
        dividerRequest.sequence = 0;
        dividerRequest.pending = false;
        dividerRequest.component = null;
        dividerRequest.callback = null;
        items.add(dividerRequest);

        // The sleep-mode row is added only when the system boolean resource
        // feature_sleep_mode_enable is true.
        if (MelriNiaHelper.getSystemResourceBoolean("feature_sleep_mode_enable")) {
            boolean isSleep = PreferenceUtils.isSleepModeEnabled();
            ComponentRequest sleepComponent = new ComponentRequest();
            sleepComponent.state = 1;
            sleepComponent.requestId = R.string.smart_schedule_sleep_mode_title;
            sleepComponent.sequence = R.string.smart_schedule_sleep_mode_state;
            sleepComponent.pending = isSleep;
            sleepComponent.component = null;
            sleepComponent.callback = new SettingsAction(this, 0);
            items.add(sleepComponent);
        }

        // With WRITE_SECURE_SETTINGS, an automatic_power_save_mode of 1 is rewritten to 0,
        // together with a low_power_trigger_level of 0, so the percentage row below reads as off.
        // For example, mode 1 with level 15 becomes mode 0 with level 0 and gives false, while
        // mode 0 with level 20 is left alone and gives true.
        if (BatteryUtils.hasWriteSecureSettingsPermission(applicationContext)) {
            ContentResolver contentResolver = applicationContext.getContentResolver();
            int mode = Settings.Global.getInt(contentResolver, "automatic_power_save_mode", 0);
            SmartLog.i("BatterySaverUtils", "currentMode = " + mode);
            if (mode == 1) {
                Settings.Global.putInt(contentResolver, "low_power_trigger_level", 0);
                Settings.Global.putInt(contentResolver, "automatic_power_save_mode", 0);
            }
        } else {
            SmartLog.i("BatterySaverUtils", "android.permission.WRITE_SECURE_SETTINGS not granted");
        }
        boolean isPercentageModeEnable;
        // The row is on only with the permission, mode 0 and a trigger level above 0; without the
        // permission it shows off, whatever the settings hold.
        if (BatteryUtils.hasWriteSecureSettingsPermission(applicationContext) && Settings.Global.getInt(applicationContext.getContentResolver(), "automatic_power_save_mode", 0) == 0 && Settings.Global.getInt(applicationContext.getContentResolver(), "low_power_trigger_level", 0) > 0) {
            isPercentageModeEnable = true;
        } else {
            isPercentageModeEnable = false;
        }
        SmartLog.i("ScheduleReminderActivity", "isPercentageModeEnable = " + isPercentageModeEnable);
        ComponentRequest component2 = new ComponentRequest();
        component2.state = 2;
        component2.requestId = R.string.low_battery_warning_mode_title;
        component2.sequence = R.string.low_battery_warning_mode_title_hint;
        component2.pending = isPercentageModeEnable;
        component2.component = null;
        component2.callback = new SettingsWriter(0);

        items.add(component2);

        boolean isTurnOffAtMaxLevelEnable;
        // An unset low_power_sticky_auto_disable_enabled counts as 1, so with the permission this
        // row defaults to on; without the permission it is off.
        if (BatteryUtils.hasWriteSecureSettingsPermission(applicationContext) && Settings.Global.getInt(applicationContext.getContentResolver(), "low_power_sticky_auto_disable_enabled", 1) == 1) {
            isTurnOffAtMaxLevelEnable = true;
        } else {
            isTurnOffAtMaxLevelEnable = false;
        }
        SmartLog.i("ScheduleReminderActivity", "isTurnOffAtMaxLevelEnable = " + isTurnOffAtMaxLevelEnable);
        ComponentRequest component3 = new ComponentRequest();
        component3.state = 1;
        component3.requestId = R.string.turn_during_max_charge_level_title;
        component3.sequence = R.string.turn_during_max_charge_level_title_hint;
        component3.pending = isTurnOffAtMaxLevelEnable;
        component3.component = null;
        component3.callback = new SettingsWriter(1);

        items.add(component3);
        ComponentRequest dividerRequest2 = new ComponentRequest();
        dividerRequest2.state = 3;
        dividerRequest2.requestId = R.string.settings_reminder_title;
        dividerRequest2.sequence = 0;
        dividerRequest2.pending = false;
        dividerRequest2.component = null;
        dividerRequest2.callback = null;
        items.add(dividerRequest2);

        // melrinia_reminder_switch defaults to 1. A null app context makes requireNonNull throw,
        // and that or any other read failure is logged and leaves the reminder row off.
        try {
            Context appContext = BaseApplication.getAppContext();
            Objects.requireNonNull(appContext);
            if (MotorolaSettings.Secure.getInt(appContext.getContentResolver(), "melrinia_reminder_switch", 1) == 1) {
                isReminderEnabled = true;
            }
        } catch (Exception e) {
            SmartLog.error("PreferenceUtils", e.getMessage());
        }
        ComponentRequest component5 = new ComponentRequest();
        component5.state = 1;
        component5.requestId = R.string.reminder_item_title;
        component5.sequence = R.string.reminder_item_summary;
        component5.pending = isReminderEnabled;
        component5.component = null;
        component5.callback = new SettingsAction(this, 1);
        items.add(component5);
        // The list is assigned only after every row is built, and refresh() is called once.
        adapter.data = items;
        adapter.refresh();

    }

    @Override
    public final void onItemClickListener(Object obj) {
        ComponentRequest componentRequest = (ComponentRequest) obj;
        int i = componentRequest.state;
        if (i != 0) {
            if (i == 1 || i == 2) {
                componentRequest.callback.accept(this, componentRequest);
                return;
            }
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(componentRequest.component);
            startActivity(intent);
        } catch (Exception e) {
            SmartLog.error("ScheduleReminderActivity", e.getMessage());
        }
    }

}
