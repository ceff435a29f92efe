/*
 * Robolectric creates the application from the manifest, and the test idles the main looper before
 * checking what start-up left behind. It checks that the static app context is the running
 * application and that BackgroundSettingActivity's component is enabled. It also checks that the
 * battery-care preferences hold -1 for "check_experimental_time".
 */
package com.motorola.melrinia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;


import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    @Test
    public void startOnADeviceWithTheFeatureRunsTheInitializers() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Start-up work posted to the main thread runs only when the looper is idled, and the
        // checks below depend on that work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app, BaseApplication.getAppContext());
        // the smart background controller's start enables the settings screen for user 0
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, BackgroundSettingActivity.class)));
        // the first start records that no experimental period is running
        assertEquals(-1L, app.getSharedPreferences("com.motorola.battery_care_preferences", 0).getLong("check_experimental_time", 0));
    }
}
