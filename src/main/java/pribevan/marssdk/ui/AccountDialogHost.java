/*
 * Hosts the SDK's account screens on a lazily created shared frame manager. createFrame turns a
 * numeric id and its parameter array into one of many FrameBase subclasses. postFrameMessage sends
 * a code and string array through the handler the base class supplies, and the constructor
 * registers three message processors by code. The delete- and restore-account dialogs are built on
 * the UI thread: each inflates a layout looked up by name, shows a Material dialog, wraps dialog
 * and view in a controller, and destroys that controller when the dialog is dismissed.
 */
package pribevan.marssdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.core.view.ViewFrameManager;
import com.pribevan.mars.core.view.ViewFrameManager.FrameMessageProcessor;
import com.pribevan.mars.view.frame.login.EmailVerifyFrameView;
import pribevan.marssdk.webview.AppleSignInView;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;
import pribevan.marssdk.webview.WebBillingView;

import pribevan.marssdk.account2.DeleteAccountDialog;
import pribevan.marssdk.account2.RestoreAccountDialog;
import pribevan.marssdk.value.StringArrayHolder;
import pribevan.marssdk.ujfalse.FanPageView;
import com.pribevan.mars.view.frame.login.PhoneVerifyFrame;
import pribevan.marssdk.ujview.GiftCodeFrame;
import pribevan.marssdk.ujfalse.UserCenterFrame;
import pribevan.marssdk.ujfalse.AccountInfoView;
import pribevan.marssdk.ujfalse.ChangePasswordView;
import pribevan.marssdk.ujfalse.AccountManagementView;
import pribevan.marssdk.ujfalse.AccountBindingView;
import com.pribevan.mars.view.frame.login.EmailVerifyFrame;
import pribevan.marssdk.ujfalse.LoginMainPage;
import pribevan.marssdk.ujfalse.AccountLoginView;
import pribevan.marssdk.ujfalse.MailCreateView;
import pribevan.marssdk.ujfalse.MailForgotView;
import pribevan.marssdk.ujfalse.MailLoginView;
import pribevan.marssdk.ujfalse.MailModifyView;
import pribevan.marssdk.ujfalse.ReadmeView;
import pribevan.marssdk.ujfalse.WebViewFrame;
import pribevan.marssdk.webview.SimpleWebView;

public class AccountDialogHost extends ViewFrameManager {
    /**
     * Shared instance created on the first getInstance call. The constructor is public, so other
     * instances can still be made, and each registers its own processors.
     */
    private static AccountDialogHost instance;

    public static AccountDialogHost getInstance() {
        if (instance == null)
            instance = new AccountDialogHost();
        return instance;
    }

    /**
     * Message handler that closes all frames.
     */
    FrameMessageProcessor closeAllAction = new FrameMessageProcessor() {

        @Override
        public void processMessage(StringArrayHolder message) {
            AccountDialogHost.this.closeAllFrames();
        }
    };
    /**
     * Processor for code 1: asks the base class to refresh whichever frame is current.
     */
    FrameMessageProcessor refreshAction = new FrameMessageProcessor() {

        @Override
        public void processMessage(StringArrayHolder message) {
            AccountDialogHost.this.refreshCurrentFrame();
        }
    };
    /**
     * Processor for code 2: receives the message and ignores its strings, so posting this code
     * changes nothing.
     */
    FrameMessageProcessor noopAction = new FrameMessageProcessor() {

        @Override
        public void processMessage(StringArrayHolder message) {
        }
    };

    // Handlers indexed by the message code sent to the frame handler.
    public AccountDialogHost() {
        // messageProcessors is inherited from the base class; these three slots are the only ones
        // this class fills.
        messageProcessors[0] = closeAllAction;
        messageProcessors[1] = refreshAction;
        messageProcessors[2] = noopAction;
    }

    /**
     * Posts itself to the UI thread, as showRestoreAccountDialog does, so the bridge may call it
     * from the game's thread.
     */
    public void showDeleteAccountDialog() {
        MarsMain.Instance().GetActivity().runOnUiThread(this::buildDeleteAccountDialog);
    }

    /**
     * Needs the UI thread, and is reached only through the runOnUiThread post in
     * showDeleteAccountDialog.
     */
    private void buildDeleteAccountDialog() {
        Context context = MarsMain.Instance().GetContext();
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
        // The layout id is resolved at runtime from a type string and a name string rather than a
        // compiled resource constant.
        int layoutID = UjTools.GetResourceId("layout", "delete_acc_custom_dialog");
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View customLayout = layoutInflater.inflate(layoutID, null);
        dialogBuilder.setView(customLayout);
        // show() both builds and displays the dialog and returns the AlertDialog the controller
        // needs, so the controller can only be created after this call.
        AlertDialog dialog = dialogBuilder.show();
        DeleteAccountDialog view = new DeleteAccountDialog(dialog, customLayout);
        // Dismissal by any route calls destroy on the controller, tying its lifetime to the
        // dialog's.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.destroy();
            }
        });
    }

    public void showRestoreAccountDialog() {

        // Same steps as buildDeleteAccountDialog, but with the restore_acc_custom_view layout and
        // a RestoreAccountDialog controller, written as an inline Runnable.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = MarsMain.Instance().GetContext();
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
                int layoutID = UjTools.GetResourceId("layout", "restore_acc_custom_view");
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View customLayout = layoutInflater.inflate(layoutID, null);
                dialogBuilder.setView(customLayout);
                AlertDialog dialog = dialogBuilder.show();
                RestoreAccountDialog view = new RestoreAccountDialog(dialog, customLayout);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        view.destroy();
                    }
                });
            }
        });
    }

    @Override
    public FrameBase createFrame(int frameID, Object[] parameters) {
        FrameBase frame = null;
        switch (frameID) {
            case 101:
                frame = new MailCreateView(parameters);
                break;
            case 102:
                frame = new MailLoginView(parameters);
                break;
            case 103:
                frame = new MailForgotView(parameters);
                break;
            case 105:
                frame = new MailModifyView(parameters);
                break;
            case 109:
                frame = new LoginMainPage(parameters);
                break;
            case 110:
                frame = new AccountInfoView(parameters);
                break;
            case 111:
                frame = new UserCenterFrame(parameters);
                break;
            case 4:
                frame = new WebBillingView(parameters);
                break;
            case 999:
                frame = new VerifyCodeFrameView(parameters);
                break;
            case 114:
                frame = new AccountLoginView(parameters);
                break;
            case 115:
                frame = new ReadmeView(parameters);
                break;
            case 119:
                frame = new ChangePasswordView(parameters);
                break;
            case 120:
                frame = new WebViewFrame(parameters);
                break;
            case 121:
                frame = new AccountManagementView(parameters);
                break;
            case 122:
                frame = new AccountBindingView(parameters);
                break;
            case 123:
                frame = new PhoneVerifyFrame(parameters);
                break;
            case 124:
                frame = new FanPageView(parameters);
                break;
            case 125:
                frame = new AppleSignInView(parameters);
                break;
            case 126:
                frame = new SimpleWebView(parameters);
                break;
            case 127:
                frame = new EmailVerifyFrameView(parameters);
                break;
            case 128:
                frame = new EmailVerifyFrame(parameters);
                break;
            case 129:
                frame = new GiftCodeFrame(parameters);
                break;
        }
        return frame;
    }

    /**
     * The frameID argument becomes the Android Message's what code, and the strings travel as its
     * obj wrapped in a StringArrayHolder. sendToTarget only queues the message on the base class's
     * handler, so this returns before the message is processed.
     */
    public void postFrameMessage(int frameID, String[] parameters) {
        StringArrayHolder message = new StringArrayHolder(parameters);
        this.getHandler().obtainMessage(frameID, message).sendToTarget();
    }

}
