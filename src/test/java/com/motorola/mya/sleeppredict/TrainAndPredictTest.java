/*
 * Checks the sleep-window training on synthetic nights by comparing the callback's start hour, end
 * hour and failure text as a three-element array. Each night list repeats one off/present pair,
 * and training runs on a separate thread.
 */
package com.motorola.mya.sleeppredict;

import static org.junit.Assert.assertArrayEquals;

import com.motorola.mya.sleeppredict.entry.UserHabitsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainAndPredictTest {
    /**
     * The worker is joined before the result is returned, so the callback's writes are in place
     * when the caller reads them. The slots hold start, end and failure in that order, and all
     * stay null if the callback never fires.
     */
    private static Object[] train(List<UserHabitsEntry> habits) throws InterruptedException {
        Object[] result = new Object[3];
        // training refuses the main thread, as the job's thread does the work
        Thread worker = new Thread(() -> TrainAndPredict.train((start, end, failure) -> {
            result[0] = start;
            result[1] = end;
            result[2] = failure;
        }, habits));
        worker.start();
        worker.join();
        return result;
    }

    /**
     * Builds count entries numbered 0 to count-1 by their first argument, all sharing the same off
     * and present minutes and a false last flag.
     */
    private static List<UserHabitsEntry> nights(int count, int off, int present) {
        List<UserHabitsEntry> habits = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            habits.add(new UserHabitsEntry(i, off, present, false));
        }
        return habits;
    }

    /**
     * 23*60 = 1380 and 31*60 = 1860, a 480-minute gap, so seven eight-hour nights give back hours
     * 23 and 7 with no failure text.
     */
    @Test
    public void nightsAcrossMidnight_giveTheHoursMostNightsCover() throws InterruptedException {
        // 23:00 to 07:00 (present is minutes of the next day + 1440)
        assertArrayEquals(new Object[]{23, 7, null}, train(nights(7, 23 * 60, 31 * 60)));
    }

    @Test
    public void sessionsShorterThanFourHours_orTooFewNights_giveNoWindow() throws InterruptedException {
        // 22*60 = 1320 to 25*60 = 1500 is only 180 minutes, under four hours, so even seven such
        // nights give no window.
        assertArrayEquals(new Object[]{-1, -1, "not enough instances"}, train(nights(7, 22 * 60, 25 * 60)));
        // The valid 23:00 to 07:00 session on only four nights fails with the same text.
        assertArrayEquals(new Object[]{-1, -1, "not enough instances"}, train(nights(4, 23 * 60, 31 * 60)));
    }
}
