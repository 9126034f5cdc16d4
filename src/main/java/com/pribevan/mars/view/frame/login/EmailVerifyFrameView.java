/*
 * Collects an email address, checks its format as the user types, and asks the mail platform to
 * send a verification code to it. The constructor installs a listener in the static
 * MailVerify.Callback slot before the frame is shown. When the platform reports that a code was
 * sent, that listener marks the shared verify-code type as Email and pushes the code-entry frame.
 * The typed address goes into the MailVerify cache, which a refresh of this frame reads back into
 * the input, and releasing the frame empties the callback slot.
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
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.BaseLoginFrame;

public class EmailVerifyFrameView extends BaseLoginFrame
{
    private MaterialTextView emailTitleTextView;
    private MaterialButton sendVerifyButton;
    private TextInputLayout emailInputLayout;
    private TextInputEditText emailInput;

    /**
     * The callback is registered before onShow so that a reply from the platform during or after
     * showing already has a listener.
     */
    public EmailVerifyFrameView(Object[] params)
    {
        super("view_email_verify", params);
        setupCallback();
        onShow();
    }

    /**
     * MailVerify.Callback is a single static slot, so setting it to null drops whatever listener
     * is currently installed.
     */
    private void clearCallback()
    {
        MailVerify.Callback = null;
    }

    private void setupCallback()
    {
        // Only one listener fits in the static slot, so the code-entry frame replaces this one
        // when its own constructor runs for the Email type.
        MailVerify.Callback = new MailVerify.VerifyCallback() {

            @Override
            public void onCancelled()
            {

            }

            @Override
            public void onVerifySuccess()
            {

            }

            @Override
            public void onVerifyFailed()
            {

            }

            @Override
            public void onCodeSent()
            {
                // The only callback that changes the UI here; the others log or do nothing.
                openVerifyCodeView();
            }

            @Override
            public void onLocked()
            {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
            }

            @Override
            public void onNumberRepeated()
            {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
            }
        };
    }

    /**
     * The type must be written before pushFrame, because the code-entry frame's constructor
     * switches on verifyCodeType to pick its callbacks, layout and resend timer.
     */
    private void openVerifyCodeView()
    {
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Email;
        AccountDialogHost.getInstance().pushFrame(999);
    }

    @Override
    protected void setupContent()
    {
        super.initViews();

        this.emailInputLayout = (TextInputLayout)findView("emailInputLayout");
        // The edit text is taken from the layout rather than looked up by id, so both references
        // point into the same input widget.
        this.emailInput = (TextInputEditText)this.emailInputLayout.getEditText();
        this.sendVerifyButton = (MaterialButton)findView("btnSendVerify");
        this.emailTitleTextView = (MaterialTextView)findView("textEmailVerfiyTitle");

        setTitle(UjTools.GetStringResource("title_email_verify"));
        emailTitleTextView.setText(UjTools.GetStringResource("verifyCode_title_msg_email"));
        sendVerifyButton.setOnClickListener(sendClickListener);
        // Validates live: a non-empty string that fails IsEmailAddress sets the format error, and
        // an empty or valid string clears it. For example, "ab" shows the error and "" removes it.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if(!UjTools.IsEmailAddress(charSequence.toString()) && !charSequence.toString().equals(""))
                    emailInputLayout.setError(UjTools.GetStringResource("MailFormatError"));
                else
                    emailInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    @Override
    public void onRefresh()
    {
        setupContent();

        // Prefills the address last saved by the send button, so returning to this frame shows the
        // previously typed email.
        String cacheEmail = MailVerify.GetEmailAddressCache();

        if(!cacheEmail.equals(""))
            this.emailInput.setText(cacheEmail);
        else
            this.emailInput.setText("");

        // _tmpTime is written each second by the code-entry countdown as the epoch second at which
        // resending becomes possible.
        if(MailVerifyPlatform._tmpTime != 0)
        {
            long now = System.currentTimeMillis() / 1000;// 取的值無作用
        }
    }

    private View.OnClickListener sendClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // An empty field is not flagged by the text watcher, so the error is forced here and
            // the getError check below stops the send.
            if(emailInput.getText().toString().equals("")){
                emailInputLayout.setError(UjTools.GetStringResource("MailFormatError"));
            }
            if(emailInputLayout.getError() != null)
                return;

            // When the platform is locked, no request is sent; if frame 127 is on top it is popped
            // off the dialog.
            if(MailVerifyPlatform.Instance().GetLockStatus()) {
                if (AccountDialogHost.getInstance().isShowing())//防呆
                    if (AccountDialogHost.getInstance().getCurrentFrameID() == 127)
                        AccountDialogHost.getInstance().backToPreviousFrame();
                return;
            }

            String emailText = emailInput.getText().toString();
            // The cached address is what the code-entry frame later reads as its targetAddress for
            // display and resending.
            MailVerify.SetEmailAddressCache(emailText);

            MailVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
            UjLog.LogDebug("Sending Email Verify : " + emailText);

            if(emailText.isEmpty())
                UjTools.SafeToast(UjTools.GetStringResource("email_address_hint"));
            else
                MailVerifyPlatform.Instance().RequestSendVerifyCode(emailText);
        }
    });

    @Override
    protected void onData(Object[] args)
    {
        setupContent();
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();

        clearCallback();
    }
}
