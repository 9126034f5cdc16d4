/*
 * Shows a gift-code entry view with a title and a send button, and passes a non-empty code to
 * MarsGiftCodeBridge for redemption. The constructor inflates "view_gift_code" through
 * BaseLoginFrame, looks up the views and wires the send button to a throttled listener, then calls
 * onShow. The remaining lifecycle overrides are empty apart from a log in onHide.
 */
package pribevan.marssdk.ujview;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Objects;

import pribevan.marssdk.ujcast.BaseLoginFrame;

public class GiftCodeFrame extends BaseLoginFrame {
    private final MaterialTextView titleView;
    private final TextInputEditText giftCodeInput;
    private final MaterialButton sendButton;

    public GiftCodeFrame(Object[] arg)
    {
        super("view_gift_code", arg);

        setTitle(UjTools.GetStringResource("text_giftcode_title"));

        titleView = findView("textTitle");

        giftCodeInput = findView("inputGiftCode");
        sendButton = findView("btnSend");

        // Field initializers run after super(...) returns, so redeemClickListener already exists
        // when this line runs.
        setButtonClick("btnSend", this.redeemClickListener);

        onShow();
    }

    @Override
    protected void onData(Object[] arg) {
    }

    @Override
    public boolean canHandleBack() {
        // Returning false leaves back-button handling to the caller.
        return false;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onHide() {
        UjLog.LogWarn("DoHide");
    }

    @Override
    public void setupContent() {
    }

    /**
     * throttle comes from BaseLoginFrame and wraps the listener, which limits how often repeated
     * taps reach the redeem call.
     */
    private final View.OnClickListener redeemClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // requireNonNull throws NullPointerException if the input reports no Editable.
            final String code = Objects.requireNonNull(giftCodeInput.getText()).toString();

            // Only an empty string is rejected. The text is not trimmed, so a code of " " is still
            // sent.
            if (code.length() <= 0)
                return;

            MarsGiftCodeBridge.getInstance().redeemGiftCode(code);
        }
    });
}
