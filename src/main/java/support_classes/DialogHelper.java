package support_classes;

import adapters.ContainerInfoAdapter;
import adapters.DirectoryListAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import database.ContainerInfoTable;

import functionality.cases_list_building.DirectoryInfo;

import java.util.List;

import dalrato.conpds.R;

public class DialogHelper {

    /**
     * Open Dialog with two buttons:ok and cancel
     *
     * @param okCancelButtonCallback callback for the dialog buttons
     * @param c                      context of activity which starts this dialog
     */
    public static void openDialogForIncorrectContainerNumberProcessing(final OkCancelButtonCallback okCancelButtonCallback, Context c) {
        openMessageDialogWithOkAndCancelButton(c.getString(R.string.t_dlg_incorrect_container_number), c, okCancelButtonCallback);
    }

    /**
     * Open Dialog with a list of directories and a sync button
     *
     * @param dirInf dirInf contains list with information about directories
     * @param c      context of activity which starts this dialog
     */
    public static void openDirectoryListDialog(List<DirectoryInfo> dirInf, final DialogCallback callback, Context c) {
        final Dialog mDialog = new Dialog(c);
        mDialog.setTitle(c.getString(R.string.t_dlg_files_list));
        mDialog.setContentView(R.layout.dialog_list_layout);
        mDialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window dialogWindow = mDialog.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        ListView lvForDirectories = (ListView) mDialog.findViewById(R.id.lvDirHolder);
        DirectoryListAdapter directoryListAdapter = new DirectoryListAdapter(dirInf, c);
        lvForDirectories.setAdapter(directoryListAdapter);

        mDialog.findViewById(R.id.bt_sync_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.caseHistorySyncClicked();
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Open Dialog that contains  a message;
     * it is available for 5 seconds and it's after this time it will be disappear
     *
     * @param messageText text of message that should be contained in dialog
     * @param c           context of activity which starts this dialog
     */
    public static void openMessageDialog(String messageText, Context c) {

        final Dialog mDialog = new Dialog(c);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.message_dialog);
        mDialog.setCanceledOnTouchOutside(true);

        TextView tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(messageText);
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, 5000);
    }

    /**
     * Open Dialog with text message and with one button
     *
     * @param messageText           text of message that should be contained in dialog
     * @param c                     context of activity which starts this dialog
     * @param okButtonCallback callback for the ok button
     */
    public static void openMessageDialogWithOkButton(String messageText, Context c, final OkButtonCallback okButtonCallback) {
        final Dialog dialog = new Dialog(c);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.message_dialog_with_button);

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(messageText);

        Button btnOkDialog = (Button) dialog.findViewById(R.id.btnOkDialog);
        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButtonCallback.messageDialogOkButtonCallback();
            }
        });

        dialog.show();
    }

    /**
     * Open Dialog with text message and with two buttons:ok and cancel
     *
     * @param messageText           text of message that should be contained in dialog
     * @param c                     context of activity which starts this dialog
     * @param okCancelButtonCallback callback for the ok and cancel buttons
     */
    public static void openMessageDialogWithOkAndCancelButton(String messageText, Context c, final OkCancelButtonCallback okCancelButtonCallback) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.message_dialog_with_ok_cancel_button);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(messageText);

        Button btnOkDialog = (Button) dialog.findViewById(R.id.btnOkDialog);
        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okCancelButtonCallback.dialogOkButtonCallback();
                dialog.dismiss();
            }
        });

        Button btnCancelDialog = (Button) dialog.findViewById(R.id.btnCancelDialog);
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okCancelButtonCallback.dialogCancelButtonCallback();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Open Dialog with information about last container entries;
     * shows a message instead if the list is empty
     *
     * @param contInf                     list with information which should be displayed in Dialog
     * @param lastFiveContainersItemCallback callback for item clicks
     * @param c                           context of activity which starts this dialog
     */
    public static void openLastContainersDialog(final List<ContainerInfoTable> contInf, final LastFiveContainersItemCallback lastFiveContainersItemCallback, Context c) {
        if (contInf.size() == 0) {
            openMessageDialog(c.getString(R.string.t_dlg_no_entries), c);
            return;
        }
        final Dialog mDialog = new Dialog(c);

        mDialog.setTitle(c.getResources().getString(R.string.t_dlg_last_five_entries));
        mDialog.setContentView(R.layout.dialog_list_layout);
        mDialog.setCanceledOnTouchOutside(true);

        ListView lvContainerList = (ListView) mDialog.findViewById(R.id.lvDirHolder);
        ContainerInfoAdapter containerInfoAdapter = new ContainerInfoAdapter(contInf, c);
        lvContainerList.setAdapter(containerInfoAdapter);
        lvContainerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long l) {
                lastFiveContainersItemCallback.onContainerItemClickListener(position, l, contInf.get(position));
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Open Dialog with two buttons
     *
     * @param fiveContainersDialogCallback callback for the menu buttons
     * @param c                            context of activity which starts this dialog
     */
    public static void openMenuDialog(final MenuDialogCallback fiveContainersDialogCallback, Context c) {
        final Dialog mDialog = new Dialog(c);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_menu_layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);

        Button btnFirst = (Button) mDialog.findViewById(R.id.btnFirst);
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveContainersDialogCallback.onManEntryBtnPress();
                mDialog.dismiss();
            }
        });

        Button btnSecond = (Button) mDialog.findViewById(R.id.btnSecond);
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiveContainersDialogCallback.onLastFiveContainersBtnPress();
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }
}
