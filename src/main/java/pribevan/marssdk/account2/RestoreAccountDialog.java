/*
 * Shows the restore-account choice inside a caller-provided AlertDialog, driven by a
 * RestoreAccountViewModel whose LiveData updates the title, message, countdown text and button
 * states. Observers are registered on the UI thread with this dialog as owner. They run while
 * DialogViewBase holds the lifecycle at STARTED and are removed when destroy moves it to
 * DESTROYED. The finished flag reported by the view model decides what the switch button does, and
 * both buttons dismiss the host dialog.
 */
package pribevan.marssdk.account2;

import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.restoreaccount.RestoreAccountViewModel;

public class RestoreAccountDialog extends DialogViewBase {

    private final AlertDialog dialog;

    private final RestoreAccountViewModel viewModel;
    /**
     * Last value from isCountdownFinished; the switch button reads it at click time, and it stays
     * false until the view model reports otherwise.
     */
    private Boolean countdownFinished = false;

    public RestoreAccountDialog(AlertDialog dialog, View view) {
        super(view);
        this.dialog = dialog;

        viewModel = new RestoreAccountViewModel();
        observeViewModel();
    }

    public void observeViewModel() {
        RestoreAccountDialog owner = this;
        // LiveData.observe must be called on the main thread, hence this wrapper; the click
        // listeners below are set on the calling thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewModel.countdownText.observe(owner, new androidx.lifecycle.Observer<String>() {
                    @Override
                    public void onChanged(String dateString) {
                        setAccountTime(dateString);
                    }
                });

                viewModel.message.observe(owner, new androidx.lifecycle.Observer<String>() {
                    @Override
                    public void onChanged(String message) {
                        MaterialTextView restoreAccTitle = findView("custom_restore_acc_title");
                        restoreAccTitle.setText(message);
                    }
                });

                viewModel.isCountdownFinished.observe(owner, new androidx.lifecycle.Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean finished) {
                        // Stored before the views change, so a later click on the switch button
                        // acts on the same state shown on screen.
                        countdownFinished = finished;

                        View[] restoreAccountEnableElements = new View[] {
                                findView("custom_restore_acc_time"),
                                findView("custom_restore_acc_scrollview")
                        };
                        for (int i = 0; i < restoreAccountEnableElements.length; i++) {
                            // Once finished, the countdown time and scroll view are hidden and the
                            // restore button is disabled; otherwise both are shown and restore is
                            // allowed.
                            restoreAccountEnableElements[i].setVisibility(countdownFinished ? View.GONE : View.VISIBLE);
                        }

                        findView("custom_restore_acc_restore_button").setEnabled(!countdownFinished);

                        if (countdownFinished) {
                            // Relabels the switch button to confirm, matching its finished-state
                            // action below.
                            MaterialButton button = findView("custom_restore_acc_switch_button");
                            button.setText(UjTools.GetStringResource("UjAlertDialogConfirm"));
                        }
                    }
                });

                viewModel.tipsText.observe(owner, new androidx.lifecycle.Observer<SpannableString>() {
                    @Override
                    public void onChanged(SpannableString text) {
                        MaterialTextView textView = findView("custom_restore_acc_message");
                        textView.setText(text);
                    }
                });
            }
        });

        MaterialButton switchButton = findView("custom_restore_acc_switch_button");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finished: post frame message 0 and clear the saved login info; not finished:
                // push frame 109. Either way the host dialog closes.
                if (countdownFinished) {
                    AccountDialogHost.getInstance().postFrameMessage(0, null);
                    LoginMgr.Instance().ClearMarsInfoForLogin();
                } else {
                    AccountDialogHost.getInstance().pushFrame(109);
                }
                dialog.dismiss();
            }
        });

        MaterialButton restoreButton = findView("custom_restore_acc_restore_button");
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginMgr.Instance().RequestRestoreAccount();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void destroy() {
        // Stops the countdown first, then lets the superclass mark the lifecycle destroyed, which
        // also detaches the observers.
        viewModel.stopCountdown();
        super.destroy();
    }

    private void setAccountTime(String dateString) {
        MaterialTextView accTimeText = findView("custom_restore_acc_time");
        accTimeText.setText(dateString);
    }

}
