/*
 * Shows the user agreement and/or privacy policy in a web view and records the user's answer. The
 * constructor and onData read two flags and two optional URLs from data. setupContent binds the
 * buttons and opens the agreement first, or the privacy panel when only that flag is set.
 * showPanel loads the page, with a non-empty custom URL taking priority over the stored text, and
 * keeps agree disabled until the countdown that starts when the page finishes runs out, or until
 * the view is scrolled to the bottom. handleAgreement chains agreement into privacy when both are
 * flagged, stores each confirmed update time per player, then either opens frame 111 or exits and
 * logs in. Declining exits and zeroes the stored times.
 */
package pribevan.marssdk.ujfalse;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;

import java.util.Locale;

import pribevan.marssdk.ujcast.WebViewFrame;
import pribevan.marssdk.inner.SettingsPrefs;
import pribevan.marssdk.inner.PrefsAccount;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.webchrome.UjWebChromeClient;

public class ReadmeView extends WebViewFrame {

    // MARK: - Enums

    private enum ReadmeType { None, Agreement, Privacy }

    // MARK: - Variables

    private final int reservedValue = 5;
    /**
     * Which documents were requested. Set from data; onRelease turns both off.
     */
    private boolean agreementFlag = false;
    private boolean privacyFlag = false;
    /**
     * An empty string means the stored text from SettingsPrefs is loaded instead.
     */
    private String customAgreementUrl = "";
    private String customPrivacyUrl = "";

    // MARK: - Components

    private UJWebViewBase readmeWebView = null;
    private Button agreeButton = null;
    private Button declineButton = null;
    private TextView countdownText = null;

    /**
     * Set only by showPanel. submitConfirmedAgreement and clearUpdateTime use it to decide which
     * stored time they touch.
     */
    private ReadmeType currentType = ReadmeType.None;

    // MARK: - Constructor

    public ReadmeView(Object[] data) {
        super("view_reconfirm_agreement", data);
        closeRequested = false;
        // Extract args: data[0]=bool agreement, data[1]=bool privacy,
        //   data[2]=String customAgreementUrl, data[3]=String customPrivacyUrl
        if (data != null) {
            // Each index is read only when the array is long enough, so shorter arrays keep the
            // defaults. For example, {true} shows only the agreement with its stored text.
            if (data.length > 0) agreementFlag = (Boolean) data[0];
            if (data.length > 1) privacyFlag = (Boolean) data[1];
            if (data.length > 2) customAgreementUrl = (String) data[2];
            if (data.length > 3) customPrivacyUrl = (String) data[3];
        }
        UjLog.LogInfo("ReadmeFrameView : " +""+ ", " + agreementFlag + ", " + privacyFlag);
        // Runs after the field initializers, so the listeners and countdownTimer already exist.
        onShow();
    }

    // MARK: - Exit Button

    private View.OnClickListener exitClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Posts the same frame message 0 as exitPanel.
            AccountDialogHost.getInstance().postFrameMessage(0, null);
        }
    });

    /**
     * Any event other than ACTION_DOWN is reported as handled. Back then opens a confirmation
     * dialog whose callback exits whichever button is pressed; other keys return false and pass
     * on.
     */
    View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (i == KeyEvent.KEYCODE_BACK) {
                UjMaterialAlertDialog.AlertDialogEvent eventListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType which) {
                        exitPanel();
                    }
                };

                final String message = UjTools.GetStringResource("closeWebview");
                UjMaterialAlertDialog.getInstance()
                        .createDefaultDialog("", message, eventListener).show();
                return true;
            }
            return false;
        }
    };

    // MARK: - Agree Button

    View.OnClickListener agreeClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleAgreement(true);
        }
    });

    // MARK: - Decline Button

    View.OnClickListener declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleAgreement(false);
        }
    };

    /**
     * On the web view itself, back counts as declining: it exits and clears the stored time for
     * the current panel.
     */
    View.OnKeyListener webKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (i == KeyEvent.KEYCODE_BACK) {
                handleAgreement(false);
                return true;
            }
            return false;
        }
    };

    // MARK: - WebView Bottom Detection

    UJWebViewBase.OnBottomReachedListener bottomReachedListener = new UJWebViewBase.OnBottomReachedListener() {
        @Override
        public void onBottomReached(WebView view) {
            UjLog.LogDebug("onBottomReached");
            countdownTimer.cancel();
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }
    };

    /**
     * Counts AGREEMENT_COUNTDOWN seconds and ticks once per second.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(MarsDefine.AGREEMENT_COUNTDOWN * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 4300 ms left shows "(4s)".
            long seconds = millisUntilFinished / 1000;
            countdownText.setText(String.format(Locale.getDefault(), "(%ds)", seconds));
        }

        @Override
        public void onFinish() {
            // When the full countdown has run, agree is enabled and the countdown label is hidden.
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            countdownText.setVisibility(View.INVISIBLE);
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }
    };

    // MARK: - Render

    @Override
    protected void setupContent() {
        super.initViews();

        readmeWebView = findView("webview");
        if (readmeWebView == null) {
            UjLog.LogErr("!!!!! webView not found");
        }

        readmeWebView.getSettings().setJavaScriptEnabled(true);

        agreeButton = findView("readme_ask_agree");
        declineButton = findView("readme_ask_decline");
        countdownText = findView("text_countdown");
        // Agree starts disabled and waits for the countdown to end or the bottom to be reached.
        countdownText.setVisibility(View.VISIBLE);
        agreeButton.setEnabled(false);

        // The navigation back and exit buttons are hidden. The exit touch handler below still
        // treats its release as a decline.
        setBackVisibility(View.INVISIBLE);
        setExitVisibility(View.INVISIBLE);
        setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onRelease() {
                super.onRelease();
                handleAgreement(false);
            }
        });

        // Button and web-view listeners are attached only when at least one flag is set. With
        // neither flag, no panel is opened below.
        if(agreementFlag || privacyFlag)
        {
            agreeButton.setOnClickListener(agreeClickListener);
            declineButton.setOnClickListener(declineClickListener);
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
            agreeButton.setEnabled(false);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));

            readmeWebView.setOnBottomReachedListener(bottomReachedListener, 10);
            readmeWebView.setOnKeyListener(webKeyListener);
            readmeWebView.setVerticalFadingEdgeEnabled(true);
            readmeWebView.setHorizontalFadingEdgeEnabled(true);
        }

        // Show the requested panel
        UjLog.LogDebug("ReadmeFrameView: " + agreementFlag + ", " + privacyFlag);

        // The agreement takes priority. The privacy panel follows later through handleAgreement
        // when both flags are set.
        if (agreementFlag) {
            showPanel(ReadmeType.Agreement);
        } else if (privacyFlag) {
            showPanel(ReadmeType.Privacy);
        }

        markHidden();
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }

    @Override
    protected void onRefresh() {
        setupContent();
    }

    @Override
    protected void onRelease() {
        countdownTimer.cancel();
        // Clears both flags so no document stays requested after release; the countdown is
        // cancelled first so no tick or finish lands on a released frame.
        agreementFlag = privacyFlag = false;
    }

    @Override
    protected void onData(Object[] data) {
        super.onData(data);

        // Unlike the constructor, any index missing from data keeps its previous value rather than
        // a default.
        if (data != null) {
            if (data.length > 0) agreementFlag = (Boolean) data[0];
            if (data.length > 1) privacyFlag = (Boolean) data[1];
            if (data.length > 2) customAgreementUrl = (String) data[2];
            if (data.length > 3) customPrivacyUrl = (String) data[3];
        }

        if (agreementFlag) {
            showPanel(ReadmeType.Agreement);
        } else if (privacyFlag) {
            showPanel(ReadmeType.Privacy);
        }

        // setupContent rebinds the views and opens the requested panel again.
        setupContent();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    // MARK: - Show Panel

    private void showPanel(ReadmeType type) {
        UjLog.LogDebug("RequestShowPanel: " + type.toString());
        currentType = type;

        // Cancelling resets the consent gate. Switching from agreement to privacy needs a fresh
        // countdown, and agree goes back to disabled.
        countdownTimer.cancel();
        agreeButton.setText(UjTools.GetStringResource("readme_agree"));
        declineButton.setText(UjTools.GetStringResource("readme_decline"));
        agreeButton.setEnabled(false);
        countdownText.setVisibility(View.VISIBLE);

        if (type == ReadmeType.Agreement) {
            String text = SettingsPrefs.getInstance().getUserRuleText(UjTools.GetSDKLanguage());
            // A non-empty custom URL replaces the stored text, and the chosen string is passed
            // straight to loadUrl.
            if(!customAgreementUrl.equals(""))
            {
                text = customAgreementUrl;
            }

            readmeWebView.loadUrl(text);
            setTitle(UjTools.GetStringResource("readmetitle_agreement"));
        } else if (type == ReadmeType.Privacy) {
            String text = SettingsPrefs.getInstance().getPrivacyPolicyText(UjTools.GetSDKLanguage());
            if(!customPrivacyUrl.equals("")) {
                text = customPrivacyUrl;
            }

            readmeWebView.loadUrl(text);
            setTitle(UjTools.GetStringResource("readmetitle_privacy"));
        }

        // A new client is installed on every showPanel call.
        WebViewClient webClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The countdown starts only once the page has finished loading, not when the panel
                // is first shown.
                countdownTimer.start();
            }
        };
        readmeWebView.setWebViewClient(webClient);
        readmeWebView.setWebChromeClient(new UjWebChromeClient());
    }

    // MARK: - Handle Agreement

    private void handleAgreement(boolean agree) {
        if (agree) {
            // With both flags set, the first agree stores the terms' time and moves on to privacy.
            // It returns before the action reset, so the pending action survives to the second step.
            if (currentType == ReadmeType.Agreement && privacyFlag) {
                // Agreement confirmed, now show privacy policy
                submitConfirmedAgreement();
                showPanel(ReadmeType.Privacy);
                return;
            } else {
                // The pending action stored in UJConfirmAgreement picks the step after consent.
                // Opening the user center saves the time and shows frame 111; any other action
                // exits and logs in.
                switch (UJConfirmAgreement.getInstance().getAction()) {
                    case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                        submitConfirmedAgreement();
                        AccountDialogHost.getInstance().showFrameOnUiThread(111,false,true, false, null);
                        break;
                    default:
                        exitPanel();
                        // IsNewAccount's result is passed through to the hash-account login.
                        LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                        break;
                }
            }
        } else {
            // Leaves the frame, then clears the stored time for whichever panel was showing.
            exitPanel();
            // Declined — clear update time and reset the confirmation
            clearUpdateTime(currentType);
            UJConfirmAgreement.getInstance().reset();
        }

        // Reset action
        UJConfirmAgreement.getInstance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_NONE);
    }

    private void submitConfirmedAgreement()
    {
        // Copies the update time held by UJConfirmAgreement into the current player's prefs. With
        // currentType None nothing is written.
        if (currentType == ReadmeType.Agreement) {
            PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(UJConfirmAgreement.getInstance().getUserRuleUpdateTime());
        } else if (currentType == ReadmeType.Privacy) {
            PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
        }
    }

    private void exitPanel()
    {
        AccountDialogHost.getInstance().postFrameMessage(0, null);
    }

    private void clearUpdateTime(ReadmeType type) {
        // Without login info there is no player to write for, so nothing is cleared, not even the
        // shared key below.
        if(!LoginMgr.Instance().HasInfoForLogin()) {
            UjLog.LogWarn("clear last update time failed!!!");
            return;
        }

        // Only the panel's own time is zeroed. None skips straight to the shared key.
        switch (type) {
            case Privacy:
                PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(Long.valueOf("0"));
                break;
            case Agreement:
                PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(Long.valueOf("0"));
                break;
            default:
                break;
        }
        // The shared user-rule time is zeroed for every panel type, including Privacy.
        PrefsStore.getInstance().setLong("Mars_UserRule_UpdateTime", Long.valueOf("0"));
    }
}
