/*
 * Creates and shows spinner dialogs and dismisses them. A replacement dialog is created only after
 * the old one is dismissed.
 */
package support_classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProgressBarHelper {

    public static ProgressDialog getProgressDialogWithoutCancelListener (Context context) {

        ProgressDialog dialog = new ProgressDialog(context);
        // The dialog can be closed with back; no cancel listener is attached.
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // show() runs before setContentView so that the custom layout replaces the content the
        // dialog installs when it is first shown.
        dialog .show();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        )
        );
        ProgressBar progressBar= new ProgressBar(context);

        progressBar.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        );


        layout.addView(progressBar);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Dismisses the old dialog, which may be null, and returns a new one that is already showing.
     * Callers should keep the returned dialog for the next stop.
     */
    public static ProgressDialog getProgressDialogAndStartWithoutCancelListener(ProgressDialog existedDialog, Context context) {
        stopProgressBar(existedDialog);
        return getProgressDialogWithoutCancelListener(context);
    }

    public static void stopProgressBar(ProgressDialog progress_dialog) {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }


}
