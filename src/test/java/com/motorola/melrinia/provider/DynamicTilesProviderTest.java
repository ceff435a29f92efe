/*
 * Before each test, the lid property is overridden and the fold-saver flag's static resource id is
 * pointed at config_showDefaultHome. The provider is then registered under its authority. After
 * the test, the flag is pointed at config_showDefaultEmergency. The test finds the provider
 * through Settings' EXTRA_SETTINGS query and reads the tile from getSwitchData. It then builds the
 * isChecked and onCheckedChanged URIs from the tile's switch URI and key, and turns the Secure
 * setting on and then off.
 */
package com.motorola.melrinia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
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
import java.util.List;

/** Settings finds the fold battery saver tile and drives its switch through ContentResolver.call, on a flip device. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTilesProviderTest {
    private static final String AUTHORITY = "com.motorola.melrinia.dynamictiles";
    private Field flag;

    @Before
    public void flipDevice() throws Exception {
        // a flip device: the lid property and the fold battery saver feature flag of the device stand-in
        ShadowSystemProperties.override("ro.vendor.mot.hw.lid", "1");
        // The field is a public static int resource id, so setInt changes which boolean resource
        // any later read of the flag resolves. Because it is static, the change outlives the test
        // unless @After restores it.
        flag = Class.forName("com.android.internal.R$bool").getField("feature_fold_battery_saver_enable");
        flag.setInt(null, android.R.bool.config_showDefaultHome);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // A provider built with this ProviderInfo is registered under info.authority, so the
        // resolver calls below reach this instance.
        Robolectric.buildContentProvider(DynamicTilesProvider.class).create(info);
    }

    @After
    public void plainDevice() throws Exception {
        flag.setInt(null, android.R.bool.config_showDefaultEmergency);
    }

    /** As Settings' tile loader calls a tile URI: its first path segment is the method, the second the key. */
    private static Bundle settingsCall(ContentResolver resolver, Uri uri, Bundle extras) {
        extras.putString("com.android.settings.keyhint", uri.getPathSegments().get(1));
        return resolver.call(uri, uri.getPathSegments().get(0), uri.toString(), extras);
    }

    @Test
    public void settingsFindsTheTileAndItsSwitchReachesTheSetting() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        List<ResolveInfo> providers = app.getPackageManager()
                .queryIntentContentProviders(new Intent("com.android.settings.action.EXTRA_SETTINGS"), 0);
        // Only the first query result is checked, and it must be this app's provider.
        assertEquals(AUTHORITY, providers.get(0).providerInfo.authority);
        Uri switchData = Uri.parse("content://" + AUTHORITY + "/getSwitchData");
        // getSwitchData is called with null extras. The tile is the first Bundle in its
        // "switch_data" list.
        Bundle tile = (Bundle) resolver.call(switchData, "getSwitchData", switchData.toString(), null)
                .getParcelableArrayList("switch_data").get(0);
        assertEquals("com.android.settings.category.ia.battery", tile.getString("com.android.settings.category"));
        // The tile carries its title as a string resource id, which is resolved here to the
        // displayed text.
        assertEquals("Fold battery saver", app.getString(tile.getInt("com.android.settings.title")));
        // a switch URI with no path is completed by Settings into /<method>/<key>
        Uri uri = Uri.parse(tile.getString("com.android.settings.switch_uri"));
        assertTrue(uri.getPathSegments().isEmpty());
        String key = tile.getString("com.android.settings.keyhint");
        // With key K, the two URIs become <switch uri>/isChecked/K and <switch
        // uri>/onCheckedChanged/K.
        Uri isChecked = uri.buildUpon().appendPath("isChecked").appendPath(key).build();
        Uri onCheckedChanged = uri.buildUpon().appendPath("onCheckedChanged").appendPath(key).build();

        assertFalse(settingsCall(resolver, isChecked, new Bundle()).getBoolean("checked_state"));
        Bundle on = new Bundle();
        on.putBoolean("checked_state", true);
        // The default of true means a reply without "set_checked_error" also fails, so the key
        // must be present and false.
        assertFalse(settingsCall(resolver, onCheckedChanged, on).getBoolean("set_checked_error", true));
        // The default value differs from the expected value here (0 vs 1), and again below (1 vs
        // 0), so an unset setting fails both checks.
        assertEquals(1, MotorolaSettings.Secure.getInt(resolver, "melrinia_fold_battery_saver_switch", 0));
        assertTrue(settingsCall(resolver, isChecked, new Bundle()).getBoolean("checked_state"));
        // An empty Bundle reads checked_state as false, so this call turns the switch off.
        settingsCall(resolver, onCheckedChanged, new Bundle());
        assertEquals(0, MotorolaSettings.Secure.getInt(resolver, "melrinia_fold_battery_saver_switch", 1));
        Bundle keyOnly = new Bundle();
        keyOnly.putString("com.android.settings.keyhint", key);
        // A default of -1 tells a missing availability_status apart from the expected 0.
        assertEquals(0, resolver.call(uri, "getAvailabilityStatus", null, keyOnly).getInt("availability_status", -1));
    }
}
