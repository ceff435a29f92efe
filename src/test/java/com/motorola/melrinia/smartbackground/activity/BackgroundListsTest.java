/*
 * Walks the background-restriction flow from the disallowed list, through the app picker, and back
 * to the lists. The disallowed list's menu opens the picker with type 2. A pick is stored through
 * MelriNiaHelper, and the disallowed and smart lists then read it back from storage.
 * LauncherAppsRule supplies the apps, their uids and the shared waitFor polling. Each later
 * activity reads what the picker wrote, so the steps must run in the order written.
 */
package com.motorola.melrinia.smartbackground.activity;

import static com.motorola.melrinia.smartbackground.activity.LauncherAppsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melrinia.util.MelriNiaHelper;
import z2.BackgroundSettingBean;

@RunWith(RobolectricTestRunner.class)
public class BackgroundListsTest {
    @Rule
    public LauncherAppsRule apps = new LauncherAppsRule();

    /**
     * Reads the stored setting for the rule's package and uid at the same index, so the index must
     * be valid in PACKAGES; null means nothing is stored for that app yet.
     */
    private BackgroundSettingBean stored(int app) {
        return MelriNiaHelper.queryBackgroundSetting(apps.uid(app), LauncherAppsRule.PACKAGES[app]);
    }

    @Test
    public void pickerStoresTypeAndTheListsShowIt() {
        // With no stored types, both lists are built and awaited until their placeholder shows,
        // before anything is written.
        BackgroundAllowActivity allowed = Robolectric.buildActivity(BackgroundAllowActivity.class).setup().get();
        waitFor(() -> allowed.placeholderLayout.getVisibility() == View.VISIBLE);
        BackgroundDisAllowActivity disallowed = Robolectric.buildActivity(BackgroundDisAllowActivity.class).setup().get();
        waitFor(() -> disallowed.placeholderLayout.getVisibility() == View.VISIBLE);
        shadowOf(disallowed).clickMenuItem(R.id.background_allow_app_menu);
        // The menu item starts the picker; reading type_key with a default of 0 makes a missing
        // extra fail the check against 2.
        Intent pick = shadowOf(disallowed).getNextStartedActivity();
        assertEquals(2, pick.getIntExtra("type_key", 0));

        // The picker is built from the captured intent so it receives the same type extra.
        BackgroundAppActivity picker = Robolectric.buildActivity(BackgroundAppActivity.class, pick).setup().get();
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 4); // by label: Battery care, Mail, Maps, Music
        // Rows are ordered by label, so index 3 is Music, which the wait below checks as package
        // index 2.
        rows.getChildAt(3).performClick(); // Music
        shadowOf(picker).clickMenuItem(R.id.background_done_menu);
        // The write happens after the done click, so the test polls until the row exists with the
        // disallow type.
        waitFor(() -> stored(2) != null && stored(2).getType() == BackgroundSettingBean.TYPE_DISALLOW);

        // A fresh disallowed list reloads from storage, shows the one stored app and hides its
        // placeholder.
        BackgroundDisAllowActivity again = Robolectric.buildActivity(BackgroundDisAllowActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Music", ((TextView) list.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
        assertEquals(View.GONE, again.placeholderLayout.getVisibility());

        // The smart list holds the rule's apps that have no stored type.
        BackgroundSmartActivity smart = Robolectric.buildActivity(BackgroundSmartActivity.class).setup().get();
        RecyclerView smartList = smart.findViewById(R.id.recycler_view);
        waitFor(() -> smartList.getChildCount() == 3); // Battery care, Mail and Maps have no stored type
    }
}
