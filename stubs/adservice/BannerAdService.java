/*
 * STAND-IN for the ad service (an outside ad network's SDK), which is not rebuilt here. It hands
 * out a plain placeholder banner so that the screens' ad slots fill; it fetches and shows no ads.
 */
package adservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class BannerAdService {
    private BannerAdService() {
    }

    /** A 50 dp banner for the given slot, labelled "Ad". */
    public static View createBanner(Context context, String slot) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setTextColor(Color.BLACK);
        banner.setContentDescription("banner:" + slot);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return banner;
    }
}
