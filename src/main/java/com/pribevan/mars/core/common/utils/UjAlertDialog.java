/*
 * Shows one app-titled confirm or confirm/cancel dialog through a shared instance. Create records
 * the message, callback and type, then builds and shows the dialog on the activity's UI thread.
 * Each way the user can close it clears that record and then calls OnConfirm or OnCancel.
 * DoRecreate rebuilds a showing dialog from the record, and DoDismiss and IsShowing act on the
 * last dialog built.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog {

    /**
     * Set only on the UI thread inside Create, and null until the first Create has run there.
     */
    private AlertDialog dialog = null;
    /**
     * Along with message and type, kept so DoRecreate can rebuild the same dialog, and cleared
     * when the user answers or cancels.
     */
    Event event;
    String message;
    Type type;

    private android.app.AlertDialog alertDialog = null;

    private static UjAlertDialog instance = null;
    public static UjAlertDialog Instance() {
        if (instance == null) {
            instance = new UjAlertDialog();
        }
        return instance;
    }

    public enum Type
    {
        ConfirmOnly,
        ConfirmWithCancel,
    }

    public interface Event
    {
        void OnConfirm();
        void OnCancel();
    }

    public void Create(String message, Event event) {
        Create(message, event, Type.ConfirmWithCancel);
    }

    /**
     * The style is resolved on the calling thread before the build is posted, so the dialog
     * appears later and dialog is not yet set when this returns.
     */
    public void Create(String message, Event event, Type dialogType) {
        this.message = message;
        this.event = event;
        this.type = dialogType;

        int style = UjTools.GetAlertDialogStyle();
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int SDK_INT = Build.VERSION.SDK_INT;

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MarsMain.Instance().GetActivity(),
                        style);
                if(dialogType==Type.ConfirmOnly) {
                    builder.setMessage(message)
                            .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            UjAlertDialog.this.message = "";
                                            UjAlertDialog.this.event = null;
                                            UjAlertDialog.this.type = null;
                                            // The callback uses the captured event parameter,
                                            // which shadows the field, so clearing the field just
                                            // above does not stop it from being called.
                                            event.OnConfirm();
                                        }
                                    });
                }else if (dialogType==Type.ConfirmWithCancel){
                    builder.setMessage(message)
                            .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            UjAlertDialog.this.message = "";
                                            UjAlertDialog.this.event = null;
                                            UjAlertDialog.this.type = null;
                                            event.OnConfirm();
                                        }
                                    })
                            .setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            UjAlertDialog.this.message = "";
                                            UjAlertDialog.this.event = null;
                                            UjAlertDialog.this.type = null;
                                            event.OnCancel();
                                        }
                                    });
                }
                // Back press or an outside touch cancels the dialog, which reaches the listener
                // below and reports OnCancel just as the cancel button does.
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        UjAlertDialog.this.message = "";
                        UjAlertDialog.this.event = null;
                        UjAlertDialog.this.type = null;
                        event.OnCancel();
                    }
                });

                builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
                builder.setIcon(UjTools.getAppIcon());
                dialog = builder.create();
                // Copies the activity's system UI visibility flags onto the dialog's decor view,
                // so both windows share the same bar and fullscreen settings.
                dialog.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
                // FLAG_NOT_FOCUSABLE leaves input focus with the activity's window.
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // From Android P on, lets the dialog lay out into short-edge display cutouts.
                if (SDK_INT >= Build.VERSION_CODES.P) {
                    dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                dialog.show();
            }
        });
    }

    public void DoDismiss() {
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    /**
     * Only a dialog that is on screen is rebuilt. dismiss does not fire the cancel listener, so
     * the recorded message, event and type survive for the Create call.
     */
    public void DoRecreate() {
        if(dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
            Create(message, event, type);
        }
    }

    /**
     * Returns false before the first dialog is built.
     */
    public boolean IsShowing() {
        if(dialog!=null) {
            return dialog.isShowing();
        }
        return false;
    }
}
