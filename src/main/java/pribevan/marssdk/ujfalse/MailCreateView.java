/*
 * Shows a mail-account creation form and validates it before calling
 * LoginMgr.CreateMobileMailAccount. The constructor calls onShow at once. setupContent runs
 * initViews, sets the title, looks up the fields and attaches the click listener. onRefresh and
 * onData both run it again, so the frame is rewired each time.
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
 * Frame 101: creates a mail account after checking the format of the address and the password.
 */
public class MailCreateView extends BaseLoginFrame {

    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText mailInput;
    private TextInputEditText passwordInput;
    private MaterialButton sendButton;

    public MailCreateView(Object[] data) {
        super("view_mail_create", data);
        onShow();
    }

    @Override
    protected void setupContent() {
        super.initViews();

        setTitle(UjTools.GetStringResource("title_mail_create"));

        mailLayout = findView("inputFieldLayoutAccount");
        passwordLayout = findView("inputFieldLayoutPassword");
        mailInput = findView("inputFieldAccount");
        passwordInput = findView("inputFieldPassword");
        sendButton = findView("sendButton");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = mailInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Both fields are checked, so both errors can show at once.
                mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
                passwordLayout.setError(UjTools.CheckPasswordFormat(password) ? null : UjTools.GetStringResource("PasswordFormatError"));
                // The layouts' error text doubles as the validation state: the request goes out
                // only when both checks above have cleared their error.
                if (mailLayout.getError() == null && passwordLayout.getError() == null) {
                    // Only the address is lowercased, with Locale.ROOT so the result does not
                    // depend on the device language; the password is sent exactly as typed.
                    LoginMgr.Instance().CreateMobileMailAccount(mail.toLowerCase(Locale.ROOT), password);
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
