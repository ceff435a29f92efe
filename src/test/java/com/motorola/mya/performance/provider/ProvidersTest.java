/*
 * Tests two content providers through ContentResolver. One test runs insert, bulk insert, query,
 * update and delete on the performance provider's BatteryInfoTable. The other checks that the
 * common provider exposes the policy threshold columns and serves policy type rows written
 * straight into battery_sys.db, both as a whole table and by id. Before each test, the Room
 * singleton and the repository's init flag are reset so that the repository is initialised again
 * against this test's application.
 */
package com.motorola.mya.performance.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.BatteryInfoRoomDatabase;
import com.motorola.mya.performance.database.contract.CommonProviderContract.PolicyThreshold;
import com.motorola.mya.performance.database.contract.CommonProviderContract.PolicyType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * The authority and path must match the ones the performance provider serves.
     */
    static final Uri INFO = Uri.parse("content://com.motorola.melrinia.performance.service.provider/BatteryInfoTable");

    @Before
    public void freshBatteryDb() {
        // battery.db of this test's app (the singletons outlive a test)
        ReflectionHelpers.setStaticField(BatteryInfoRoomDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setField(BatteryInfoRepository.getInstance(), "mIsInit", false);
        BatteryInfoRepository.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void performanceProviderCrud() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The returned URI ends in the new row's id, which the update below parses to target this
        // row.
        Uri first = cr.insert(INFO, row(10050, 5.0));
        // bulkInsert must report 2 for the two rows given.
        assertEquals(2, cr.bulkInsert(INFO, new ContentValues[] {row(10051, 1.0), row(10052, 2.0)}));
        // uid>=10051 matches 10051 and 10052, and DESC sorting puts 10052 first.
        try (Cursor c = cr.query(INFO, new String[] {"uid", "hourlyTotalPower"}, "uid>=?", new String[] {"10051"}, "uid DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(10052, c.getInt(0));
        }
        ContentValues v = new ContentValues();
        v.put("hourlyTotalPower", 9.5);
        // Updating by _id must change exactly one row.
        assertEquals(1, cr.update(INFO, v, "_id=?", new String[] {String.valueOf(ContentUris.parseId(first))}));
        try (Cursor c = cr.query(INFO, null, "uid=10050", null, null)) {
            c.moveToFirst();
            assertEquals(9.5, c.getDouble(c.getColumnIndexOrThrow("hourlyTotalPower")), 0.001);
        }
        // The delete removes 10050 and 10051, leaving only 10052, which the count below confirms.
        assertEquals(2, cr.delete(INFO, "uid IN (10050, 10051)", null));
        try (Cursor c = cr.query(INFO, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void commonProviderServesPolicyTables() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();
        // A null projection returns all columns; each contract column must be present, and the
        // column name becomes the failure message.
        try (Cursor c = cr.query(PolicyThreshold.CONTENT_URI, null, null, null, null)) {
            for (String column : new String[] {PolicyThreshold.KEY, PolicyThreshold.PACKAGE_NAME, PolicyThreshold.TYPE,
                    PolicyThreshold.UNITS, PolicyThreshold.VALUE, PolicyThreshold.ACTION}) {
                assertTrue(column, c.getColumnIndex(column) >= 0);
            }
        }
        // rows as the system image would ship them, in the copy of the asset
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("battery_sys.db").getPath(), null, 0)) {
            // Adds two rows with ids 3 and 7; types 1 and 2 let the by-id query below be told
            // apart.
            db.execSQL("INSERT INTO policy_type (_id, packageName, type) VALUES (3, 'com.a', 1), (7, 'com.b', 2)");
        }
        try (Cursor c = cr.query(PolicyType.CONTENT_URI, null, null, null, null)) {
            // With no sort order given, the test expects the provider to return com.b (id 7)
            // first.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("com.b", c.getString(c.getColumnIndexOrThrow(PolicyType.PACKAGE_NAME)));
        }
        // Appending id 3 to the content URI must select only that row, whose type is 1.
        try (Cursor c = cr.query(ContentUris.withAppendedId(PolicyType.CONTENT_URI, 3), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(PolicyType.TYPE)));
        }
    }

    /**
     * Builds one APP row with the given uid and hourly total power; the eight other time and power
     * columns are set to 0.
     */
    static ContentValues row(int uid, double power) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("hourlyTotalPower", power);
        v.put("drainType", "APP");
        for (String c : new String[] {"recordTime", "recordRealTime", "hourlyWakeLockTime", "hourlyWifiPowerMah",
                "hourlyCpuPowerMah", "hourlyWakeLockPowerMah", "hourlyGpsPowerMah", "hourlyMobileRadioPowerMah"}) {
            v.put(c, 0);
        }
        return v;
    }
}
