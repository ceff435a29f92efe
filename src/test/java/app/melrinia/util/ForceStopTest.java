/*
 * Checks MelriNiaHelper.forceStopApp through Robolectric's ActivityManager shadow. For a package
 * with no enabled accessibility service, no background kill is recorded. Once the package's
 * service appears in ENABLED_ACCESSIBILITY_SERVICES, the same call records that package as killed
 * in the background.
 */
package app.melrinia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForceStopTest {
    @Test
    public void anAppWithAnEnabledAccessibilityServiceIsOnlyKilledInTheBackground() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        MelriNiaHelper.forceStopApp(app, "com.example.game", 10124, 2);
        // Null means the first call never went through killBackgroundProcesses.
        assertNull(shadowOf(am).getBackgroundPackage());

        // The setting holds flattened component names as package/.Class; its package part is what
        // ties it to com.example.reader.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.reader/.ReaderService");
        MelriNiaHelper.forceStopApp(app, "com.example.reader", 10123, 2);

        assertEquals("com.example.reader", shadowOf(am).getBackgroundPackage());
    }
}
