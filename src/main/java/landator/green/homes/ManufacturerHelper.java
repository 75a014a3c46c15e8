package landator.green.homes;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Device-maker quirks of setting a wallpaper, decided from android.os.Build.
 */
public final class ManufacturerHelper {
    /** Makers whose builds offer the "set as" chooser even before Gingerbread. */
    private static final List<String> SET_AS_CHOOSER_MAKERS = Arrays.asList("htc", "samsung", "motorola");
    /** Makers whose builds may lack an app for the "set as" chooser but have a wallpaper picker. */
    private static final List<String> WALLPAPER_PICKER_MAKERS = Arrays.asList("xiaomi", "huawei", "oppo", "vivo");

    private ManufacturerHelper() {
    }

    private static String maker() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    public static boolean supportsSetAsChooser() {
        return SET_AS_CHOOSER_MAKERS.contains(maker());
    }

    public static boolean hasWallpaperFallback() {
        return WALLPAPER_PICKER_MAKERS.contains(maker());
    }

    /** Opens the system's wallpaper picker. */
    public static void openWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
