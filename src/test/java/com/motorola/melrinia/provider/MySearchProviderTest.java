/*
 * Queries the raw indexables path under the app's search authority and builds a map from each
 * row's key to its target. The target is the intent target class when one is present, and
 * otherwise the class name column. The test expects exactly three keys: two point at this app's
 * activities and one at a Settings battery-usage class.
 */
package com.motorola.melrinia.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity;
import com.motorola.melrinia.smartbackground.activity.ScheduleReminderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Settings search reads the raw rows through the provider's indexables URI. */
@RunWith(RobolectricTestRunner.class)
public class MySearchProviderTest {
    @Test
    public void rawRowsPointAtTheirScreens() {
        Uri uri = Uri.parse("content://com.motorola.melrinia/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        Map<String, String> targets = new HashMap<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String target = cursor.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS);
                targets.put(cursor.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_KEY),
                        target != null ? target : cursor.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_CLASS_NAME));
            }
        }
        // Rows with a duplicate key overwrite each other in the map, so the size counts distinct
        // keys.
        assertEquals(3, targets.size());
        assertEquals(BackgroundSettingActivity.class.getName(), targets.get("add_settings_entry_battery_care"));
        assertEquals(ScheduleReminderActivity.class.getName(), targets.get("add_settings_entry_sleep_mode"));
        assertEquals("com.android.settings.fuelgauge.batteryusage.PowerUsageSummary", targets.get("add_settings_entry_battery_saver"));
    }
}
