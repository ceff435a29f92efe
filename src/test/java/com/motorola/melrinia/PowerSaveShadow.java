package com.motorola.melrinia;

import android.content.Intent;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Host support for tests: Robolectric's PowerManager ignores setPowerSaveModeEnabled; this one
 * switches power save and broadcasts the change, as the device's power service does.
 */
@Implements(PowerManager.class)
public class PowerSaveShadow extends ShadowPowerManager {
    @Implementation
    protected boolean setPowerSaveModeEnabled(boolean mode) {
        setIsPowerSaveMode(mode);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        return true;
    }
}
