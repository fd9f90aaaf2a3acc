/*
 * Shows an About dialog when a menu item is clicked. The listener reads the installed package's
 * version name and formats it, with the screen name and the build year, into the about text. It
 * shows that text in an AlertDialog whose neutral button opens a second dialog with the license
 * text.
 */
package com.ixnonex.neonproximity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;

public class AboutItem {

    /*
     * A listener to react when the about button has been pressed. Displays an About dialog.
     */
    public static class ClickListener implements MenuItem.OnMenuItemClickListener {
        /**
         * Used as the Context for both dialogs and their string resources, and to look up the
         * package version.
         */
        @NonNull private final Activity activity;
        @NonNull private final String activityName;

        // Constructor
        public ClickListener(@NonNull Activity activity, @NonNull String activityName) {
            this.activity = activity;
            this.activityName = activityName;
        }

        // The on click method
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // This value is kept if the package lookup throws, so the dialog always has a version
            // to show.
            String version = "0.0.0.0";
            try {
                version =
                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0)
                                .versionName;
            } catch (Exception e) {
                Log.e(activity.getClass().getName(),
                        "Can't get the version of the package, fall back to 0.0.0.0");
            }
            // Create Alert Dialog message
            String aboutDialogMessage =
                    activity.getString(R.string.about_text, activityName, version,
                            activity.getString(R.string.build_year));

            // Build the About Alert Dialog and display it
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // A null OK listener just closes the dialog; the neutral button opens a second,
            // separate dialog.
            builder.setTitle("About").setMessage(aboutDialogMessage).setPositiveButton("OK", null)
                    .setNeutralButton("TRX License", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Html.fromHtml parses the markup in the string resource and toString
                            // keeps only its text, because the dialog is given a plain String.
                            String trx_dialog_msg =
                                    Html.fromHtml(activity.getString(R.string.agree_text_1))
                                            .toString();
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("TRX License").setMessage(trx_dialog_msg)
                                    .setPositiveButton("OK", null);
                            builder.create().show();
                        }
                    });
            builder.create().show();
            // Returning true marks the menu click as handled.
            return true;
        }
    }
}
