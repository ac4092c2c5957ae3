/*
 * Shows a single-button alert about the device time and passes a press of its positive button to
 * the Callback given to show; each show call replaces the stored callback.
 */
package dalrato.conpds.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dalrato.conpds.R;

class DeviceTimeDialog implements DialogInterface.OnClickListener {

    private Context c;
    private Callback callback;

    DeviceTimeDialog(Context c) {
        this.c = c;
    }

    public void show(Callback callback) {
        this.callback = callback;

        new AlertDialog.Builder(c)
                .setTitle(R.string.dialog_time_title)
                .setMessage(R.string.dialog_time_msg)
                .setPositiveButton(R.string.dialog_time_positive_caption, this).show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // onClick is registered only for the positive button, so every call here means that button
        // was pressed.
        if (callback != null) {
            callback.onPositive();
        }
    }

    public interface Callback {
        void onPositive();
    }
}
