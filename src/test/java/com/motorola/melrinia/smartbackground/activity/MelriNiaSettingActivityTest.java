/*
 * Checks that the hub screen lists exactly two rows with the expected label and summary text, and
 * that tapping each row starts its own screen.
 */
package com.motorola.melrinia.smartbackground.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelriNiaSettingActivityTest {
    @Test
    public void hubListsBothScreensAndOpensEach() {
        MelriNiaSettingActivity activity = Robolectric.buildActivity(MelriNiaSettingActivity.class).setup().get();
        // Idling the main looper runs any work the screen posted during setup before the list is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measure specs of 0 are UNSPECIFIED in both directions; the 1000 by 2000 layout leaves
        // room for both rows, so child i is row i.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        String[][] rows = {
                {"Smart background", "Manage which apps may run in the background", BackgroundSettingActivity.class.getName()},
                {"Restriction info", "Apps recently restricted for draining the battery", RestrictionInfoActivity.class.getName()}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.tv_label)).getText().toString());
            assertEquals(rows[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.tv_summary)).getText().toString());
            list.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity that its own click started.
            assertEquals(rows[i][2], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
