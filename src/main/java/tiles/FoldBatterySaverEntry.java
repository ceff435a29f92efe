package tiles;

import android.net.Uri;
import android.os.Bundle;

import com.motorola.melrinia.R;

/**
 * The fold battery saver switch that Settings shows from DynamicTilesProvider: its entry data is
 * the tile's meta-data (key, category, title) with a switch URI that Settings completes with the
 * provider method and the key.
 */
public final class FoldBatterySaverEntry {
    public static final String KEY = "add_settings_entry_fold_battery_saver";
    public String authority;

    public Bundle createEntryData() {
        Bundle metaData = new Bundle();
        metaData.putString("com.android.settings.keyhint", KEY);
        metaData.putString("com.android.settings.category", "com.android.settings.category.ia.battery");
        metaData.putInt("com.android.settings.title", R.string.fold_battery_saver_title);
        metaData.putString("com.android.settings.switch_uri",
                new Uri.Builder().scheme("content").authority(authority).build().toString());
        return metaData;
    }
}
