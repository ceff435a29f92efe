package com.motorola.melrinia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.motorola.android.provider.MotorolaSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

/** Settings drives the fold battery saver switch through ContentResolver.call, on a flip device. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTilesProviderTest {
    private static final String AUTHORITY = "com.motorola.melrinia.dynamictiles";
    private Field flag;

    @Before
    public void flipDevice() throws Exception {
        // a flip device: the lid property and the fold battery saver feature flag of the device stand-in
        ShadowSystemProperties.override("ro.vendor.mot.hw.lid", "1");
        flag = Class.forName("com.android.internal.R$bool").getField("feature_fold_battery_saver_enable");
        flag.setInt(null, android.R.bool.config_showDefaultHome);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(DynamicTilesProvider.class).create(info);
    }

    @After
    public void plainDevice() throws Exception {
        flag.setInt(null, android.R.bool.config_showDefaultEmergency);
    }

    @Test
    public void switchReadsWritesAndDescribesItself() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://" + AUTHORITY);
        Bundle key = new Bundle();
        key.putString("com.android.settings.keyhint", "add_settings_entry_fold_battery_saver");

        assertFalse(resolver.call(uri, "isChecked", null, key).getBoolean("checked_state"));
        Bundle on = new Bundle(key);
        on.putBoolean("checked_state", true);
        assertFalse(resolver.call(uri, "onCheckedChanged", null, on).getBoolean("set_checked_error", true));
        assertEquals(1, MotorolaSettings.Secure.getInt(resolver, "melrinia_fold_battery_saver_switch", 0));
        assertTrue(resolver.call(uri, "isChecked", null, key).getBoolean("checked_state"));
        assertEquals(0, resolver.call(uri, "getAvailabilityStatus", null, key).getInt("availability_status", -1));
        assertEquals(1, resolver.call(uri, "getSwitchData", null, null).getParcelableArrayList("switch_data").size());
        assertEquals("add_settings_entry_fold_battery_saver",
                resolver.call(uri, "getEntryData", null, key).getBundle("meta_data").getString("com.android.settings.keyhint"));
    }
}
