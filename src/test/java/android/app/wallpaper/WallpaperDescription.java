package android.app.wallpaper;

/** API 36 class that Robolectric 4.18.1's WallpaperManager shadow loads; missing from android-all 35. */
public class WallpaperDescription {
}
