/*
 * Checks that a check-in report writes one event per app and search type to the check-in event
 * file in the files directory, using the values of the newest record, and then empties the
 * checkin_ots_record table. The test first resets the helper singleton. It then inserts two
 * records for one package and reports. Finally it inserts a record for a second package and
 * reports again, to see that events build up in the file while the table is cleared each time.
 */
package app.accelerate.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import app.battery2.AbnormalFlag;
import checkin.CheckinEvent;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryDataHelperTest {
    @Test
    public void reportSendsTheNewestRecordOfEachAppAndTypeThenClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a fresh helper on this test's
        // application, not reuse one left by an earlier test.
        BatteryDataHelper.Companion.setInstance(null);
        BatteryDataHelper helper = BatteryDataHelper.getInstance(context);
        BatteryHourlyCountInfo info = new BatteryHourlyCountInfo();
        info.uid = 10123;
        info.searchType = AbnormalFlag.RAPID;
        info.hourlyCpuPowerMah = 1.5;
        helper.insertCheckinRecord("com.example.app", 2, 0, info, 0);
        // The short sleep keeps the two inserts apart in time, so the second one, with act 4 and
        // 2.5 mAh, is unambiguously the newest.
        Thread.sleep(5);
        info.hourlyCpuPowerMah = 2.5;
        helper.insertCheckinRecord("com.example.app", 4, 0, info, 0);

        helper.addReportType(1);
        helper.report();

        List<String> events = Files.readAllLines(new File(context.getFilesDir(), CheckinEvent.FILE).toPath());
        assertEquals(1, events.size());
        JSONObject event = new JSONObject(events.get(0));
        assertEquals("PackageOTStats", event.getString("name"));
        JSONObject attributes = event.getJSONObject("attributes");
        assertEquals("com.example.app", attributes.getString("pkg"));
        // The act of 4 is the second argument of the second insert, so the earlier record with act
        // 2 was not the one sent.
        assertEquals("4", attributes.getString("act"));
        assertEquals("4", attributes.getString("type"));
        assertEquals(0, recordCount(context));

        // the next report sends only what came since, and clears again
        helper.insertCheckinRecord("com.example.other", 2, 0, info, 0);
        helper.report();
        // Two lines, not one: the event file keeps the first report's event and gains one for
        // com.example.other.
        assertEquals(2, Files.readAllLines(new File(context.getFilesDir(), CheckinEvent.FILE).toPath()).size());
        assertEquals(0, recordCount(context));
    }

    /**
     * A count(*) query always returns exactly one row, so moveToFirst needs no check, and
     * try-with-resources closes the cursor.
     */
    private static int recordCount(Context context) {
        try (Cursor cursor = MelriNiaDbHelper.getInstance(context).getDatabase(false)
                .rawQuery("select count(*) from checkin_ots_record", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
