/*
 * Handles clicks on the storage-permission rationale shown by Gallery84557, requesting the
 * permission with the activity's permissionRequestCode only for the positive button.
 */
package landator.green.homes;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class GalleryDeleteListener
implements DialogInterface.OnClickListener {
    final Gallery84557 activity;

    GalleryDeleteListener(Gallery84557 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Any other button value closes without a request.
            case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(activity, new String[] {
                	"android.permission.WRITE_EXTERNAL_STORAGE"
                }, activity.permissionRequestCode);
                break;
        }
    }
}
