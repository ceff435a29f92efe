/*
 * Drives MelriNiaProvider only through the ContentResolver. The call helper adds a "type" of get
 * or put to the extras, so one method name both reads and writes a flag. The raw test passes full
 * SQL statements as update's where clause and as query's selection. @Before clears the db helper
 * singleton.
 */
package com.motorola.melrinia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.accelerate.store.MelriNiaDbHelper;

@RunWith(RobolectricTestRunner.class)
public class MelriNiaProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void newStore() {
        // With the static instance cleared, the helper is created again the next time it is used.
        MelriNiaDbHelper.instance = null; // each test its own store, as a new process would open
    }

    private Bundle call(String method, String type, Bundle extras) {
        // The "type" extra picks get or put inside one method. The extras Bundle passed in is
        // changed in place.
        extras.putString("type", type);
        return resolver.call(MelriNiaProvider.CONTENT_URI, method, null, extras);
    }

    @Test
    public void callMethods() {
        // Agreement is required by default, and it reads back false after a put with false.
        assertTrue(call("require_user_agree", "get", new Bundle()).getBoolean("requireUserAgree"));
        Bundle agree = new Bundle();
        agree.putBoolean("requireUserAgree", false);
        call("require_user_agree", "put", agree);
        assertFalse(call("require_user_agree", "get", new Bundle()).getBoolean("requireUserAgree"));

        assertFalse(call("method_ever_launch_battery_care", "get", new Bundle()).getBoolean("ever_launch"));
        // A put with an otherwise empty Bundle is enough to record the launch.
        call("method_ever_launch_battery_care", "put", new Bundle());
        assertTrue(call("method_ever_launch_battery_care", "get", new Bundle()).getBoolean("ever_launch"));

        resolver.call(MelriNiaProvider.CONTENT_URI, "method_mark_user_option", null, null);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.motorola.battery_care_preferences", 0).getBoolean("user_option", false));
        // A fresh app reports -1 as the last full charge time.
        assertEquals(-1L, resolver.call(MelriNiaProvider.CONTENT_URI, "method_battery_last_full_charge_time", null, null)
                .getLong("time"));
        // Only the presence of "list" is checked, not its contents.
        assertTrue(resolver.call(MelriNiaProvider.CONTENT_URI, "method_white_list_not_kill", null, null)
                .containsKey("list"));
    }

    @Test
    public void rawUpdateAndQueryOnTheStore() {
        // The ContentValues are empty; the provider receives the INSERT statement as the
        // selection, with the three string arguments bound. One inserted row is expected as the
        // count.
        int changed = resolver.update(MelriNiaProvider.CONTENT_URI, new ContentValues(),
                "insert into smartbackground_usage(pkgName,uid,type) values (?,?,?)",
                new String[]{"com.example.mail", "10100", "2"});
        assertEquals(1, changed);
        // A full SELECT is given as the selection, and the stored type reads back as int 2.
        try (Cursor cursor = resolver.query(MelriNiaProvider.CONTENT_URI, null,
                "select * from smartbackground_usage where pkgName =? ", new String[]{"com.example.mail"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        }
    }
}
