/*
 * Tests the battery saver screen under PowerSaveShadow in three parts. The first is the saver
 * switch and its row; the second is the normal and extreme mode radios with their confirm dialog;
 * the third is the two learn-more links. The battery state comes from a sticky
 * ACTION_BATTERY_CHANGED broadcast. onBattery() sends it as unplugged at level 50 before each
 * test, and plug() resends it so activities built later see the new state. Extreme mode is checked
 * through the secure setting melrinia_extreme_battery_saver_switch. A second start() checks that a
 * state outlives the activity that set it.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.PowerSaveShadow;
import com.motorola.melrinia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PowerSaveShadow.class)
public class BatterySaveActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Settings.Secure and Settings.Global values are read and written through this resolver.
     */
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void onBattery() {
        plug(0);
    }

    /**
     * Replaces the sticky battery intent with the given plug type (0 meaning on battery) and a
     * fixed level of 50, so only the charging state changes between calls.
     */
    private void plug(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, 50));
    }

    private BatterySaveActivity start() {
        return Robolectric.buildActivity(BatterySaveActivity.class).setup().get();
    }

    @Test
    public void saverSwitchTurnsPowerSaveOnAndOff_butNotWhileCharging() {
        BatterySaveActivity activity = start();
        PowerManager power = app.getSystemService(PowerManager.class);
        CompoundButton saverSwitch = activity.findViewById(R.id.battery_saver_switch);

        // The row click turns power save on; the main looper is run 200 ms ahead so work the click
        // posts with a delay finishes before the checks.
        activity.findViewById(R.id.battery_saver_item).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(power.isPowerSaveMode());
        assertTrue(saverSwitch.isChecked());

        // The switch itself turns power save off again.
        saverSwitch.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(power.isPowerSaveMode());

        // Charging is signalled twice: the sticky intent for later reads and
        // ACTION_POWER_CONNECTED for the running activity, which then disables the switch; a new
        // activity also starts with the row disabled.
        plug(BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saverSwitch.isEnabled());
        assertFalse(start().findViewById(R.id.battery_saver_item).isEnabled());
    }

    @Test
    public void extremeModeAsksToConfirm_andDontShowAgainIsStored() {
        BatterySaveActivity activity = start();
        // Choosing extreme first shows a confirmation dialog; ticking its checkbox before
        // confirming stores the don't-show-again choice.
        activity.findViewById(R.id.extreme_mode_radio).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_dialog_checkbox)).setChecked(true);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // A default of -1 makes a missing setting fail instead of passing as 0 or 1.
        assertEquals(1, Settings.Secure.getInt(resolver, "melrinia_extreme_battery_saver_switch", -1));
        assertFalse(dialog.isShowing());

        // Going back to normal mode writes 0 without a dialog.
        activity.findViewById(R.id.normal_mode_radio).performClick();
        assertEquals(0, Settings.Secure.getInt(resolver, "melrinia_extreme_battery_saver_switch", -1));

        // Asked not to show again: extreme is chosen at once.
        activity.findViewById(R.id.extreme_mode_radio).performClick();
        // The latest dialog is still the first one, so choosing extreme a second time showed no
        // new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, Settings.Secure.getInt(resolver, "melrinia_extreme_battery_saver_switch", -1));
        // A new activity reads the stored value and starts with the extreme radio checked.
        assertTrue(((CompoundButton) start().findViewById(R.id.extreme_mode_radio)).isChecked());
    }

    @Test
    public void learnMoreLinks_openTheExtremeInfoDialogAndTheHelpPage() {
        // The device is marked provisioned, and a handler is registered for the view intent of
        // learn_more_uri, which the help link is later expected to start.
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        ResolveInfo help = new ResolveInfo();
        help.activityInfo = new ActivityInfo();
        help.activityInfo.packageName = "com.example.browser";
        help.activityInfo.name = "Browser";
        Uri page = Uri.parse(app.getString(R.string.learn_more_uri));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), help);
        BatterySaveActivity activity = start();

        TextView extremeText = activity.findViewById(R.id.extreme_battery_care_help_text);
        // The first clickable span in the extreme help text is the link that opens the info
        // dialog.
        ClickableSpan link = ((Spanned) extremeText.getText()).getSpans(0, extremeText.length(), ClickableSpan.class)[0];
        // The dialog's list gets one row per entry of extreme_battery_saver_info, and its got-it
        // button closes it.
        link.onClick(extremeText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView bullets = dialog.findViewById(R.id.learn_more_list);
        assertEquals(app.getResources().getStringArray(R.array.extreme_battery_saver_info).length,
                bullets.getAdapter().getItemCount());
        dialog.findViewById(R.id.learn_more_got_it).performClick();
        assertFalse(dialog.isShowing());

        // The same span is clicked with the level help text view as its source, and the help page
        // URI is expected as the data of the started intent.
        link.onClick(activity.findViewById(R.id.level_battery_care_help_text));
        assertEquals(page, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }
}
