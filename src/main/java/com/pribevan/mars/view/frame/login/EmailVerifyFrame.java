/*
 * A login dialog frame that takes an email address, checks its format as the user types, and asks
 * the platform to send a verification code to it. The constructor registers a callback in the
 * static MoJoyMailVerify.Callback field and then shows the frame. When that callback reports the
 * code as sent, it switches the shared verify-code view to the MoJoy type and pushes frame 999.
 * Release sets the static field back to null. The address is cached before each send, and
 * onRefresh puts it back into the field.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MoJoyPlatform;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.BaseLoginFrame;

public class EmailVerifyFrame extends BaseLoginFrame
{
    /**
     * Send handler, created once and wrapped by throttle. An empty field is given the format
     * error. Any error on the layout stops the send, including one set by the typing watcher. When
     * the platform reports the lock status, it posts message 0 to the host if frame 128 is
     * showing, and returns without sending.
     */
    private View.OnClickListener sendClickListener = throttle( new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The empty case is flagged here because the watcher clears the error for empty text.
            if (emailEditText.getText().toString().equals("")){
                emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
            }

            if (emailLayout.getError() != null) {
                return;
            }

            if(MoJoyPlatform.Instance().GetLockStatus()){
                if(AccountDialogHost.getInstance().isShowing() && AccountDialogHost.getInstance().getCurrentFrameID() == 128)
                    AccountDialogHost.getInstance().postFrameMessage(0, null);
                return;
            }

            String email = emailEditText.getText().toString();
            // The address is cached before the request so that onRefresh can restore it, even if
            // sending later fails.
            MoJoyMailVerify.SetEmailAddressCache(email);
            MoJoyPlatform.Instance().GetVerifyCodeExpiryTime();
            UjLog.LogDebug("Sending MoJoy Email Verify : " + email);

            if(email.isEmpty()){
                UjTools.SafeToast(UjTools.GetStringResource("email_address_hint"));
                return;
            }

            MoJoyPlatform.Instance().RequestSendVerifyCode(email);
        }
    });


    /* ---- Controls ---- */
    private TextInputEditText emailEditText;
    private TextInputLayout emailLayout;
    private MaterialButton sendButton;
    private MaterialTextView titleText2;

    /* ---------------- lifecycle ---------------- */

    public EmailVerifyFrame(Object[] _object) {
        // The callback is registered before onShow, so a reply cannot arrive before a listener is
        // in place.
        super("view_mojoy_email_verify", _object);
        registerCallback();
        onShow();
    }

    @Override protected void setupContent() {
        super.initViews();

        emailLayout  = (TextInputLayout) findView("emailInputLayout");
        // The edit text is taken from the layout, so the layout must be looked up first.
        emailEditText  = (TextInputEditText) emailLayout.getEditText();
        sendButton  = (MaterialButton)  findView("btnSendVerify");
        titleText2 =(MaterialTextView)findView("textEmailVerfiyTitle");
        setTitle(UjTools.GetStringResource("text_mojoyverify"));
        titleText2.setText(UjTools.GetStringResource("text_mojoyhint"));

        sendButton.setOnClickListener(sendClickListener);

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty string that IsEmailAddress rejects sets the error. Empty text or a
                // valid address clears it, which lets the send handler test only getError.
                if (!(UjTools.IsEmailAddress(s.toString())) && (!s.toString().equals(""))){
                    emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
                }else{
                    emailLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * setupContent rebuilds the views and listeners, then the cached address (or an empty string)
     * is written back into the new field.
     */
    @Override public void onRefresh() {
        setupContent();
        String emailCache = MoJoyMailVerify.GetEmailAddressCache();
        if(!emailCache.equals(""))
            emailEditText.setText(emailCache);
        else
            emailEditText.setText("");

        if(MoJoyPlatform._tmpTime != 0)
        {
            long nowTime = (System.currentTimeMillis() / 1000l);
        }
    }

    @Override protected void onData(Object[] _object) { setupContent(); }

    /**
     * Base release runs first, then the static callback is cleared, so later replies no longer
     * reach this frame.
     */
    @Override protected void onRelease() {
        super.onRelease();
        clearCallback();
    }

    /* ---------------- callback registration ---------------- */

    private void registerCallback() {
        // Only onCodeSent changes the UI. onLocked and onNumberRepeated just log their prompt
        // strings, and the other events are ignored.
        MoJoyMailVerify.Callback = new MoJoyMailVerify.VerifyCallback() {
            @Override public void onLocked() {  UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));  }
            @Override public void onNumberRepeated()  {  UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt")); }
            @Override public void onCodeSent() {showVerifyFrame(); }
            @Override public void onCancelled()          {  }
            @Override public void onVerifySucceeded(){  }
            @Override public void onVerifyFailed() {  }
        };
    }

    private void clearCallback() { MoJoyMailVerify.Callback = null; }

    private void showVerifyFrame() {
        // The type is set before frame 999 is pushed, because the phone frame pushes the same
        // frame id with a different type.
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
        AccountDialogHost.getInstance().pushFrame(999);
    }

}
