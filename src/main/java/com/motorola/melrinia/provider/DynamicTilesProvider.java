/*
 * Settings entries served to a settings host through call() alone. onCreate runs only above API
 * 34, for user 0, with the lid hardware property at 1 and the feature resource on. Under those
 * conditions it registers one FoldBatterySaverEntry under a fixed key, putting the entry in
 * entryMap and its entry data in entryList. A call carrying a key hint dispatches the method name
 * against that entry. A call without one returns the whole entryList. The switch state lives in a
 * Motorola secure setting read and written through the application context. All cursor and CRUD
 * methods throw.
 */
package com.motorola.melrinia.provider;

import app.accelerate.SmartLog;
import app.melrinia.util.MelriNiaHelper;
import tiles.FoldBatterySaverEntry;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

public class DynamicTilesProvider extends ContentProvider {
    /**
     * Assigned before super.attachInfo, which invokes onCreate, so onCreate can copy it into each
     * entry.
     */
    public String authority;
    /**
     * Key to entry, in registration order; empty when onCreate registered nothing, making every
     * keyed call return null.
     */
    public final LinkedHashMap entryMap = new LinkedHashMap();
    /**
     * Entry data bundles in registration order, returned whole for key-less calls.
     */
    public final ArrayList entryList = new ArrayList();

    @Override // android.content.ContentProvider
    public final void attachInfo(Context context, ProviderInfo providerInfo) {
        String str = providerInfo.authority;
        this.authority = str;
        Log.i("EntriesProvider", str);
        super.attachInfo(context, providerInfo);
    }

    @Override // android.content.ContentProvider
    public final Bundle call(String str, String str2, Bundle bundle) {
        String string;
        Bundle bundle2 = new Bundle();
        if (bundle != null) {
            string = bundle.getString("com.android.settings.keyhint");
        } else {
            string = null;
        }
        // A null bundle or an empty key hint takes the list branch instead of per-entry dispatch.
        if (!TextUtils.isEmpty(string)) {
            FoldBatterySaverEntry entry = (FoldBatterySaverEntry) this.entryMap.get(string);
            // An unknown key returns null for every method.
            if (entry == null) {
                return null;
            }
            // Starts true and is cleared only by the isChecked branch when the stored value is not
            // 1.
            boolean z = true;
            switch (str) {
                // Stores the new state as 1 or 0; requireNonNull throws if BaseApplication has not
                // run onCreate yet.
                case "onCheckedChanged":
                    if (entry instanceof FoldBatterySaverEntry) {
                        boolean z2 = bundle.getBoolean("checked_state");
                        SmartLog.i("FoldBatterySaver", "onSwitchCheckedChanged b = " + z2);
                        Context appContext = BaseApplication.getAppContext();
                        Objects.requireNonNull(appContext);
                        MotorolaSettings.Secure.putInt(appContext.getContentResolver(), "melrinia_fold_battery_saver_switch", z2 ? 1 : 0);
                        Bundle bundle3 = new Bundle();
                        bundle3.putBoolean("set_checked_error", false);
                        return bundle3;
                    }
                    break;
                case "getAvailabilityStatus":
                    if (entry instanceof FoldBatterySaverEntry) {
                        // Availability is always reported as 0 for this entry.
                        bundle2.putInt("availability_status", 0);
                        return bundle2;
                    }
                    break;
                case "getDynamicTitle":
                // These methods fall out of the switch and get null.
                case "getDynamicSummary":
                case "getProviderIcon":
                    break;
                case "onLifecycleEvent":
                    // The event name is read, but neither stop nor start changes any state; the
                    // call returns null.
                    if (entry instanceof FoldBatterySaverEntry) {
                        String string2 = bundle.getString("lifecycle_event");
                        if (!string2.equals("event_lifecycle_stop")) {
                            string2.equals("event_lifecycle_start");
                        }
                    }
                    break;
                case "isChecked":
                    if (entry instanceof FoldBatterySaverEntry) {
                        Context appContext2 = BaseApplication.getAppContext();
                        Objects.requireNonNull(appContext2);
                        // The default comes from a resource: unset with the resource true gives 1,
                        // so checked is true; a stored 0 gives false.
                        if (MotorolaSettings.Secure.getInt(appContext2.getContentResolver(), "melrinia_fold_battery_saver_switch", MelriNiaHelper.getSystemResourceBoolean("default_value_fold_battery_saver") ? 1 : 0) != 1) {
                            z = false;
                        }
                        SmartLog.i("FoldBatterySaver", "enable = " + z);
                        bundle2.putBoolean("checked_state", z);
                        return bundle2;
                    }
                    break;
                case "getSwitchData":
                case "getEntryData":
                    // Both return the entry's own data bundle, not bundle2.
                    return entry.createEntryData();
                default:
                    break;
            }
            return null;
        } else {
            // Without a key, getSwitchData answers under "switch_data" and getEntryData under
            // "entry_data", both with the same list; any other method gets null.
            if (!str.equals("getSwitchData")) {
                if (str.equals("getEntryData")) {
                    bundle2.putParcelableArrayList("entry_data", this.entryList);
                    return bundle2;
                }
                return null;
            }
            bundle2.putParcelableArrayList("switch_data", this.entryList);
            return bundle2;
        }
    }

    /**
     * Only call() is served; query, insert, update, delete and getType all throw
     * UnsupportedOperationException.
     */
    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String str, String[] strArr) {
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        ArrayList arrayList;
        // At SDK 34 or lower nothing is registered and both collections stay empty.
        if (Build.VERSION.SDK_INT <= 34) {
            arrayList = null;
        } else {
            arrayList = new ArrayList();
            // All three conditions must hold: primary user, lid property 1, feature resource on.
            if (UserHandle.myUserId() == 0 && MelriNiaHelper.getSystemPropertyInt(0, "ro.vendor.mot.hw.lid") == 1 && MelriNiaHelper.getSystemResourceBoolean("feature_fold_battery_saver_enable")) {
                getContext();
                arrayList.add(new FoldBatterySaverEntry());
            }
        }
        if (arrayList != null && !arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                FoldBatterySaverEntry entry = (FoldBatterySaverEntry) it.next();
                // Every entry uses the same fixed key, so a second entry would throw at the
                // duplicate check below.
                if (TextUtils.isEmpty("add_settings_entry_fold_battery_saver")) {
                    throw new NullPointerException("Entry key cannot be null: ".concat(entry.getClass().getSimpleName()));
                }
                if (this.entryMap.containsKey("add_settings_entry_fold_battery_saver")) {
                    throw new IllegalArgumentException("Entry key add_settings_entry_fold_battery_saver is duplicated by: ".concat(entry.getClass().getSimpleName()));
                }
                // Uses the authority captured in attachInfo.
                entry.authority = this.authority;
                this.entryMap.put("add_settings_entry_fold_battery_saver", entry);
                // entryList holds a snapshot taken at registration, while keyed getEntryData calls
                // build fresh data.
                this.entryList.add(entry.createEntryData());
            }
            return true;
        }
        // Creation reports success whether or not an entry was registered.
        return true;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        throw new UnsupportedOperationException();
    }
}
