package landator.green.homes;

/**
 * The app's switches, read from its settings (res/values/settings.xml).
 */
public final class AppConfig {
    private AppConfig() {
    }

    public static boolean isWallpaperDisabled() {
        return AndromoApplication.getInstance().getResources().getBoolean(R.bool.wallpaper_disabled);
    }
}
