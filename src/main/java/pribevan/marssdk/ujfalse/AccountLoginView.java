/*
 * Shows an account-and-password login screen and starts a login once both fields pass their format
 * checks. setupContent looks up the fields, clears a field's error as soon as its text changes,
 * and wires the login and back buttons. The login click checks the account with
 * CheckPlayerIdFormat and the password with CheckPasswordFormat, and shows an error under each
 * field that fails. Only when both pass are they handed to LoginMgr. Back returns to the previous
 * frame when LoginMgr already holds login info, and otherwise opens the account login panel.
 */
package pribevan.marssdk.ujfalse;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Objects;

import pribevan.marssdk.ujcast.BaseLoginFrame;
import pribevan.marssdk.ui.AccountDialogHost;

public class AccountLoginView extends BaseLoginFrame {

    // MARK: - Components

    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText accountInput;
    private TextInputEditText passwordInput;
    private MaterialButton loginButton;

    // MARK: - Constructor

    public AccountLoginView(Object[] data) {
        super("view_account_login", data);
        UjLog.LogErr("!!!!! InputFrameView construct ");
        // The superclass constructor has returned, so Java has already run the field initializers
        // and both click listeners exist by the time onShow runs.
        onShow();
    }

    // MARK: - Login Button

    View.OnClickListener loginClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getText can return null on an EditText. requireNonNull throws NullPointerException
            // in that case instead of letting a null string through.
            String account = Objects.requireNonNull(accountInput.getText()).toString();
            String password = Objects.requireNonNull(passwordInput.getText()).toString();
            boolean valid = true;

            // The two checks are independent, so two bad fields are flagged together. valid stays
            // true only when neither check fails.
            if (!UjTools.CheckPlayerIdFormat(account)) {
                accountLayout.setError(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
                valid = false;
            }
            if (!UjTools.CheckPasswordFormat(password)) {
                passwordLayout.setError(UjTools.GetStringResource("PasswordFormatError"));
                valid = false;
            }

            // On failure nothing is sent; the errors set above are the only feedback.
            if (valid) {
                LoginMgr.Instance().LoginByPlayerIDWithPassword(account, password);
            }
        }
    });

    // MARK: - Back Button

    private final View.OnClickListener backClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // HasInfoForLogin decides where back goes: an earlier frame when the manager already
            // holds login info, otherwise the account login panel.
            if(LoginMgr.Instance().HasInfoForLogin()) {
                AccountDialogHost.getInstance().backToPreviousFrame();
            }
            else {
                MarsPlatform.OpenLoginAccountPanel();
            }
        }
    });

    // MARK: - Render

    @Override
    protected void setupContent() {
        // initViews must run before any findView call.
        super.initViews();

        setTitle(UjTools.GetStringResource("title_acc_login"));

        accountLayout = findView("inputFieldLayoutAccount");
        passwordLayout = findView("inputFieldLayoutPassword");
        accountInput = findView("inputFieldAccount");
        passwordInput = findView("inputFieldPassword");
        loginButton = findView("loginButton");

        // Set autofill hints for better autofill support
        accountInput.setAutofillHints("username");
        // Standard autofill hint values, so a password manager can fill both fields.
        passwordInput.setAutofillHints("password");

        // Clears an error set by the login click as soon as the user edits the field.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                accountLayout.setError(null);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                passwordLayout.setError(null);
            }
        });

        loginButton.setOnClickListener(loginClickListener);
        // The back button is found by this layout id inside the base frame.
        setButtonClick("_rootBtnBack", backClickListener);
    }

    @Override
    public void onRefresh() {
        // A refresh rebuilds every binding through setupContent.
        setupContent();
    }

    @Override
    public void onRelease() {

    }

    @Override
    protected void onData(Object[] data) {
        // The incoming data is not read; the views are only rebound.
        setupContent();
    }

    @Override
    public boolean isPersistent() {
        // Returns false, so the frame is reported to the host as non-persistent.
        return false;
    }

    @Override
    public void onHide() {

    }
}
