/*
 * Shows an embedded web view that loads a sign-in page and takes the page's result from its
 * console output. The constructor reads the URL and an optional title from params, then calls
 * onShow. setupContent, which onData and onRefresh run again, finds the web view, installs a
 * chrome client that parses each console message as JSON, loads the URL and wires the nav button
 * to close the frame. A non-empty "code" closes the frame, passes the code to LoginMgr and reports
 * result "0". An "error" reports "3" when the user cancelled and "2" with the error text
 * otherwise.
 */
package pribevan.marssdk.webview;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.ApplePlatform;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.WebViewFrame;
import pribevan.marssdk.webclient.UjWebViewClient;

public class AppleSignInView extends WebViewFrame {
    private WebView signInWebView = null;
    private String url = "";
    private String signInTitle = "";
    public AppleSignInView(Object[] params)
    {
        super("view_webview_embedded", params);
        closeRequested = false;
        url = (String)params[0];
        // The title is optional; with a single param it stays empty, which later hides the icon.
        if(params.length > 1)
            signInTitle = (String)params[1];
        onShow();
    }

    /**
     * Posts frame message 0 to AccountDialogHost, the same message the console handler sends on
     * success or cancel.
     */
    View.OnClickListener closeListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountDialogHost.getInstance().postFrameMessage(0, null);
        }
    });

    @Override
    protected void setupContent()
    {
        super.initViews();
        // The view is looked up again on every call, so each onData or onRefresh rebinds the
        // clients and reloads the URL.
        signInWebView = findView("webview");
        if(signInWebView == null)
        {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }
        UjWebViewClient uj = new UjWebViewClient();
        signInWebView.setWebViewClient(uj);
        signInWebView.setWebChromeClient(new WebChromeClient() {
            // the sign-in page reports its result as a JSON console message
            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                try
                {
                    UjLog.LogInfo("console message:" + msg.message());
                    // A console line that is not JSON throws JSONException, which is logged at
                    // debug level, and the handler still returns true.
                    JSONObject jobj = new JSONObject(msg.message());
                    if (jobj.has("code")) {
                        String code = jobj.getString("code");
                        // An empty code sends nothing and leaves the view open.
                        if (code.isEmpty()) {
                            return true;
                        }

                        // The frame is closed first, then the code is dispatched, then the success
                        // result is reported.
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                        LoginMgr.Instance().RequestDispatcherSns(23, code);
                        MarsMain.Instance().SendMessage("13", ApplePlatform.APPLE_PLATFORM_MSG_SIWA_RESULT, new String[]{"0"});
                        return true;
                    }

                    if (jobj.has("error"))
                    {
                        String error = jobj.getString("error");
                        // Only this exact error string counts as a cancel, and only a cancel
                        // closes the frame; other errors show a toast with the error and leave the
                        // view open.
                        if(error.equals("user_cancelled_authorize"))
                        {
                            AccountDialogHost.getInstance().postFrameMessage(0, null);
                            UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                            MarsMain.Instance().SendMessage("13", ApplePlatform.APPLE_PLATFORM_MSG_SIWA_RESULT, new String[]{"3"});
                        }
                        else
                        {
                            UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError") + ":" + error);
                            MarsMain.Instance().SendMessage("13", ApplePlatform.APPLE_PLATFORM_MSG_SIWA_RESULT, new String[]{"2", error});
                        }
                    }
                }
                catch (JSONException e) {UjLog.LogDebug(e.getMessage());}
                // Returning true marks every console message as handled by this client.
                return true;
            }
        });
        signInWebView.loadUrl(url);
        applyLayout();
        signInWebView.getSettings().setJavaScriptEnabled(true);

        setTitle(signInTitle);
        // The icon is shown only when a title was supplied.
        setIconVisibility(signInTitle.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        navButton = findView("imageButton");
        if(navButton != null)
        {
            // If the layout has no "imageButton", the view has no close control of its own.
            navButton.setOnClickListener(closeListener);
        }
    }
    @Override
    protected void onData(Object[] params)
    {
        super.onData(params);
        setupContent();
    }

    @Override
    protected void onRefresh()
    {
        setupContent();
    }

}
