package landator.green.homes;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a gallery's content screen from its index screen.
 */
public final class ContentLauncher {
    private ContentLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
