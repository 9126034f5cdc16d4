/*
 * Builds delete-account content inside a caller-provided AlertDialog. It shows a warning with the
 * player ID in red bold, and enables the delete button only while the typed text matches that ID
 * exactly. A second confirmation is required before the reset is requested. The constructor runs
 * setup once, which binds the message, then the input listeners, then the button click, looking up
 * every view by resource name under the root view given to DialogViewBase.
 */
package pribevan.marssdk.account2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

public class DeleteAccountDialog extends DialogViewBase {
    /**
     * Host dialog for this content; kept so the confirmation callback can close it after the reset
     * request.
     */
    private final AlertDialog dialog;

    public DeleteAccountDialog(AlertDialog dialog, View view) {
        super(view);
        this.dialog = dialog;

        setup();
    }

    private void bindWarningMessage() {
        MaterialTextView textView = findView("custom_delete_acc_message");

        String accountTips = UjTools.GetStringResource("delete_account_page_account_tips");
        String playerId = LoginMgr.Instance().GetPlayerID();
        String rules = UjTools.GetStringResource("delete_account_page_rules");
        String inputTips = UjTools.GetStringResource("delete_account_page_input_tips");

        // Example: tips "Account:" and ID "ABC" give "Account: ABC", a blank line, the rules, a
        // blank line and the input tips.
        String text = String.format("%s %s\n\n%s\n\n%s", accountTips, playerId, rules, inputTips);
        SpannableString spannableString = new SpannableString(text);

        // indexOf returns the first match, so the span covers the first place the ID appears
        // anywhere in the text; in the example above from is 9 and to is 12.
        int from = text.indexOf(playerId);
        int to = from + playerId.length();

        spannableString.setSpan(new ForegroundColorSpan(Color.RED), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
    }

    private void setupPlayerIdInput() {
        TextInputEditText playerIdInput = findView("custom_delete_acc_playerid_input");
        // Puts the player ID on the keyboard action key under custom action id 99; the listener
        // below checks the same id, so both must change together.
        playerIdInput.setImeActionLabel(LoginMgr.Instance().GetPlayerID(), 99);
        playerIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing that key fills the field with the ID, which fires the text watcher and
                // so enables the button.
                if (actionId == 99) {
                    v.setText(LoginMgr.Instance().GetPlayerID());
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });
        playerIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button state always follows the current text.
                DeleteAccountDialog.this.onPlayerIdChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onPlayerIdChanged(String text) {
        // Case-sensitive exact match: a partial ID or an extra space keeps the button disabled.
        boolean shouldEnableButton = LoginMgr.Instance().GetPlayerID().equals(text);
        setDeleteEnabled(shouldEnableButton);
    }

    public void setup() {
        bindWarningMessage();
        setupPlayerIdInput();
        setupDeleteButton();
    }

    private void setDeleteEnabled(boolean enabled) {
        MaterialButton delButton = findView("custom_delete_acc_button");
        delButton.setEnabled(enabled);
    }

    private void setupDeleteButton() {
        MaterialButton delButton = findView("custom_delete_acc_button");
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                        // Only the positive button acts; cancel closes just the alert and leaves
                        // the delete dialog open.
                        boolean isPositiveBtn = type == UjMaterialAlertDialog.ButtonType.Positive;
                        if (isPositiveBtn) {
                            LoginMgr.Instance().RequestResetAccount();
                            dialog.dismiss();
                        }
                    }
                };

                UjMaterialAlertDialog.getInstance().createAlert(
                    UjTools.GetStringResource("title_delete_acc"),
                    UjTools.GetStringResource("delete_account_warning_content"),
                    UjMaterialAlertDialog.DANGER_STYLE,
                    listener
                )
                .setPositiveButton(UjTools.GetStringResource("delete_account_button_title"))
                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                .show();
            }
        });
    }


}
