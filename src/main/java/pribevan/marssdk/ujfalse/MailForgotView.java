/*
 * Shows a single mail field and, once the address passes UjTools.IsEmailAddress, calls
 * LoginMgr.ForgotMobileMailAccountPassword with it. Setup follows the same path as the create
 * frame: onShow runs in the constructor, and onRefresh and onData rerun setupContent to rebind the
 * views and the click listener.
 */
package pribevan.marssdk.ujfalse;

import android.view.View;

import java.util.Locale;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import pribevan.marssdk.ujcast.BaseLoginFrame;

/**
 * Frame 103: asks for a new password of a mail account after checking the format of the address.
 */
public class MailForgotView extends BaseLoginFrame {

    private TextInputLayout mailLayout;
    private TextInputEditText mailInput;
    private MaterialButton sendButton;

    public MailForgotView(Object[] data) {
        super("view_mail_forgot", data);
        onShow();
    }

    @Override
    protected void setupContent() {
        super.initViews();

        setTitle(UjTools.GetStringResource("title_mail_forgot"));

        mailLayout = findView("inputFieldLayoutAccount");
        mailInput = findView("inputFieldAccount");
        sendButton = findView("sendButton");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = mailInput.getText().toString();

                // A valid address sets the error to null, so a corrected entry removes the earlier
                // message before the request is sent.
                mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
                if (mailLayout.getError() == null) {
                    // Lowercased with Locale.ROOT, as the create frame does, so both calls send
                    // the address in the same form.
                    LoginMgr.Instance().ForgotMobileMailAccountPassword(mail.toLowerCase(Locale.ROOT));
                }
            }
        });
    }

    @Override
    protected void onRefresh() {
        setupContent();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onData(Object[] data) {
        setupContent();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onHide() {
    }
}
