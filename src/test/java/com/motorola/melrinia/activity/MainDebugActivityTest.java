/*
 * Builds MainDebugActivity to resumed and expects its RecyclerView adapter to hold two entries. It
 * clicks row 0, then row 1, and reads the next started activity after each click. The expected
 * order is the record screen, then the sleep-mode log screen.
 */
package com.motorola.melrinia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;
import com.motorola.melrinia.accelerate.activity.SleepModeLogActivity;
import com.motorola.melrinia.smartbackground.activity.SmartRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug hub lists its two screens and opens each. */
@RunWith(RobolectricTestRunner.class)
public class MainDebugActivityTest {
    @Test
    public void listsAndOpensBothDebugScreens() {
        Application app = RuntimeEnvironment.getApplication();
        MainDebugActivity activity = Robolectric.buildActivity(MainDebugActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.debug_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // findViewHolderForAdapterPosition returns null for a row that is not laid out. This line
        // relies on both rows being bound after setup().
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity consumes intents in start order, so each click's intent is read
        // before the next click.
        assertEquals(SmartRecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(SleepModeLogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
