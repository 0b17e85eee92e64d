/*
 * Checks one runtime permission. When it is missing, shows the caller's title and help in a dialog
 * whose OK button requests just that permission.
 */
package by.melnefen.wace.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class PermissionsHelper {

    /**
     * Request code given to requestPermissions; the activity's permission-result callback gets it
     * back.
     */
    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * True when granted. Otherwise explains why it is needed, asks for it from the dialog's
     * button and returns false.
     */
    public static boolean checkPermission(final Activity activity, final String permission, String title, String help) {
        // A false return does not wait for the user. Any request is answered later through the
        // activity's callback, so a caller that gets false has no permission yet for the action at
        // hand.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(help)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSIONS);
                    }
                })
                .show();
        return false;
    }
}
