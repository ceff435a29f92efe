/*
 * Tests the per-app background setting screen, opened with a "bean" extra for the first rule
 * package. Taps on allow, disallow and the "more" dialog are checked by reading back the stored
 * setting through MelriNiaHelper and the app mode on the battery care manager. Every check polls
 * with waitFor because the screen stores off the main thread.
 */
package com.motorola.melrinia.smartbackground.activity;

import static com.motorola.melrinia.smartbackground.activity.LauncherAppsRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;

import com.motorola.melrinia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import accelerate.MelriNiaUtils;
import app.melrinia.util.MelriNiaHelper;
import com.motorola.internal.batterycare.MotoBatteryCareManager;
import z2.BackgroundSettingBean;

@RunWith(RobolectricTestRunner.class)
public class MelriNiaAppSettingActivityTest {
    @Rule
    public LauncherAppsRule apps = new LauncherAppsRule();

    /**
     * Queries again on each call, so it returns null until the first write lands; the conditions
     * below test for null first.
     */
    private BackgroundSettingBean stored() {
        return MelriNiaHelper.queryBackgroundSetting(apps.uid(0), LauncherAppsRule.PACKAGES[0]);
    }

    @Test
    public void perAppSettingStoresPolicyAndCustomizedTime() {
        BackgroundSettingBean bean = new BackgroundSettingBean(LauncherAppsRule.PACKAGES[0], apps.uid(0));
        Intent intent = new Intent().putExtra("bean", bean);
        MelriNiaAppSettingActivity activity =
                Robolectric.buildActivity(MelriNiaAppSettingActivity.class, intent).setup().get();
        activity.findViewById(R.id.allow).performClick();
        waitFor(() -> stored() != null && stored().getType() == BackgroundSettingBean.TYPE_ALLOW);
        // The radio button has to end up checked only after the store has the allow type.
        waitFor(() -> activity.mRadioButtonAllow.isChecked());

        activity.findViewById(R.id.btn_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exception_mode).performClick();
        ((SeekBar) dialog.findViewById(R.id.battery_timing_seek_bar)).setProgress(2);
        dialog.findViewById(R.id.buttonAccept).performClick();
        waitFor(() -> stored().getCustomizeMode() == 1);
        assertEquals(activity.mCustomizeTimeArray[1], stored().getCustomizeTime());
    }

    @Test
    public void disallowingRestrictsSelfStartAndAllowingLiftsIt() {
        Intent intent = new Intent().putExtra("bean", new BackgroundSettingBean(LauncherAppsRule.PACKAGES[0], apps.uid(0)));
        MelriNiaAppSettingActivity activity =
                Robolectric.buildActivity(MelriNiaAppSettingActivity.class, intent).setup().get();
        // The service is looked up by the name MelriNiaUtils supplies, and the cast requires that
        // service to be a MotoBatteryCareManager.
        MotoBatteryCareManager manager = (MotoBatteryCareManager) apps.context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
        activity.findViewById(R.id.disallow).performClick();
        // Polls until the manager no longer reports MODE_ALLOWED for the first package's uid after
        // disallow; the tap on allow below must restore MODE_ALLOWED.
        waitFor(() -> manager.getAppMode(100, apps.uid(0), LauncherAppsRule.PACKAGES[0]) != AppOpsManager.MODE_ALLOWED);
        waitFor(() -> stored() != null && stored().getType() == BackgroundSettingBean.TYPE_DISALLOW);
        activity.findViewById(R.id.allow).performClick();
        waitFor(() -> manager.getAppMode(100, apps.uid(0), LauncherAppsRule.PACKAGES[0]) == AppOpsManager.MODE_ALLOWED);
    }
}
