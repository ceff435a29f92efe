/*
 * Content provider whose call() answers a fixed set of method names. Some read or write flags kept
 * by PreferenceUtils, and others return the latest BatteryEngine result or the white list. Each
 * preference access calls PreferenceUtils.init with the provider context first, because the
 * helpers then work through the static PreferenceUtils.prefs. query and update run the SQL string
 * passed as the selection directly against the database helper, and the other CRUD methods throw.
 */
package com.motorola.melrinia.provider;

import app.accelerate.SmartLog;
import app.battery2.BatteryEngine;
import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.util.PreferenceUtils;
import app.accelerate.config.WhiteListParser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class MelriNiaProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.motorola.melrinia.data");

    @Override // android.content.ContentProvider
    public final Bundle call(String str, String str2, Bundle bundle) {
        // Any unrecognised method name returns null.
        switch (str) {
            case "method_battery_last_full_charge_time":
                Bundle bundle2 = new Bundle();
                // init runs before each preference read or write so the static prefs are ready.
                PreferenceUtils.init(getContext());
                long j = PreferenceUtils.getBatteryLastFullChargeTime();
                SmartLog.debug("MelriNiaProvider", "handleBatteryLastFullChargeTime " + j);
                bundle2.putLong("time", j);
                return bundle2;
            case "require_user_agree":
                // The bundle must be non-null here; "get" returns the flag, while "put" and any
                // other type return null.
                String string = bundle.getString("type");
                if ("get".equals(string)) {
                    Bundle bundle3 = new Bundle();
                    PreferenceUtils.init(getContext());
                    bundle3.putBoolean("requireUserAgree", PreferenceUtils.getRequireUserAgree());
                    return bundle3;
                }
                if ("put".equals(string)) {
                    // A missing value stores false.
                    boolean z2 = bundle.getBoolean("requireUserAgree", false);
                    PreferenceUtils.init(getContext());
                    PreferenceUtils.setRequireUserAgree(z2);
                    return null;
                }
                return null;
            case "method_mark_user_option":
                Context context3 = getContext();
                PreferenceUtils.init(context3);
                SharedPreferences.Editor edit2 = PreferenceUtils.prefs.edit();
                // Only ever sets user_option to true; nothing in this provider clears it.
                edit2.putBoolean("user_option", true);
                edit2.apply();
                return null;
            case "method_battery_last_result":
                Bundle bundle4 = new Bundle();
                // Whatever the engine currently holds is returned under "result".
                bundle4.putParcelable("result", BatteryEngine.getInstance().getResult());
                return bundle4;
            case "method_ever_launch_battery_care":
                String string2 = bundle.getString("type");
                // Stays null for "put" and unknown types, so only "get" returns a bundle, reading
                // false when never recorded.
                Bundle bundle5 = null;
                SmartLog.debug("MelriNiaProvider", "handleEverLaunchMelriNia " + string2);
                if ("get".equals(string2)) {
                    bundle5 = new Bundle();
                    Context context4 = getContext();
                    PreferenceUtils.init(context4);
                    boolean z3 = PreferenceUtils.prefs.getBoolean("ever_launch_smart_background_setting", false);
                    SmartLog.debug("MelriNiaProvider", "handleEverLaunchMelriNia everLaunch " + z3);
                    bundle5.putBoolean("ever_launch", z3);
                } else if ("put".equals(string2)) {
                    Context context5 = getContext();
                    PreferenceUtils.init(context5);
                    SharedPreferences.Editor edit3 = PreferenceUtils.prefs.edit();
                    // Marks the setting as launched; this flag is only ever written true.
                    edit3.putBoolean("ever_launch_smart_background_setting", true);
                    edit3.apply();
                }
                return bundle5;
            case "method_white_list_not_kill":
                // The white list from WhiteListParser's store is returned under "list".
                ArrayList<String> a = WhiteListParser.whiteListStore.getWhiteList(getContext());
                Bundle bundle6 = new Bundle();
                bundle6.putStringArrayList("list", a);
                return bundle6;
            default:
                return null;
        }
    }

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String str, String[] strArr) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        // No setup here; each call, query and update fetches its helpers on demand through
        // getContext().
        return false;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        // The selection string is executed as the whole raw SQL with selectionArgs bound; uri,
        // projection and sort order are ignored.
        return MelriNiaDbHelper.getInstance(getContext()).getDatabase(true).rawQuery(str, strArr2);
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        // The where string runs as SQL with its args, ContentValues are ignored, and the helper's
        // result is returned as the count.
        return MelriNiaDbHelper.getInstance(getContext()).executeSql(str, strArr);
    }
}
