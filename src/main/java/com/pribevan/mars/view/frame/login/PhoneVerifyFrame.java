/*
 * A login dialog frame that takes an area code and a phone number and asks TelephoneVerify to send
 * an SMS verification code. In landscape the two inputs share one slot. A change to the area text
 * animates the phone field in and the area field out, and the phone field's end icon reverses
 * this. The busy flag blocks sending while either animation runs. Construction registers a static
 * TelephoneVerify callback and a static marker, and release clears both. The callback opens frame
 * 999 when sending starts, rebuilds the area list when it changes, and posts message 0 to frame
 * 123 when the platform reports a lock. The result of RequestSendVerifyCode decides whether to arm
 * the SMS proxy launch, open the verify frame or show a format error.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.BaseLoginFrame;

/* ===============================
 * 類別：PhoneVerifyFrame
 * 功能：透過門號進行驗證
 * =============================== */

public class PhoneVerifyFrame extends BaseLoginFrame {
    public interface Marker {}
    /**
     * Holds a new object from registerCallback until unregisterCallback, and is null otherwise.
     */
    public static Marker marker;

    /* ---- 狀態 / Controls ---- */
    private boolean busy;
    /**
     * Set when a send returns 0. onCodeSending consumes it, so SMSProxyActivity is started at most
     * once per such send.
     */
    private boolean pendingSmsLaunch = false;
    private boolean isLandscape;
    /**
     * Becomes true when the expand animation ends and false when the collapse animation ends. The
     * send handler reads it to decide whether the phone field still has to be shown.
     */
    private boolean codeVisible = false;      // 手機欄位是否已展開

    /**
     * Holds a full entry from GetAreaCodeList. stripNonDigits turns it into the dialling prefix,
     * and stripAreaName turns it into the visible text.
     */
    private String selectedAreaCode = "";            // 已選區碼
    private TextInputLayout areaLayout;
    private TextInputLayout phoneLayout;
    private MaterialButton sendButton;

    /* ---------------- lifecycle ---------------- */

    public PhoneVerifyFrame(Object[] _object) {
        super("view_mobile_phone_verify", _object);
        registerCallback();
        onShow();
    }

    @Override protected void setupContent() {
        super.initViews();

        setTitle(UjTools.GetStringResource("title_phone_vertify"));
        // Orientation is read on every setup, and onRefresh reruns setup, so a rebuilt frame picks
        // up the current orientation.
        isLandscape = UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;

        areaLayout  = (TextInputLayout) findView("areaInputLayout");
        phoneLayout = (TextInputLayout) findView("phoneInputLayout");
        sendButton  = (MaterialButton)  findView("btnPhoneVerfiySend");

        // Reset here so that a rebuilt frame never starts with sending blocked.
        busy = false;

        /* 橫向：初始收合手機欄位、顯示 End Icon 作「收合」功能 */
        if (isLandscape) {
            // In landscape the phone field starts hidden, and its end icon serves as the button
            // that collapses back to the area field.
            phoneLayout.setVisibility(View.INVISIBLE);
            phoneLayout.setEndIconVisible(true);
            phoneLayout.setEndIconDrawable(UjTools.GetResourceId("drawable", "ic_baseline_reply_24"));
        }

        setupListeners();
        // The adapter is set up after the listeners on purpose. With a single area code,
        // applySelectedArea writes the area text, which fires the area watcher and expands the
        // phone field.
        setupAreaAdapter();
    }

    @Override public void onRefresh() { setupContent(); }
    @Override protected void onData(Object[] _object) { setupContent(); }

    @Override protected void onRelease() {
        super.onRelease();
        unregisterCallback();
    }

    /* ---------------- callback registration ---------------- */

    private void registerCallback() {
        TelephoneVerify.Callback = new TelephoneVerify.VerifyCallback() {
            // If a send armed pendingSmsLaunch, SMSProxyActivity is started and the flag is
            // cleared. The verify frame is opened in every case.
            @Override public void onCodeSending()  { if(pendingSmsLaunch) {pendingSmsLaunch = false;Intent intent = new Intent(MarsMain.Instance().GetActivity(), SMSProxyActivity.class);MarsMain.Instance().GetActivity().startActivity(intent);}openVerifyFrame(); }
            @Override public void onSendFailed()   { updateRemainingCountHint(); }
            @Override public void onAreaCodeListUpdated() {
                // Shows a loading-finished message, rebuilds the adapter from the new list, then
                // calls Dismiss with 2000.
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("LoadingFinish"));
                setupAreaAdapter();
                WaitProgressManager.Instance().Dismiss(2000); }
            @Override public void onStatusUpdated(){
                // Message 0 goes to the host only when all three hold: the lock is set, the dialog
                // is showing, and frame 123 is current.
                if (TelephoneVerifyPlatform.Instance().GetLockStatus()
                        && AccountDialogHost.getInstance().isShowing()
                        && AccountDialogHost.getInstance().getCurrentFrameID() == 123)
                    AccountDialogHost.getInstance().postFrameMessage(0, null);
            }
            @Override public void onCancelled() {  }
            @Override public void onBindFailed()  {  }
            @Override public void onVerifyExpired() {  }
            @Override public void onBindSuccess(){  }
        };
        // A new marker is created on each registration, so the field is non-null only while a
        // frame is registered.
        marker = new Marker() {};
    }

    private void unregisterCallback() { TelephoneVerify.Callback = null; marker = null; }

    private void openVerifyFrame() {
        // The type is set before frame 999 is pushed, because the email frame reuses the same
        // frame id.
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Phone;
        AccountDialogHost.getInstance().pushFrame(999);
    }

    /* ---------------- UI / Adapter / Listeners ---------------- */

    private void setupAreaAdapter() {
        String[] list = UjTools.GetAreaCodeList();
        int layoutId = UjTools.GetResourceId("layout", "list_item");

        ArrayAdapter<String> newAdapter;
        // Two or more codes give a dropdown. With one code there is no adapter; the end icon is
        // hidden and that code is applied at once.
        if (list.length > 1) {
            newAdapter = new ArrayAdapter<>(MarsMain.Instance().GetContext(), layoutId, list);
        } else {
            newAdapter = null;
            /* 只有一個國碼直接鎖定 */
            areaLayout.setEndIconVisible(false);
            selectedAreaCode = UjTools.GetAreaCodeList()[0];
            applySelectedArea();
            updateRemainingCountHint();
        }
        ((AppCompatAutoCompleteTextView) areaLayout.getEditText()).setAdapter(newAdapter);

        ((AppCompatAutoCompleteTextView) areaLayout.getEditText())
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Every list entry that contains the clicked text is applied in turn, so when
                    // several entries match, the last one stays selected.
                    @Override public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                        for (String code : UjTools.GetAreaCodeList()) {
                            if (code.contains((String) parent.getItemAtPosition(pos))) {
                                selectedAreaCode = code;
                                applySelectedArea();
                                updateRemainingCountHint();
                            }
                        }
                    }
                });
    }

    private void setupListeners() {
        /* Phone 輸入變更時清錯誤 */
        phoneLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s,int st,int c,int a){}
            // Any edit clears the phone error, including the one set by the send handler.
            @Override public void onTextChanged(CharSequence s,int st,int b,int c){ phoneLayout.setError(null);}
            @Override public void afterTextChanged(Editable s){}
        });

        /* 橫向才需要切換回區碼 */
        if (isLandscape) {
            // Collapse animation: the area field fades in and the phone field out, 1000 ms each.
            // busy stays true between the start and end callbacks.
            phoneLayout.setEndIconOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    phoneLayout.setEndIconVisible(false);

                    Animation cover = loadShowAnimation();
                    cover.setFillAfter(true); cover.setDuration(1000);
                    cover.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {
                            busy = true;
                            areaLayout.setVisibility(View.VISIBLE);
                            // The hidden phone field is made unfocusable so that typed input does
                            // not go to it while it is collapsed.
                            phoneLayout.getEditText().setFocusable(false);
                        }

                        @Override public void onAnimationEnd(Animation animation) {
                            phoneLayout.getEditText().setVisibility(View.INVISIBLE);
                            phoneLayout.setVisibility(View.INVISIBLE);
                            codeVisible = false;
                            busy = false;
                        }

                        @Override public void onAnimationRepeat(Animation animation) { }
                    });

                    Animation uncover = loadHideAnimation();
                    uncover.setFillAfter(true); uncover.setDuration(1000);

                    areaLayout.startAnimation(cover);  phoneLayout.startAnimation(uncover);
                }
            });
        }

        /* 區碼輸入改變 → 展開 */
        areaLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s,int st,int c,int a){}
            @Override public void onTextChanged(CharSequence s,int st,int b,int c){}
            // Every change to the area text clears its error and tries to expand the phone field.
            // showPhoneInput returns at once in portrait.
            @Override public void afterTextChanged(Editable s){
                areaLayout.setError(null);
                showPhoneInput();
            }
        });

        /* Send 錯誤檢查 */
        sendButton.setOnClickListener(throttle(new View.OnClickListener() {
            @Override public void onClick(View v){
                // Ignores taps while an expand or collapse animation is running.
                if (busy) return;

                if (areaLayout.getEditText().getText().toString().isEmpty())
                    areaLayout.setError(UjTools.GetStringResource("phone_area_please_select"));

                if (phoneLayout.getEditText().getText().toString().isEmpty())
                    phoneLayout.setError(UjTools.GetStringResource("phone_number_hint"));

                // On any error the form stays put and both errors clear after a delay. If only the
                // phone number is missing while the field is collapsed, the field is expanded
                // first.
                if (areaLayout.getError() != null || phoneLayout.getError() != null){
                    if (!codeVisible && areaLayout.getError()==null) showPhoneInput();
                    clearErrorsDelayed();
                    return;
                }

                // stripNonDigits keeps digits, commas and "+". For example, "Taiwan(+886)"
                // followed by "912345678" gives "+886912345678".
                String phone = stripNonDigits(selectedAreaCode) + phoneLayout.getEditText().getText().toString();
                // 0 has the SMS read when the code arrives, 6 opens the verify page and 2 shows
                // the format prompt; any other result leaves the form unchanged.
                switch (TelephoneVerify.Instance().RequestSendVerifyCode(phone)){
                    case 0:
                        // The SMS proxy launch waits until the callback confirms that sending has
                        // started.
                        pendingSmsLaunch = true; break;
                    case 6:
                        openVerifyFrame(); break;
                    case 2:
                        phoneLayout.setError(UjTools.GetStringResource("phone_verify_format_prompt"));
                        clearErrorsDelayed(); break;
                }
            }
        }));
    }

    /* ---------------- helpers ---------------- */

    private void applySelectedArea() {
        String digits = stripNonDigits(selectedAreaCode);
        // The "010" substitution changes only the displayed prefix. The number that is sent still
        // uses stripNonDigits(selectedAreaCode) directly.
        if (digits.contains("+8210")) digits = "010";
        ((AutoCompleteTextView) areaLayout.getEditText())
                .setText(stripAreaName(selectedAreaCode), false);
        // Passing false to setText avoids reopening the dropdown. The setText still fires the area
        // watcher.
        phoneLayout.setPrefixText(digits + " ");
    }

    private void showPhoneInput() {
        // In portrait both fields stay visible, so there is nothing to animate.
        if (!isLandscape) return;

        Animation cover = loadShowAnimation();
        cover.setFillAfter(true); cover.setDuration(1000);
        cover.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                busy = true;
                phoneLayout.setVisibility(View.VISIBLE);
                phoneLayout.getEditText().setVisibility(View.VISIBLE);
                phoneLayout.getEditText().setFocusableInTouchMode(true);
                phoneLayout.getEditText().setFocusable(true);
                // Focus is restored in the opposite order to the collapse path, which made the
                // field unfocusable.
                phoneLayout.getEditText().requestFocus();
                phoneLayout.setEndIconVisible(true);
            }

            @Override public void onAnimationEnd(Animation animation) {
                // The area field is hidden only after the animation, so both fields are visible
                // while it runs.
                areaLayout.setVisibility(View.INVISIBLE);
                codeVisible = true;
                busy = false;
            }

            @Override public void onAnimationRepeat(Animation animation) { }
        });

        Animation uncover = loadHideAnimation();
        uncover.setFillAfter(true); uncover.setDuration(1000);

        // This mirrors the collapse path, with the two animations swapped between the fields.
        areaLayout.startAnimation(uncover);
        phoneLayout.startAnimation(cover);
    }

    /* animation loader */
    private Animation loadShowAnimation(){int id = UjTools.GetResourceId("anim","telephone_verify_show");return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), id);}
    private Animation loadHideAnimation(){int id = UjTools.GetResourceId("anim","telephone_verify_hide");return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), id);}

    /* clear error later  */
    private void clearErrorsDelayed(){
        // A 2000 ms timer with 1000 ms ticks. Only onFinish does anything. The null checks cover a
        // timer that finishes before setupContent has assigned the layouts.
        new CountDownTimer(2000,1000){
            @Override public void onFinish(){
                if(phoneLayout!=null) phoneLayout.setError(null);
                if(areaLayout !=null) areaLayout.setError(null);
            }
            @Override public void onTick(long l){}
        }.start();
    }

    /* 更新剩餘次數提示並清除錯誤 */
    private void updateRemainingCountHint(){
        // Handles the lock the same way as onStatusUpdated, so the message is posted both after a
        // failed send and after a new area selection.
        if (TelephoneVerifyPlatform.Instance().GetLockStatus() && AccountDialogHost.getInstance().isShowing()) {
            if(AccountDialogHost.getInstance().getCurrentFrameID() == 123)
                AccountDialogHost.getInstance().postFrameMessage(0, null);
        }

        // The helper line is the prompt string followed by the remaining count, for example the
        // prompt followed by "3".
        String line = UjTools.GetStringResource("verify_code_request_msg").concat(String.valueOf(TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount()));
        phoneLayout.setHelperText(line);
        // Both errors are cleared so that the new hint is not hidden behind an old error.
        areaLayout.setError(null); phoneLayout.setError(null);
    }

    /* text util */
    private String stripNonDigits(String s){ return s.replaceAll("[^0-9,+]", ""); }
    /**
     * Keeps the text before the first "(", so "Taiwan(+886)" becomes "Taiwan". A string with no
     * "(" is returned whole.
     */
    private String stripAreaName(String s){ return s.split("\\(")[0]; }
}
