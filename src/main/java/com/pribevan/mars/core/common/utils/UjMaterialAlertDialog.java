/*
 * Builds Material alert dialogs fluently on one shared instance. createAlert, or a preset that
 * calls it, starts a new builder with a style looked up by name. The button setters add buttons,
 * and show creates and displays the dialog. A button tap clears the dialog, builder and listener,
 * then reports which button was pressed, so each dialog needs a fresh createAlert.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;

public class UjMaterialAlertDialog {
    public enum ButtonType {
        Neutral,
        Negative,
        Positive
    }

    public interface AlertDialogEvent {
        void onClickEvent(ButtonType type);
    }

    /**
     * These are style resource names, resolved to ids through UjTools.GetResourceId when a dialog
     * is created.
     */
    public final static String DEFAULT_STYLE = "MarsWidget.Light.Dialog";
    public final static String NOCENTER_STYLE = "MarsWidget.Light.Dialog.NoCenter";
    public final static String DANGER_STYLE = "MarsWidget.Light.Dialog.Danger";

    private static UjMaterialAlertDialog instance = null;
    public static UjMaterialAlertDialog getInstance() {
        if(instance == null) {
            instance = new UjMaterialAlertDialog();
        }
        return instance;
    }

    /**
     * All three fields are replaced by createAlert and reset to null by any button tap.
     */
    private MaterialAlertDialogBuilder builder = null;
    private AlertDialog dialog = null;
    private AlertDialogEvent listener = null;

    public UjMaterialAlertDialog createAlert(String title, String message, AlertDialogEvent listener) {
        return createAlert(title, message, DEFAULT_STYLE, listener);
    }
    /**
     * Confirm is the positive button and cancel the neutral one, so listeners receive Positive or
     * Neutral.
     */
    public UjMaterialAlertDialog createDefaultDialog(String title, String message, AlertDialogEvent event) {
        return createAlert(title, message, event)
                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
    }
    public UjMaterialAlertDialog createOnlyConfirmDialog(String title, String message, AlertDialogEvent event) {
        return createAlert(title, message, NOCENTER_STYLE, event).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
    }
    /**
     * Both permission presets use the "PermissionError" string resource as the title.
     */
    public UjMaterialAlertDialog createOnlyConfirmPermissionDialog(String message, AlertDialogEvent event) {
        return createOnlyConfirmDialog(UjTools.GetStringResource("PermissionError"), message, event);
    }
    public UjMaterialAlertDialog createPermissionDialog(String message, AlertDialogEvent event) {
        return createDefaultDialog(UjTools.GetStringResource("PermissionError"), message, event);
    }
    public void dismiss() {
        if(!isShowing()) {
            return;
        }
        dialog.dismiss();
    }
    public boolean isShowing(){
        if(dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }
    /**
     * Shows again a dialog that was built but is no longer on screen, such as after dismiss. It
     * does nothing after a button tap, since the tap nulls dialog.
     */
    public void recreate(){
        if(dialog == null || isShowing()) {
            return;
        }
        show();
    }
    public UjMaterialAlertDialog setCancelable(boolean flag) {
        builder.setCancelable(flag);
        return this;
    }
    public UjMaterialAlertDialog setIcon(Drawable icon) {
        builder.setIcon(icon);
        return this;
    }
    /**
     * Each setter hands the listener stored by createAlert to its click handler, so setters must
     * follow createAlert and need a builder that no tap has cleared.
     */
    public UjMaterialAlertDialog setNegativeButton(String text) {
        builder.setNegativeButton(text, createClickListener(listener, ButtonType.Negative));
        return this;
    }
    public UjMaterialAlertDialog setNeutralButton(String text) {
        builder.setNeutralButton(text, createClickListener(listener, ButtonType.Neutral));
        return this;
    }
    public UjMaterialAlertDialog setPositiveButton(String text) {
        builder.setPositiveButton(text, createClickListener(listener, ButtonType.Positive));
        return this;
    }
    /**
     * Builds a new dialog from the current builder on every call and copies the activity's system
     * UI visibility onto it.
     */
    public void show() {
        dialog = this.builder.create();
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
    }
    public UjMaterialAlertDialog createAlert(String title, String message, String style, AlertDialogEvent listener) {
        int resId = UjTools.GetResourceId("style", style);
        this.listener = listener;
        builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext(), resId);
        builder.setTitle(title);
        builder.setMessage(message);
        return this;
    }

    private DialogInterface.OnClickListener createClickListener(AlertDialogEvent event, ButtonType buttonType){
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Shared state is nulled before the callback, so a new dialog the callback starts
                // is not wiped afterwards.
                UjMaterialAlertDialog.this.dialog = null;
                UjMaterialAlertDialog.this.builder = null;
                UjMaterialAlertDialog.this.listener = null;
                event.onClickEvent(buttonType);
            }
        };
    }
}
