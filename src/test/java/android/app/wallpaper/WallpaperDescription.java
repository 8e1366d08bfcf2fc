// Robolectric 4.18.1's wallpaper shadow refers to this class, which the SDK 35 runtime lacks.
package android.app.wallpaper; public final class WallpaperDescription {}
