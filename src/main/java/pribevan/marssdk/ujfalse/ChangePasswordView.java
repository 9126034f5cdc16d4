/*
 * Collects a new password twice and submits it through LoginMgr.ModifyMarsPassword. setupContent
 * looks up both fields and the send button, clears each field's error as it changes, and validates
 * on send. The checks run in order: empty fields, then the password's format, then whether the two
 * entries match. The first failure becomes a field error and stops the submit. onHide clears the
 * errors and both fields, so the next display starts blank.
 */
package pribevan.marssdk.ujfalse;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import pribevan.marssdk.ujcast.BaseLoginFrame;

public class ChangePasswordView extends BaseLoginFrame {

    /**
     * Static, so one value is shared by all instances and outlives any single frame. The
     * constructor overwrites it only when data has at least one element.
     */
    private static String initialPassword;

    private TextInputLayout passwordLayout;
    private TextInputLayout confirmLayout;
    private TextInputEditText passwordInput;
    private TextInputEditText confirmInput;
    private MaterialButton sendButton;

    public ChangePasswordView(Object[] data) {
        super("view_change_pwd", data);
        
        // A null or empty data array leaves the previous static value in place.
        if (data != null && data.length > 0) {
            initialPassword = data[0].toString();
        }
        onShow();
    }

    @Override
    protected void setupContent() {
        super.initViews();

        setTitle(UjTools.GetStringResource("title_change_pwd"));

        passwordLayout = findView("inputFieldLayoutPassword");
        confirmLayout = findView("inputFieldLayoutConfirmPassword");
        passwordInput = findView("inputFieldPassword");
        confirmInput = findView("inputFieldConfirmPassword");
        sendButton = findView("sendButton");

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setError(null);
            }
        });

        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmLayout.setError(null);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                String confirm = confirmInput.getText().toString();
                // Message shown under each empty field, prefixed with an asterisk.
                String required = "*" + UjTools.GetStringResource("required");

                // Each empty field is marked on its own. For example, password "abc" with an empty
                // confirm marks only the confirm field, and the format check is not reached.
                if (password.equals("") || confirm.equals("")) {
                    if (password.equals("")) {
                        passwordLayout.setError(required);
                    }
                    if (confirm.equals("")) {
                        confirmLayout.setError(required);
                    }
                } else if (!UjTools.CheckPasswordFormat(password)) {
                    String errorMessage = UjTools.GetStringResource("NewPasswordFormatError");
                    passwordLayout.setError(errorMessage);
                } else if (!confirm.equals(password)) {
                    String errorMessage = UjTools.GetStringResource("password_not_match");
                    confirmLayout.setError(errorMessage);
                } else {
                    // Reached only when both fields are non-empty, the format passes and the
                    // entries are identical.
                    LoginMgr.Instance().ModifyMarsPassword(password, confirm);
                }
            }
        });

        // Once measured, scales the field once to 80% of its height (-1 means no height is set
        // yet). For example, 100 px becomes 80, and the int cast truncates.
        if (passwordInput.getMaxHeight() == -1) {
            passwordInput.post(new Runnable() {
                @Override
                public void run() {
                    // TextView.setHeight fixes both the minimum and the maximum height. After the
                    // first run getMaxHeight no longer returns -1, so later setupContent calls
                    // leave the field alone.
                    passwordInput.setHeight((int) (passwordInput.getMeasuredHeight() * 0.8));
                }
            });
        }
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
        // The base class handles the data first. data[0] is not read again here, so
        // initialPassword keeps its constructor value.
        super.onData(data);
        setupContent();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onHide() {
        // Clearing errors before the text keeps a stale message from showing on the next display.
        passwordLayout.setError(null);
        confirmLayout.setError(null);

        passwordInput.setText("");
        confirmInput.setText("");
    }
};
