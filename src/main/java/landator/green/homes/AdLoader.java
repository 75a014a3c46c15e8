package landator.green.homes;

import android.app.Activity;
import android.widget.LinearLayout;

import adservice.BannerAdService;

/**
 * Puts a banner from the ad service into a screen's ad layout.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdConfig.Placement.INDEX);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        adLayout.addView(BannerAdService.createBanner(activity, placement.name()));
    }
}
