package android.app.wallpaper;

/** Host: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 type, absent from the SDK 35 framework. */
public final class WallpaperDescription {
}
