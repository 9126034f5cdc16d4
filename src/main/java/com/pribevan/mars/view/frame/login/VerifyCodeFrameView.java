/*
 * Shows a six-digit code entry screen shared by three flows, email, phone and the MoJoy mail flow,
 * picked by the static verifyCodeType. That field must be set before construction, because the
 * constructor registers the chosen flow's callbacks from it. A hidden edit text holds the typed
 * code, and a watcher copies each character into one of six display views, sending the code for
 * verification once six characters are present. A countdown built from the platform's resend time
 * keeps the resend button disabled while showing the remaining seconds. Platform callbacks clear
 * the input, restart the countdown or close the dialog, depending on the outcome.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeEditText;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeTextView;

import java.util.Locale;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.BaseLoginFrame;

public class VerifyCodeFrameView extends BaseLoginFrame
{
    /**
     * Selects the platform used for resend time, sending, verifying and the address cache, and
     * which of the two code layouts is visible.
     */
    public enum VerifyCodeType
    {
        Email,
        Phone,
        MoJoy
    }

    // Base View
    private MaterialTextView addressInfoTextView;

    /**
     * Shows the cached prefix text in the email layout, read from MailVerify or MoJoyMailVerify
     * depending on the flow.
     */
    private VerifyCodeTextView emailPrefixTextView;
    /**
     * Address the code is sent to, either an email or a phone number taken from the flow's cache
     * in setupContent. The resend button refuses it when it is empty or the literal "Error".
     */
    public String targetAddress;
    /**
     * Mirrors the hidden input's focus; refreshCodeViews highlights a display cell only while this
     * is true.
     */
    private boolean focused = false;

    // Email Layout View
    private ConstraintLayout emailVerifyCodeLayout;

    // Phone Layout View
    private ConstraintLayout phoneVerifyCodeLayout;

    // Verify Code View
    public static VerifyCodeType verifyCodeType;
    /**
     * Points at emailCodeViews or phoneCodeViews, chosen in setupContent, and is null for an
     * undefined type.
     */
    private VerifyCodeTextView[] currentCodeViews;
    private VerifyCodeEditText verifyCodeInput;
    /**
     * Kept so that the previous watcher can be removed before a new one is added on each
     * setupContent call, which stops one keystroke from running several verifications.
     */
    private TextWatcher codeWatcher;

    // Email Verify Code View Field
    private VerifyCodeTextView[] emailCodeViews;
    /**
     * Combined with indexes 0 to 5 to build view ids such as "emailVerifyCodeTextView_0".
     */
    private String emailCodeViewPrefix = "emailVerifyCodeTextView_";

    // Phone Verify Code View Field
    private VerifyCodeTextView[] phoneCodeViews;
    private String phoneCodeViewPrefix = "phoneVerifyCodeTextView_";

    // ResendCode Field
    private MaterialButton regetCodeButton;
    /**
     * Seconds until a resend is allowed. loadResendTime adds one to any non-zero platform value.
     */
    private long resendTime = 0;
    /**
     * True once the countdown has finished or the phone send was cancelled; the back button uses
     * it for the phone flow.
     */
    private boolean canResend = false;

    // ResendCode Timer
    private CountDownTimer countDownTimer = null;

    // Button
    private MaterialButton reEnterEmailButton;

    // SMS Code Callback
    public static SmsCodeCallback smsCallback;

    /**
     * Used only in the Phone flow: setupCallbacks stores an implementation in the static
     * smsCallback, which forwards a received SMS code into the hidden input.
     */
    public interface SmsCodeCallback
    {
        void onSmsCode(String smsCode);
    }


    /**
     * Expects verifyCodeType to be set already; an unset type matches no case in setupCallbacks,
     * so no callback is installed.
     */
    public VerifyCodeFrameView(Object[] params)
    {
        super("view_verify_code", params);
        setupCallbacks();
        onShow();
    }

    /**
     * Cancels and discards any running timer before reloading the time, because startResendTimer
     * only creates a timer when the field is null.
     */
    private void resetResend()
    {
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        loadResendTime();
        startResendTimer();
    }

    private void showEmailPrefix()
    {
        emailPrefixTextView.setText(MailVerify.GetPrefixCache());
    }

    private void showMoJoyEmailPrefix()
    {
        emailPrefixTextView.setText(MoJoyMailVerify.GetPrefixCache());
    }

    /**
     * Example: if the platform returns 30, resendTime becomes 31, while a value of 0 stays 0 and
     * later skips the timer.
     */
    private void loadResendTime()
    {
        switch(verifyCodeType)
        {
            case Email: { resendTime = MailVerifyPlatform.Instance().GetVerifyCodeResendTime(); break; }
            case Phone: { resendTime = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime(); break; }
            case MoJoy: { resendTime = MoJoyPlatform.Instance().GetVerifyCodeResendTime(); break; }
            default:
            {
                UjLog.LogErr("[VerifyCodeView] - Resend time set error, because Verify Code Type value is not define !");
                break;
            }
        }

        // A value of 0 is left unchanged so that startResendTimer's resendTime > 0 check can skip
        // the countdown entirely.
        if(resendTime != 0)
            resendTime += 1;
    }

    /**
     * Installs a listener only in the static slot that belongs to the current type, replacing any
     * listener there, such as the one from the email entry frame.
     */
    private void setupCallbacks()
    {
        switch (verifyCodeType)
        {
            case Email:
            {
                MailVerify.Callback = new MailVerify.VerifyCallback() {
                    @Override
                    public void onCancelled() { }

                    @Override
                    public void onVerifySuccess()
                    {
                        // The dialog is closed only when returnToAccountManagement returns false.
                        if(!VerifyCodeFrameView.this.returnToAccountManagement())
                        {
                            LoginMgr.Instance().SetIsUJLoginUI(false);
                            AccountDialogHost.getInstance().postFrameMessage(0, null);
                        }
                    }

                    @Override
                    public void onVerifyFailed()
                    {
                        VerifyCodeFrameView.this.verifyCodeInput.setText("");
                    }

                    @Override
                    public void onCodeSent()
                    {
                        // A fresh send shows the new prefix, clears any partial code and restarts
                        // the countdown from the platform's current resend time.
                        VerifyCodeFrameView.this.showEmailPrefix();
                        VerifyCodeFrameView.this.verifyCodeInput.setText("");
                        VerifyCodeFrameView.this.resetResend();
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
                break;
            }

            case Phone:
            {
                TelephoneVerify.Callback = new TelephoneVerify.VerifyCallback() {
                    @Override
                    public void onCancelled()
                    {
                        // Cancelling a phone send stops the countdown and enables resending at
                        // once, then closes the SMS helper activity if one exists.
                        VerifyCodeFrameView.this.verifyCodeInput.setText("");

                        if(VerifyCodeFrameView.this.countDownTimer != null)
                        {
                            VerifyCodeFrameView.this.countDownTimer.cancel();
                            VerifyCodeFrameView.this.countDownTimer = null;
                        }

                        VerifyCodeFrameView.this.setRegetText("");
                        regetCodeButton.setEnabled(true);
                        canResend = true;

                        if(SMSProxyActivity.getInstance() != null)
                            SMSProxyActivity.getInstance().finish();

                        // When the phone flow is locked, the user leaves this screen: back to
                        // frame 121 if possible, otherwise the dialog closes.
                        if(TelephoneVerify.Instance().GetLockStatus())
                        {
                            if(!VerifyCodeFrameView.this.returnToAccountManagement())
                            {
                                LoginMgr.Instance().SetIsUJLoginUI(false);
                                AccountDialogHost.getInstance().postFrameMessage(0, null);
                            }
                        }
                    }

                    @Override
                    public void onStatusUpdated()
                    {

                    }

                    @Override
                    public void onBindSuccess()
                    {
                        if(!VerifyCodeFrameView.this.returnToAccountManagement())
                        {
                            LoginMgr.Instance().SetIsUJLoginUI(false);
                            AccountDialogHost.getInstance().postFrameMessage(0, null);
                        }
                    }

                    @Override
                    public void onBindFailed()
                    {
                        VerifyCodeFrameView.this.verifyCodeInput.setText("");
                    }

                    @Override
                    public void onCodeSending()
                    {
                        VerifyCodeFrameView.this.verifyCodeInput.setText("");
                        VerifyCodeFrameView.this.resetResend();
                    }

                    @Override
                    public void onSendFailed()
                    {
                        // When locked, the user is sent back toward frame 121; otherwise the
                        // resend button is enabled again so another attempt can be made.
                        if(TelephoneVerify.Instance().GetLockStatus())
                            VerifyCodeFrameView.this.returnToAccountManagement();
                        else
                            regetCodeButton.setEnabled(true);
                    }

                    @Override
                    public void onSmsRegisterSuccess()
                    {

                    }

                    @Override
                    public void onSmsRegisterFailed()
                    {

                    }
                };

                // 簡訊驗證碼的回調函數
                smsCallback = new SmsCodeCallback() {
                    @Override
                    public void onSmsCode(String smsCode) {
                        // setCode fills the hidden input, and its watcher then updates the six
                        // cells and starts verification once six characters are present.
                        UjLog.LogErr("SMS Callback Call! " + smsCode);
                        verifyCodeInput.setCode(smsCode);
                    }
                };
                break;
            }

            case MoJoy:
            {
                MoJoyMailVerify.Callback = new MoJoyMailVerify.VerifyCallback() {
                    @Override
                    public void onCancelled() { }

                    @Override
                    public void onVerifySucceeded()
                    {
                        if(!VerifyCodeFrameView.this.returnToAccountManagement())
                        {
                            LoginMgr.Instance().SetIsUJLoginUI(false);
                            AccountDialogHost.getInstance().postFrameMessage(0, null);
                        }
                    }

                    @Override
                    public void onVerifyFailed()
                    {
                        VerifyCodeFrameView.this.verifyCodeInput.setText("");
                    }

                    @Override
                    public void onCodeSent()
                    {
                        VerifyCodeFrameView.this.showMoJoyEmailPrefix();
                        VerifyCodeFrameView.this.verifyCodeInput.setText("");
                        VerifyCodeFrameView.this.resetResend();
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
                break;
            }
        }
    }

    /**
     * Runs on every setupContent call, which is why the previous code watcher is removed first;
     * the click and focus listeners are simply replaced.
     */
    private void setupListeners()
    {
        // Edit Text Listener
        if(codeWatcher != null)
            verifyCodeInput.removeTextChangedListener(codeWatcher);
        verifyCodeInput.addTextChangedListener(codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                VerifyCodeFrameView.this.refreshCodeViews();

                // The length filter caps input at 6 characters, so this fires once the code is
                // complete, for example on the sixth digit typed or on an SMS code set in one go.
                if(editable.length() >= 6)
                    VerifyCodeFrameView.this.doVerify(editable.toString());
            }
        });

        // Edit Text Focus Listener
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // The assignment stores the new focus state and tests it in one step; losing focus
                // clears the highlight on every cell.
                if((VerifyCodeFrameView.this.focused = hasFocus))
                    VerifyCodeFrameView.this.refreshCodeViews();
                else
                {
                    for(VerifyCodeTextView textView : currentCodeViews)
                        textView.setFocus(false);
                }
            }
        });

        // Buttons
        regetCodeButton.setOnClickListener(throttle(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resending goes to the cached targetAddress through the current flow's platform;
                // the reply arrives through the callbacks from setupCallbacks.
                if(targetAddress.equals("") || targetAddress.equals("Error"))
                {
                    UjLog.LogErr("[VerifyCodeView] - targetAddress is empty.");
                    UjTools.SafeToast("Error ! address is empty.");
                    return;
                }

                switch(verifyCodeType)
                {
                    case Email: { MailVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress); break; }
                    case Phone: { TelephoneVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress); break; }
                    case MoJoy: { MoJoyPlatform.Instance().RequestSendVerifyCode(targetAddress); break; }
                    default:
                    {
                        UjLog.LogErr("[VerifyCodeView] - Reget button click exception, because Verify Code Type value is not define !");
                        break;
                    }
                }
            }
        }));

        reEnterEmailButton.setOnClickListener(throttle(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Returns to the mail entry page (128 for MoJoy, else 127) if it is already on
                // the stack; otherwise switches to it.
                int entryPage = verifyCodeType == VerifyCodeType.MoJoy ? 128 : 127;
                if (AccountDialogHost.getInstance().isRegistered(entryPage))
                    AccountDialogHost.getInstance().backToPreviousFrame();
                else
                    AccountDialogHost.getInstance().pushFrame(entryPage);
            }
        }));

        // Back-button rules: the special handling runs only when frame 123 or 127 is registered.
        // In that case Phone leaves toward frame 121 if it cannot resend yet, and Email and Phone
        // try frame 121 when the MailVerify expiry is positive. All three types then try it when
        // the MoJoy expiry is positive. Any other situation pops one frame.
        setImageButtonClick("btnTitleBarBack", this.throttle(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!AccountDialogHost.getInstance().isShowing())
                    return;

                if ((AccountDialogHost.getInstance().isRegistered(123) ||
                        AccountDialogHost.getInstance().isRegistered(127)) ){
                    switch (verifyCodeType) {
                        case Phone:
                        {
                            if (!VerifyCodeFrameView.this.canResend) {
                                VerifyCodeFrameView.this.returnToAccountManagement();
                                return;
                            }
                        }
                        // Phone continues with the email expiry check

                        case Email:
                        {
                            if (MailVerify.Instance().GetVerifyCodeExpiryTime() > 0
                                    && VerifyCodeFrameView.this.returnToAccountManagement())
                                return;
                        }
                        break;

                        case MoJoy:
                            break;

                        default:
                        {
                            AccountDialogHost.getInstance().backToPreviousFrame();
                            return;
                        }
                    }

                    // Email and Phone also reach this check
                    if(MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime() > 0
                            && VerifyCodeFrameView.this.returnToAccountManagement())
                        return;
                }

                AccountDialogHost.getInstance().backToPreviousFrame();
            }
        }));


    }

    private boolean returnToAccountManagement()
    {
        // Pops frames until frame 121. The boolean result tells callers whether that frame was
        // reached; on false they close the dialog themselves.
        return AccountDialogHost.getInstance().popUntilFrame(Integer.valueOf(121));
    }

    /**
     * Redraws the six cells from the hidden input. For example, with "123" and focus, cell 3 is
     * highlighted, cells 0 to 2 show 1, 2 and 3, and cells 3 to 5 are blank.
     */
    private void refreshCodeViews()
    {
        String codeText = verifyCodeInput.getText().toString();
        // 999 lies outside the cell indexes 0 to 5, so no cell is highlighted when the input is
        // unfocused or already holds 6 characters (7 <= 6 fails).
        int fIndex = (focused) ? ((codeText.length() + 1) <= 6) ? codeText.length() : 999 : 999;

        for(int i = 0; i < 6; i++)
        {
            if(focused)
                currentCodeViews[i].setFocus(i == fIndex);

            if(i < codeText.length())
                currentCodeViews[i].setText(String.valueOf(codeText.charAt(i)));
            else
                currentCodeViews[i].setText("");
        }
    }

    /**
     * Requires countDownTimer to be null; resetResend guarantees that before calling this method.
     */
    private void startResendTimer()
    {
        if(countDownTimer == null)
        {
            if(resendTime > 0)
            {
                UjLog.LogErr("[Verify Code View] - Timer create.");
                regetCodeButton.setEnabled(false);

                if(verifyCodeType == VerifyCodeType.Email || verifyCodeType == VerifyCodeType.MoJoy)
                    reEnterEmailButton.setVisibility(View.INVISIBLE);

                canResend = false;

                // Example: resendTime 31 gives a 32000 ms timer ticking every second; tick 1 shows
                // " (30)", and the value counts down to " (00)", clamped at zero by Math.max.
                countDownTimer = new CountDownTimer((resendTime + 1) * 1000, 1000) {
                    int tickCount = 0;
                    int remainingSeconds = 0;
                    final String timeFormat = " (%02d)";

                    @Override
                    public void onTick(long l)
                    {
                        this.tickCount += 1;
                        this.remainingSeconds = Math.max(0, (int)resendTime - tickCount);

                        // Stores the epoch second when resending becomes possible, which the email
                        // entry frame checks through _tmpTime.
                        if(verifyCodeType == VerifyCodeType.Email)
                            MailVerifyPlatform._tmpTime = (long)remainingSeconds + (System.currentTimeMillis() / 1000);
                        else if(verifyCodeType == VerifyCodeType.MoJoy)
                            MoJoyPlatform._tmpTime = (long)remainingSeconds + (System.currentTimeMillis() / 1000);

                        String itemText = String.format(Locale.getDefault(), timeFormat, this.remainingSeconds);
                        VerifyCodeFrameView.this.setRegetText(itemText);
                    }

                    @Override
                    public void onFinish()
                    {
                        // When the countdown ends, the resend button is enabled again; email flows
                        // show the re-enter button, and the phone flow shows a timeout toast and
                        // closes the SMS helper activity.
                        VerifyCodeFrameView.this.setRegetText("");
                        regetCodeButton.setEnabled(true);
                        canResend = true;

                        switch (verifyCodeType) {
                            case Email: { reEnterEmailButton.setVisibility(View.VISIBLE); break; }
                            case MoJoy: { reEnterEmailButton.setVisibility(View.VISIBLE); break; }
                            case Phone: {
                                String msgText = UjTools.GetStringResource("verifyCode_timeout");
                                TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                                UjTools.SafeToast(msgText);
                                 if(SMSProxyActivity.getInstance() != null)
                                     SMSProxyActivity.getInstance().finish();
                                 break;
                            }
                        }
                    }
                }.start();
            }
            else
                UjLog.LogInfo("[VerifyCodeView] - Timer is not init, because resend time is zero.");
        }
        else
        {
            UjLog.LogErr("[VerifyCodeView] - CountDownTimer init error maybe already have instance!");
            // resetResend cancels the existing timer, sets the field to null and calls this method
            // again, so the second pass creates a fresh timer.
            resetResend();
        }
    }

    /**
     * Called from onRefresh and onData, so it looks up all views again, rebinds the listeners and
     * restarts the countdown each time.
     */
    @Override
    protected void setupContent()
    {
        super.initViews();

        setTitle(UjTools.GetStringResource("verifyCode_view_title"));

        // UI View
        this.addressInfoTextView = (MaterialTextView)findView("addressInfoTextView");
        this.regetCodeButton = (MaterialButton)findView("buttonRegetCode");
        this.reEnterEmailButton = (MaterialButton)findView("buttonReEnterEmail");

        // Hide TextView
        this.verifyCodeInput = (VerifyCodeEditText)findView("verify_code_input_filed");

        // Code TextView Reference (6 code char)
        this.emailCodeViews = new VerifyCodeTextView[6];
        this.phoneCodeViews = new VerifyCodeTextView[6];

        // Looks up both six-cell sets, whichever layout is visible; the switch below chooses which
        // set becomes currentCodeViews.
        for(int i = 0; i < 6; i++)
        {
            String strIndex = String.valueOf(i);
            String emailCodeId = this.emailCodeViewPrefix + strIndex;
            String phoneCodeId = this.phoneCodeViewPrefix + strIndex;

            this.emailCodeViews[i] = ((VerifyCodeTextView)findView(emailCodeId));
            this.phoneCodeViews[i] = ((VerifyCodeTextView)findView(phoneCodeId));
        }

        // Email TextView (@ mark's front text)
        this.emailPrefixTextView = (VerifyCodeTextView) findView("emailVerifyCodePrefixTextView");

        // Email Layout
        this.emailVerifyCodeLayout = (ConstraintLayout)findView("Email_VerifyCode_ConstraintLayout");

        // Phone Layout
        this.phoneVerifyCodeLayout = (ConstraintLayout)findView("Phone_VerifyCode_ConstraintLayout");

        // The cursor is hidden because the typed characters are shown only in the six cells; the
        // filter keeps the input at 6 characters or fewer.
        this.verifyCodeInput.setCursorVisible(false);
        this.verifyCodeInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(6) });

        // Listeners
        this.setupListeners();

        // Get ResendTime
        loadResendTime();

        // Start Resend Timer
        startResendTimer();

        // Hide the unused layout views
        switch (verifyCodeType)
        {
            case MoJoy:
            {
                this.emailPrefixTextView.resetViewLineColor();
                TextView dashMark = ((TextView)findView("dashMarkTextView"));

                this.phoneVerifyCodeLayout.setVisibility(View.INVISIBLE);
                this.currentCodeViews = this.emailCodeViews;
                this.targetAddress = MoJoyMailVerify.GetEmailAddressCache();

                showMoJoyEmailPrefix();
                break;
            }
            case Email:
            {
                this.emailPrefixTextView.resetViewLineColor();
                TextView dashMark = ((TextView)findView("dashMarkTextView"));

                this.phoneVerifyCodeLayout.setVisibility(View.INVISIBLE);
                this.currentCodeViews = this.emailCodeViews;
                this.targetAddress = MailVerify.GetEmailAddressCache();

                showEmailPrefix();
                break;
            }

            case Phone:
            {
                this.emailVerifyCodeLayout.setVisibility(View.INVISIBLE);
                this.reEnterEmailButton.setVisibility(View.INVISIBLE);
                this.currentCodeViews = this.phoneCodeViews;
                this.targetAddress = TelephoneVerify.GetPhoneNumberCache();
                break;
            }

            default:
            {
                UjLog.LogErr("Error, The Verify Code Type value is not define !");

                this.currentCodeViews = null;
                this.targetAddress = "";
                break;
            }
        }

        // An empty address is replaced on screen by an error text, but targetAddress itself stays
        // empty, so the resend button refuses to send.
        String addressText = targetAddress.equals("") ? "Load address cache failed." : targetAddress;

        addressInfoTextView.setText(addressText);
    }

    @Override
    protected void onRefresh()
    {
        this.setupContent();
    }

    /**
     * Hides the soft keyboard first, then sends exactly six characters to the current flow's
     * platform; the result returns through that flow's callback.
     */
    private void doVerify(String code)
    {
        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(verifyCodeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if(code.length() == 6)
        {
            switch (verifyCodeType)
            {
                case Email: { MailVerifyPlatform.Instance().RequestVerify(code); break; }
                case Phone: { TelephoneVerifyPlatform.Instance().RequestVerify(code); break; }
                case MoJoy: { MoJoyPlatform.Instance().RequestVerify(code); break; }
                default:
                {
                    UjLog.LogErr("[VerifyCodeView] - doVerify Verify Code Type value is not define !");
                    break;
                }
            }
        }
        else
            UjLog.LogErr("[VerifyCodeView] - doVerify code length is not 6");
    }

    private void setRegetText(String itemText)
    {
        // Produces the localized resend label, followed by a suffix such as " (05)" when one is
        // given; an empty suffix leaves the bare label.
        String regetStr = UjTools.GetStringResource("verifyCode_Reget");
        boolean showText = !itemText.equals("");

        if(showText)
            regetStr += itemText;

        regetCodeButton.setText(regetStr);
    }

    @Override
    protected void onRelease()
    {
        // Stops the countdown so that its ticks no longer update this frame's button or the
        // _tmpTime fields.
        super.onRelease();

        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected void onData(Object[] args)
    {
        setupContent();
    }
}
