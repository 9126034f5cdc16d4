/*
 * Builds the mail login form: each setupContent binds the account and password fields and the send
 * button from the layout, fills the account field from initialMail, and sets a click handler that
 * checks both fields and calls LoginMgr.LoginByMobileMailAccount only when neither shows an error.
 * The constructor and onData both take the address from data[0] before building. onRefresh and
 * onData rebuild the whole content through setupContent.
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
 * Frame 102: logs in with a mail account after checking the format of the address and the
 * password. A flow may pass the address as data[0].
 */
public class MailLoginView extends BaseLoginFrame {

    /**
     * Address put into the account field on every build; stays empty unless a flow passed data[0],
     * and keeps its last value when later data is empty.
     */
    private String initialMail = "";

    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText mailInput;
    private TextInputEditText passwordInput;
    private MaterialButton sendButton;

    public MailLoginView(Object[] data) {
        super("view_mail_login", data);
        if (data != null && data.length > 0) {
            // toString is called on data[0], so the element must be non-null; any object is
            // accepted and shown as its text.
            initialMail = data[0].toString();
        }
        // Called only after initialMail is assigned, so whatever onShow sets off already sees the
        // passed address.
        onShow();
    }

    @Override
    protected void setupContent() {
        super.initViews();

        setTitle(UjTools.GetStringResource("title_mail_login"));

        mailLayout = findView("inputFieldLayoutAccount");
        passwordLayout = findView("inputFieldLayoutPassword");
        mailInput = findView("inputFieldAccount");
        passwordInput = findView("inputFieldPassword");
        sendButton = findView("sendButton");

        // Runs on every rebuild, so text typed before a refresh or new data is replaced by
        // initialMail.
        mailInput.setText(initialMail);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = mailInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Both fields are checked, so both errors can show at once.
                mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
                passwordLayout.setError(UjTools.CheckPasswordFormat(password) ? null : UjTools.GetStringResource("PasswordFormatError"));
                // Reads back the errors just set, so an empty error on both layouts is the only
                // condition for sending.
                if (mailLayout.getError() == null && passwordLayout.getError() == null) {
                    LoginMgr.Instance().LoginByMobileMailAccount(mail.toLowerCase(Locale.ROOT), password);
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
        // Empty or null data keeps the previous address rather than clearing it.
        if (data != null && data.length > 0) {
            initialMail = data[0].toString();
        }
        setupContent();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onHide() {
    }
}
