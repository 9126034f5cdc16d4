/*
 * Waits for a verification SMS through the SMS User Consent API, shows a countdown while waiting,
 * and passes the digits from the message to the static callback in VerifyCodeFrameView. onCreate
 * registers smsReceiver and starts the consent request. When the broadcast reports SUCCESS, the
 * receiver launches the consent screen with request code 11, and the user's answer comes back in
 * onActivityResult. A Timer ticks once a second on the UI thread to refresh the
 * WaitProgressManager message and closes the activity when it reaches zero. onDestroy undoes every
 * piece of that setup.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import java.util.Timer;
import java.util.TimerTask;

public class SMSProxyActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no such
     * activity is alive.
     */
    private static SMSProxyActivity instance;
    /**
     * The first tick runs at once and decrements before it displays, so the message shows 10, 9 …
     * 0 and the activity finishes on the tick that reaches 0, about ten seconds after start.
     */
    private int remainingSeconds = 11;

    private Timer timer;

    public static SMSProxyActivity getInstance() {
        return instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 matches the request code the receiver passes to startActivityForResult with the
        // consent intent.
        switch (requestCode) {
            case 11: // 有啓動來讀取簡訊
                if (resultCode == RESULT_OK) {
                    // Get SMS message content
                    String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);

                    // 1. 用 StringBuilder 直接取數字
                    StringBuilder sb = new StringBuilder(6);
                    for (int i = 0; i < message.length(); i++) {
                        char c = message.charAt(i);
                        // Keeps every ASCII digit in message order, so "Code 4821, valid 5 min"
                        // gives "48215".
                        if (c >= '0' && c <= '9') {
                            sb.append(c);
                        }
                    }
                    // Is empty when the message holds no digits; the callback still receives that
                    // empty string.
                    String verificationCode = sb.toString();

                    // Read at result time; if no callback is set, the code is dropped and the
                    // activity still finishes below.
                    VerifyCodeFrameView.SmsCodeCallback smsCallback = VerifyCodeFrameView.smsCallback;
                    if(smsCallback != null)
                    {
                        smsCallback.onSmsCode(verificationCode);
                    }

                } else if(resultCode == Activity.RESULT_CANCELED){
                    UjTools.SafeToast(UjTools.GetStringResource("phone_sms_not_allow_read"));
                }
                // Reached for every result code under request 11, so one consent attempt always
                // ends the activity.
                onFinish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        if (!UjTools.IsGooglePlayServicesAvailable(this)) {
            onFinish();
        }

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // SEND_PERMISSION limits accepted broadcasts to senders holding that permission; the null
        // handler makes onReceive run on the main thread.
        registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION,null);
        // A null sender number lets the consent request match a message from any sender.
        SmsRetriever.getClient(this).startSmsUserConsent(null);

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on its own thread, so the count and the progress UI are
                // updated on the UI thread instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingSeconds--;
                        String strMessage = UjTools.GetStringResource("phone_waiting_sms") + " ... " + remainingSeconds;
                        // The dialog is dismissed and shown again each tick so its text carries
                        // the new count.
                        WaitProgressManager.Instance().Dismiss(0);
                        WaitProgressManager.Instance().ShowProgressWithMessage(strMessage);
                        if(remainingSeconds <= 0)
                        {
                            onFinish();
                            // Resolves to the enclosing TimerTask, which stops further ticks; the
                            // Timer itself is cancelled in onDestroy.
                            cancel();
                        }
                    }
                });
            }
        };

        // 設定任務立即開始執行，然後每秒執行一次
        timer.schedule(timerTask, 0, 1000);

    }

    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(smsReceiver);
        WaitProgressManager.Instance().Dismiss(0);
        if(timer != null)
            timer.cancel();
    }

    /**
     * Public so code holding getInstance() can close the activity.
     */
    public void onFinish(){
        finish();
    }


    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                // Only SUCCESS is handled; any other status leaves the countdown to close the
                // activity.
                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get consent intent
                        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                        // If no activity can show the consent dialog, the activity closes at once
                        // instead of waiting out the countdown.
                        try {
                            // Start activity to show consent dialog
                            startActivityForResult(consentIntent, 11);
                        } catch (ActivityNotFoundException e) {
                            // Handle the exception
                            onFinish();
                        }
                        break;
                }
            }
        }
    };
}
