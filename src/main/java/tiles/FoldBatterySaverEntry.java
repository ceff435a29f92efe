package tiles;

import android.net.Uri;
import android.os.Bundle;

/**
 * The fold battery saver switch that Settings shows from DynamicTilesProvider: its entry data
 * names the key and the provider method that reads the switch.
 */
public final class FoldBatterySaverEntry {
    public static final String KEY = "add_settings_entry_fold_battery_saver";
    public String authority;

    public Bundle createEntryData() {
        Bundle metaData = new Bundle();
        metaData.putString("com.android.settings.keyhint", KEY);
        metaData.putString("com.android.settings.switch_uri",
                new Uri.Builder().scheme("content").authority(authority).appendPath("isChecked").build().toString());
        Bundle bundle = new Bundle();
        bundle.putBundle("meta_data", metaData);
        return bundle;
    }
}
