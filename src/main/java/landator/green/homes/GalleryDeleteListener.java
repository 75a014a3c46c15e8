/*
 * Handles clicks on the storage-permission rationale shown by Gallery84557, requesting the
 * permission with the activity's permissionRequestCode only for button -1.
 */
package landator.green.homes;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class GalleryDeleteListener
implements DialogInterface.OnClickListener {
    final Gallery84557 activity;

    GalleryDeleteListener(Gallery84557 photoindexactivity) {
        activity = photoindexactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
            // Any other button value closes without a request.
            case -1: 
                ActivityCompat.requestPermissions(activity, new String[] {
                	"android.permission.WRITE_EXTERNAL_STORAGE"
                }, activity.permissionRequestCode);
                break;
        }
    }
}
