package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.view.View;

import com.pribevan.mars.core.MarsMain;

import pribevan.marssdk.ui.AccountDialogHost;

/**
 * Brings the frame dialog's window back in line with the game activity after the frames were
 * closed or refreshed: the dialog takes the activity's current system UI visibility flags, as it
 * does when it is first built.
 */
public class FrameViewUpdater {

    public FrameViewUpdater() {
    }

    public void update() {
        if (MarsMain.Instance().GetActivity() == null) {
            return;
        }
        View activityDecorView = MarsMain.Instance().GetActivity().getWindow().getDecorView();
        Dialog dialog = AccountDialogHost.getInstance().getDialog();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activityDecorView.getSystemUiVisibility());
    }
}
