/*
 * Builds a two-button AlertDialog on the activity given to setActivity. The positive button opens
 * a view intent on the market: URI of that activity's own package, and the negative button
 * finishes the activity. setActivity must come before the dialog is created, because the builder
 * and both listeners use that field.
 */
package by.melnefen.wace.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import by.melnefen.wace.MainActivity;
import by.melnefen.wace.R;

/**
 * Shown on Back: rate opens the app's store page, exit finishes the activity.
 */
public class RatingDialog extends DialogFragment {
    private MainActivity activity;

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setPositiveButton(R.string.rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rating_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
    }
}
