/*
 * Tests the smart background settings screen in three parts. The first is the usage-access prompt
 * behind its switch; the second is the allow, disallow and smart summary counts with the apps tab;
 * the third is search with the per-app option dialog. start() builds the activity and polls the
 * view model until its loading state is 0, so every test acts only after the first load. store()
 * writes a user choice through SmartBackgroundUtils and must run before start() so the first load
 * counts it. Stored settings and shown dialogs carry from one step of a test to the next, so the
 * steps depend on their order.
 */
package com.motorola.melrinia.smartbackground.activity;

import static com.motorola.melrinia.smartbackground.activity.LauncherAppsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.accelerate.util.PreferenceUtils;
import app.melrinia.smartbackground.SmartBackgroundUtils;
import app.melrinia.util.MelriNiaHelper;
import z2.BackgroundSettingBean;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSettingActivityTest {
    @Rule
    public LauncherAppsRule apps = new LauncherAppsRule();

    /**
     * Comparing through Integer.valueOf(0).equals gives false, not an exception, while the
     * LiveData still holds null before its first value.
     */
    private BackgroundSettingActivity start() {
        BackgroundSettingActivity activity = Robolectric.buildActivity(BackgroundSettingActivity.class).setup().get();
        waitFor(() -> Integer.valueOf(0).equals(activity.getViewModel().getLoadingState().getValue()));
        return activity;
    }

    /**
     * Builds a bean for the package and uid at that index of the rule and saves it as if the user
     * had chosen the type.
     */
    private void store(int app, int type) {
        BackgroundSettingBean bean = new BackgroundSettingBean(LauncherAppsRule.PACKAGES[app], apps.uid(app));
        bean.setType(type);
        SmartBackgroundUtils.updateUsageByUser(bean);
    }

    @Test
    public void switchAsksForUsageAccessThenStaysOn() {
        // Without usage access the switch has to ask for it; the first launch also shows the guide
        // dialog with its animation view.
        apps.setUsageAccess(false);
        BackgroundSettingActivity activity = start();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lottie_view)); // first-launch guide

        // The switch click opens the permission dialog, and its OK button starts the usage-access
        // settings screen for a result.
        activity.mSmartBackgroundSwitch.performClick();
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.alert_dialog_ok_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.getAction());
        waitFor(() -> !activity.mSmartBackgroundSwitch.isChecked()); // the dismissed dialog puts the switch back

        // Access is granted before the result is delivered, so the activity sees it on return and
        // the switch ends checked.
        apps.setUsageAccess(true);
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        waitFor(() -> activity.mSmartBackgroundSwitch.isChecked());

        // Clearing the recorded dialogs lets the null check below tell whether the second activity
        // showed any dialog.
        ShadowDialog.reset();
        BackgroundSettingActivity again = start();
        assertTrue(again.mSmartBackgroundSwitch.isChecked());
        assertNull(ShadowDialog.getLatestDialog()); // launched once: no guide
    }

    @Test
    public void summaryCountsAndAppsTab() {
        // One allowed and one disallowed app make each of those two summaries read "1 app".
        store(0, BackgroundSettingBean.TYPE_ALLOW);
        store(1, BackgroundSettingBean.TYPE_DISALLOW);
        // The preference is written before start() so the first load already sees smart background
        // on.
        PreferenceUtils.init(apps.context);
        PreferenceUtils.setSmartBackgroundEnabled(true); // the tabs show while smart background is on
        BackgroundSettingActivity activity = start();
        assertEquals("1 app", ((TextView) activity.findViewById(R.id.tv_allow_description)).getText().toString());
        assertEquals("1 app", ((TextView) activity.findViewById(R.id.tv_disallow_description)).getText().toString());
        // Music and the app itself (a launcher app too) have no stored type
        assertEquals("2 apps", ((TextView) activity.findViewById(R.id.tv_smart_background)).getText().toString());
        // The disallow summary row opens the disallowed list activity.
        activity.findViewById(R.id.LinearLayout_background_disallow).performClick();
        assertEquals(BackgroundDisAllowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The second tab lists every app with its state; ordered by label, index 2 is Maps, the
        // package stored as disallowed above.
        activity.mTabLayout.getTabAt(1).select();
        RecyclerView list = activity.getAppsFragment().getMRecycleView();
        waitFor(() -> list.getChildCount() == 4); // by label: Battery care, Mail, Maps, Music
        View maps = list.getChildAt(2);
        assertEquals("Maps", ((TextView) maps.findViewById(R.id.tv_label)).getText().toString());
        assertEquals("Disallowed", ((TextView) maps.findViewById(R.id.tv_content)).getText().toString());
        // A row click opens the per-app setting screen with that app's bean as the "bean"
        // parcelable extra.
        maps.performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(MelriNiaAppSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(LauncherAppsRule.PACKAGES[1],
                setting.getParcelableExtra("bean", BackgroundSettingBean.class).getPackageName());
    }

    @Test
    public void searchFiltersAndStoresTheChosenOption() {
        // The search menu appears only after setup, so the test waits for it before switching to
        // the apps page and opening the search view.
        BackgroundSettingActivity activity = start();
        waitFor(() -> activity.getMSearchMenu() != null);
        activity.mViewPager.setCurrentItem(1);
        activity.mSearchView.setIconified(false);
        waitFor(() -> activity.getAdapter().getItemCount() == 4);
        // The upper-case query still finds Mail and Maps, so the match ignores case here.
        activity.mSearchView.setQuery("MA", false);
        waitFor(() -> activity.getAdapter().getItemCount() == 2);

        // The adapter count changes before the RecyclerView lays out its rows, so the visible
        // children are awaited separately.
        waitFor(() -> activity.mRecycleView.getChildCount() == 2);
        activity.mRecycleView.getChildAt(1).performClick(); // Maps
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.restricted_app_list);
        // ListView children exist only after populateItems; option 1 is Disallow, and the store is
        // polled for package index 1, Maps.
        shadowOf(options).populateItems();
        options.getChildAt(1).performClick(); // Disallow
        waitFor(() -> {
            BackgroundSettingBean stored = MelriNiaHelper.queryBackgroundSetting(apps.uid(1), LauncherAppsRule.PACKAGES[1]);
            return stored != null && stored.getType() == BackgroundSettingBean.TYPE_DISALLOW;
        });

        // Reopening the dialog for Maps shows the option picked before as checked.
        activity.mRecycleView.getChildAt(1).performClick();
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.restricted_app_list);
        shadowOf(again).populateItems();
        assertTrue(((CheckedTextView) again.getChildAt(1).findViewById(R.id.title_view)).isChecked());
    }
}
