/*
 * Settings search provider that supplies only raw index rows. It adds a battery care row when the
 * smart-background resource is on and a sleep mode row when the sleep-mode resource is on, and
 * always adds a battery saver row that names a settings fragment class. The rows are written into
 * a MatrixCursor with the standard raw columns. Non-indexable keys and XML resources return null.
 */
package com.motorola.melrinia.provider;

import app.accelerate.SmartLog;
import chart.nodes.TaskConsumer;
import app.melrinia.util.MelriNiaHelper;
import search.SearchIndexRow;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;
import android.util.Log;

import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity;
import com.motorola.melrinia.smartbackground.activity.ScheduleReminderActivity;

import java.util.ArrayList;

public class MySearchProvider extends SearchIndexablesProvider {
    public static final int DEFAULT_VALUE = 0;

    @Override // android.provider.SearchIndexablesProvider, android.content.ContentProvider
    public final boolean onCreate() {
        return true;
    }

    @Override // android.provider.SearchIndexablesProvider
    public final Cursor queryNonIndexableKeys(String[] strArr) {
        return null;
    }

    @Override // android.provider.SearchIndexablesProvider
    public final Cursor queryRawData(String[] strArr) {
        SmartLog.warn("SettingsExtSearchProvider", "queryRawData");
        Log.w("MySearchProvider", "getIndexableRaw");
        ArrayList arrayList = new ArrayList();
        Context context = getContext();
        if (MelriNiaHelper.getSystemResourceBoolean("feature_smart_background_enable")) {
            SearchIndexRow searchIndexRow = new SearchIndexRow();
            searchIndexRow.key = "add_settings_entry_battery_care";
            // Keywords are the title string joined to itself with a comma, and the chained
            // assignment gives title and summary the same string.
            searchIndexRow.keywords = context.getString(2131886149) + "," + context.getString(2131886149);
            searchIndexRow.summary = searchIndexRow.title = context.getString(2131886149);
            // Activity rows launch through the EXTRA_SETTINGS action, targeting this package and
            // the given activity class.
            searchIndexRow.intentAction = "com.android.settings.action.EXTRA_SETTINGS";
            searchIndexRow.intentTargetPackage = context.getPackageName();
            searchIndexRow.intentTargetClass = BackgroundSettingActivity.class.getName();
            arrayList.add(searchIndexRow);
        }
        if (MelriNiaHelper.getSystemResourceBoolean("feature_sleep_mode_enable")) {
            SearchIndexRow searchIndexRow2 = new SearchIndexRow();
            searchIndexRow2.key = "add_settings_entry_sleep_mode";
            searchIndexRow2.keywords = context.getString(2131886175) + "," + context.getString(2131886175);
            searchIndexRow2.summary = searchIndexRow2.title = context.getString(2131886175);
            searchIndexRow2.intentAction = "com.android.settings.action.EXTRA_SETTINGS";
            searchIndexRow2.intentTargetPackage = context.getPackageName();
            searchIndexRow2.intentTargetClass = ScheduleReminderActivity.class.getName();
            arrayList.add(searchIndexRow2);
        }
        // Added unconditionally, so the list holds one to three rows; this row names a settings
        // class instead of intent fields and has no summary.
        SearchIndexRow searchIndexRow3 = new SearchIndexRow();
        searchIndexRow3.key = "add_settings_entry_battery_saver";
        searchIndexRow3.keywords = context.getString(2131886178) + "," + context.getString(2131886178);
        searchIndexRow3.title = context.getString(2131886178);
        searchIndexRow3.className = "com.android.settings.fuelgauge.batteryusage.PowerUsageSummary";
        arrayList.add(searchIndexRow3);
        if (arrayList.isEmpty()) {
            SmartLog.error("SettingsExtSearchProvider", "queryRawData null raw list");
            return null;
        }
        // Each row is passed, in list order, to TaskConsumer together with the cursor built on the
        // raw columns.
        MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        arrayList.forEach(new TaskConsumer(2, this, matrixCursor));
        return matrixCursor;
    }

    @Override // android.provider.SearchIndexablesProvider
    public final Cursor queryXmlResources(String[] strArr) {
        return null;
    }
}
