/*
 * Holds the content URI of a launcher favorites table and a favorites cache that stays null until
 * some caller fills it.
 */
package app.accelerate.util;

import android.net.Uri;

import java.util.ArrayList;

public abstract class LauncherFavorites {
    public static final Uri favoritesUri;
    public static ArrayList favoritesCache;

    static {
        Uri uri = Uri.parse("content://com.motorola.launcher3.settings/favorites");
        favoritesUri = uri;
        favoritesCache = null;
    }
}
