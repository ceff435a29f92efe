/*
 * Installs one package with uid 10301 and stores a restriction record for it through
 * BatteryDataHelper. It then opens the restriction info screen and polls until items load. The
 * test expects a header item followed by the record with its actions value and reason text. A tap
 * on the record must start the per-app setting screen with a bean for that package and uid.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import app.accelerate.store.BatteryDataHelper;
import app.batteryusage.ui.RecordViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import z2.BackgroundSettingBean;
import z2.SmartBackgroundRecord;

/** Restriction info: the records under a date header with their reasons; a tap opens the app's setting. */
@RunWith(RobolectricTestRunner.class)
public class RestrictionInfoActivityTest {

    @Test
    public void listsRestrictedAppsAndOpensTheirSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.drainer";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The same uid is passed to insertRecord and checked in the bean that the tap sends, so
        // the two must match.
        info.applicationInfo.uid = 10301;
        shadowOf(app.getPackageManager()).installPackage(info);
        // what the controller records for a running app it stopped for rapid cpu drain
        BatteryDataHelper.getInstance(app).insertRecord("com.example.drainer", 10301, 4, 1, "{\"cpu\":\"3.00\"}", 9);

        RestrictionInfoActivity activity = Robolectric.buildActivity(RestrictionInfoActivity.class).setup().get();
        // Polls at most 500 times with a 20 ms sleep, about 10 s, until the list has loaded
        // anything.
        for (int i = 0; i < 500 && activity.items.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        // Item 0 is the date header, which carries beanType -2, so the record itself sits at
        // position 1.
        assertEquals(-2, ((SmartBackgroundRecord) activity.items.get(0)).beanType);
        SmartBackgroundRecord row = (SmartBackgroundRecord) activity.items.get(1);
        assertEquals("com.example.drainer", row.packageName);
        // 9 is the last argument given to insertRecord and must reach the row unchanged.
        assertEquals(9, row.actions);

        // Layout is required so that a view holder exists at adapter position 1 for the reason
        // text and the click.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        RecordViewHolder holder = (RecordViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(1);
        // The record must show the permission reason string, resolved from resources so the check
        // does not depend on locale.
        assertEquals(app.getString(com.motorola.melrinia.R.string.background_action_reason_permission), holder.reasonView.getText().toString());
        holder.container.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MelriNiaAppSettingActivity.class.getName(), next.getComponent().getClassName());
        // The typed getParcelableExtra form reads the bean back as BackgroundSettingBean, or null
        // when it is absent.
        BackgroundSettingBean bean = next.getParcelableExtra("bean", BackgroundSettingBean.class);
        assertTrue(bean != null && "com.example.drainer".equals(bean.getPackageName()) && bean.getUid() == 10301);
    }
}
