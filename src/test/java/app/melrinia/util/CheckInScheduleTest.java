/*
 * Checks that application start enqueues unique work named MelriNiaUpload. After the main looper
 * is idled, WorkManager must report exactly one work info under that name, in a state that is not
 * finished.
 */
package app.melrinia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckInScheduleTest {
    @Test
    public void appStartSchedulesTheDailyCheckInUpload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Idling runs any start-up work posted to the main looper before WorkManager is queried.
        shadowOf(Looper.getMainLooper()).idle();

        // get() blocks on the returned future until the work list is available.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("MelriNiaUpload").get();

        assertEquals(1, work.size());
        // periodic work never finishes; its first run may already be under way
        assertFalse(work.get(0).getState().isFinished());
    }
}
