/*
 * Builds the mail password-change form: setupContent binds the account, current password and new
 * password fields plus the send button, and the click handler checks all three and calls
 * LoginMgr.ModifyMobileMailAccountPassword only when every layout is free of errors. Unlike the
 * mail login form it keeps no data and prefills nothing. onData and onRefresh both just rebuild
 * the content through setupContent.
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
 * Frame 105: changes the password of a mail account after checking the format of the address and
 * of both passwords.
 */
public class MailModifyView extends BaseLoginFrame {

    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputEditText mailInput;
    private TextInputEditText passwordInput;
    private TextInputEditText newPasswordInput;
    private MaterialButton sendButton;

    /**
     * The data goes to the base frame only; this class stores none of it.
     */
    public MailModifyView(Object[] data) {
        super("view_mail_modify", data);
        onShow();
    }

    @Override
    protected void setupContent() {
        super.initViews();

        setTitle(UjTools.GetStringResource("title_change_pwd"));

        mailLayout = findView("inputFieldLayoutAccount");
        passwordLayout = findView("inputFieldLayoutPassword");
        newPasswordLayout = findView("inputFieldLayoutNewPassword");
        mailInput = findView("inputFieldAccount");
        passwordInput = findView("inputFieldPassword");
        newPasswordInput = findView("inputFieldNewPassword");
        sendButton = findView("sendButton");

        // The handler is set again on every rebuild, replacing the earlier one on the newly found
        // button.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = mailInput.getText().toString();
                String password = passwordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();

                // All fields are checked, so all errors can show at once.
                mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
                passwordLayout.setError(UjTools.CheckPasswordFormat(password) ? null : UjTools.GetStringResource("PasswordFormatError"));
                // The new password passes the same CheckPasswordFormat rule as the current one but
                // shows its own error text; the two values are never compared, so a new password
                // equal to the old one is still sent.
                newPasswordLayout.setError(UjTools.CheckPasswordFormat(newPassword) ? null : UjTools.GetStringResource("NewPasswordFormatError"));
                // All three errors are read back after being set, so one failing field is enough
                // to block the request.
                if (mailLayout.getError() == null && passwordLayout.getError() == null && newPasswordLayout.getError() == null) {
                    LoginMgr.Instance().ModifyMobileMailAccountPassword(mail.toLowerCase(Locale.ROOT), password, newPassword);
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
        // The data is ignored; only the views are bound again and the click handler replaced.
        setupContent();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onHide() {
    }
}
