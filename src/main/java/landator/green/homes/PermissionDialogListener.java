/*
 * Handles the two buttons of the storage-permission rationale dialog: OK asks the system for write
 * access using the activity's pending request code, and any other button does nothing.
 */
package landator.green.homes;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionDialogListener
implements DialogInterface.OnClickListener
{
	final Gallery84560 activity;

	PermissionDialogListener(Gallery84560 activity)
	{
		this.activity = activity;
	}

	/**
	 * Reads pendingRequestCode when clicked, so the activity must set it before showing the
	 * dialog.
	 */
	@Override public final void onClick(DialogInterface dialog, int button)
	{
		switch (button) {
        	case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat
                        .requestPermissions(
                                activity,
                                new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                activity.pendingRequestCode);
                break;
			default:
				break;
    	}
	}
}
