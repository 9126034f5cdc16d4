/*
 * Hosts billing and account pages in an embedded web view, drives a progress bar from page loads
 * and turns custom URL schemes into native actions. The constructor reads the URL, a page type
 * and, given five params, a game id, order id and sign, then calls onShow. setupContent, run again
 * by onData and onRefresh, configures the web view, attaches a UjWebViewClient that is created
 * once with its URL callbacks, and picks the header title from the page type. When a type "3" page
 * is released with closeRequested set, onRelease sends request 12 to MarsAgent with the order
 * details.
 */
package pribevan.marssdk.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.WebViewFrame;
import pribevan.marssdk.webchrome.UjWebChromeClient;
import pribevan.marssdk.webclient.UjWebViewClient;

public class WebBillingView extends WebViewFrame {

    private WebView billingWebView = null;
    private String url = "";
    /**
     * These four fields are static and so shared by every instance; a later view built with fewer
     * params keeps the values from the previous one, because the constructor only overwrites them
     * when enough params are given.
     */
    private static String pageType = "";
    private static String gameId = "";
    private static String billingOrderId = "";
    private static String billingSign = "";
    private UjWebViewClient webViewClient;
    private ImageButton closeButton = null;
    private LinearProgressIndicator progressBar;
    private WebBackForwardList history;
    private String pendingTitle = "";

    /**
     * With no earlier frame in AccountDialogHost, the dialog is closed with message 0; otherwise
     * it returns to the previous frame. closeRequested is cleared in both cases, so a following
     * onRelease skips the order report unless the flag is set again.
     */
    View.OnClickListener backButtonListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if(!AccountDialogHost.getInstance().hasFrameHistory())
                AccountDialogHost.getInstance().postFrameMessage(0, null);
            else
                AccountDialogHost.getInstance().backToPreviousFrame();
            closeRequested = false;
        }
    });

    private UjWebViewClient.UrlParamsCallback closeHandler = new UjWebViewClient.UrlParamsCallback() {
        @Override
        public void onUrlAction(Map<String, String> params) {
            AccountDialogHost.getInstance().postFrameMessage(0, null);
        }
    };

    private UjWebViewClient.UrlParamsCallback browserHandler = new UjWebViewClient.UrlParamsCallback() {
        @Override
        public void onUrlAction(Map<String, String> params) {
            UjLog.LogInfo("!!!!! UJWebViewClient webActBrowser => " + params.get("url"));
            billingWebView.loadUrl(params.get("url"));
        }
    };

    /**
     * Shared by several page names, so reaching any of them hides the close button; it does
     * nothing while closeButton is null.
     */
    private UjWebViewClient.UrlParamsCallback navHandler = new UjWebViewClient.UrlParamsCallback() {
        @Override
        public void onUrlAction(Map<String, String> params) {
            UjLog.LogInfo("!!!!! ACTION_FINAL_URL");
            if(closeButton != null)
            {
                if(closeButton.getVisibility() == View.VISIBLE)
                    closeButton.setVisibility(View.GONE);
            }
        }
    };

    private UjWebViewClient.UrlParamsCallback purchaseHandler = new UjWebViewClient.UrlParamsCallback() {
        @Override
        public void onUrlAction(Map<String, String> params) {
            AccountDialogHost.getInstance().postFrameMessage(0, null);
            if(params.containsKey("itemid"))
                GooglePlatform.Instance().DoPurchase(params.get("itemid"), "from third web billing");
        }
    };

    public WebBillingView(Object[] params)
    {
        super("view_webview_embedded", params);
        url = (String)params[0];
        // Example: {url, "3", g, o, s} fills every field, while {url, "3", g} sets only pageType,
        // because the order fields need more than four entries.
        if(params.length > 1)
            pageType = params[1].toString();
        if(params.length > 4)
        {
            gameId = params[2].toString();
            billingOrderId = params[3].toString();
            billingSign = params[4].toString();
        }
        onShow();
    }

    private UjWebViewClient createWebViewClient() {
        // Built once per instance and reused across setupContent calls until onRelease clears it,
        // so the URL callbacks are registered once per client.
        if (webViewClient == null) {
            UjLog.LogErr("UJWeb new UJWebViewClient");
            webViewClient = new UjWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // pageTitle holds the cookie string for the finished page; setupWebView writes
                    // it back to the cookie manager.
                    pageTitle = CookieManager.getInstance().getCookie(url);
                    history = view.copyBackForwardList();
                    // Stores the finished page's URL, so the next setupWebView restores cookies
                    // for that page and not the first one.
                    WebBillingView.this.url = url;

                    // Hides the bar 1.5 seconds after the page finishes; the Timer runs its task
                    // on its own thread, so the change is posted back to the UI thread.
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    };
                    timer.schedule(timerTask, 1500);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);

                }
            };
            webViewClient.registerUrlCallback("1", "close://", closeHandler);
            webViewClient.registerUrlCallback("2", "ujgoogleplay://", purchaseHandler);
            // These page names all go to navHandler.
            webViewClient.registerUrlCallback("1", "m_PointBuy", navHandler);
            webViewClient.registerUrlCallback("1", "support", navHandler);
            webViewClient.registerUrlCallback("1", "games_list", navHandler);
            webViewClient.registerUrlCallback("1", "news_list", navHandler);
            webViewClient.registerUrlCallback("1", "main", navHandler);
            webViewClient.registerUrlCallback("1", "account_main", navHandler);
            webViewClient.registerUrlCallback("1", "news", navHandler);
            webViewClient.registerUrlCallback("1", "service", navHandler);
            webViewClient.registerUrlCallback("2", "browser://", browserHandler);
        }
        return webViewClient;
    }
    public void setupWebView() {
        billingWebView = getWebView();
        if(billingWebView == null)
        {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        progressBar = findView("webview_horizontal_progress");
        // If visible, the bar is hidden before setIndeterminate(true) and then shown again, so
        // each setup starts with an indeterminate bar until onProgressChanged switches it to
        // determinate.
        if(progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);
        if(progressBar.getVisibility() == View.INVISIBLE)
            progressBar.setVisibility(View.VISIBLE);

        billingWebView.getSettings().setJavaScriptEnabled(true);
        billingWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        billingWebView.getSettings().setLoadWithOverviewMode(true);
        billingWebView.getSettings().setUseWideViewPort(true);
        billingWebView.getSettings().setDomStorageEnabled(true);
        billingWebView.setWebViewClient(createWebViewClient());
        billingWebView.setWebChromeClient(new UjWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setIndeterminate(false);
                // progress runs 0 to 100 and the change is animated.
                progressBar.setProgressCompat(progress, true);
            }
        });
        billingWebView.setVerticalFadingEdgeEnabled(true);
        billingWebView.setHorizontalFadingEdgeEnabled(true);
        String title = this.pageTitle;
        // Restores the cookie string captured in onPageFinished for the current url.
        if(title != null && !title.equals(""))
            CookieManager.getInstance().setCookie(url, title);

        // A web view that already holds a URL, as on refresh, is left on its page and only logged;
        // loadUrl runs only when its URL is null or empty.
        if(billingWebView.getUrl() != null && !Objects.equals(billingWebView.getUrl(), ""))
        {
            UjLog.LogErr("!!!!! UJWebBillingFrameView reload Url : " + billingWebView.getUrl());
        }
        else {
            UjLog.LogErr("!!!!! UJWebBillingFrameView _webview loadUrl : " + url);
            billingWebView.loadUrl(url);
        }
        // Types "2" and "5" take titles from user-menu items, "3" and "8" from string resources;
        // any other type hides the header.
        switch(pageType)
        {
            case "2":
                setTitle(new SingleUserCenterItem(MarsDefines.UserMenu.UJ_PLATFORM_NEWS).getMenuTitle());
                break;
            case "3":
                setTitle(UjTools.GetStringResource("title_web_billing"));
                break;
            case "5":
                setTitle(new SingleUserCenterItem(MarsDefines.UserMenu.CUSTOM_SERVICE).getMenuTitle());
                break;
            case "8":
                setTitle(UjTools.GetStringResource("title_question_and_answer"));
                break;
            default:
                setHeaderVisibility(View.INVISIBLE);
                break;
        }
        applyLayout();
    }

    @Override
    protected void setupContent()
    {
        super.initViews();
        setupWebView();
    }
    @Override
    protected void onRefresh()
    {
        setupContent();
    }
    @Override
    protected void onRelease()
    {
        // closing the billing page reports the order back to the server
        if(pageType.equals("3") && closeRequested)
        {
            closeRequested = false;
            // With no order id, three empty strings are sent instead of the stored fields.
            if(billingOrderId.equals(""))
                NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[]{"", "", ""});
            else
                NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[]{gameId, billingOrderId, billingSign});
        }
        // Clearing the client makes the next setupContent build a new one and register its
        // callbacks again.
        webViewClient = null;
    }
    @Override
    protected void onData(Object[] params)
    {
        super.onData(params);
        setupContent();
    }
    @Override
    protected void onHide() {
    }

    @Override
    public boolean canHandleBack() {return false;}
}
