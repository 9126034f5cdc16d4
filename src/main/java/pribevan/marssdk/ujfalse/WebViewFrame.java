/*
 * Hosts a general web page frame and closes it through AccountDialogHost. The constructor takes
 * the layout name from data[2], the first URL from data[0] and the title text from data[1].
 * setupContent installs a UjWebViewClient whose registered callback loads the "url" parameter into
 * the same view. It enables JavaScript and DOM storage and loads pendingUrl only when the view has
 * no page yet. For the embedded and fullscreen layouts it uses data[1] as the title with a
 * navigation exit; other layouts get an image close button.
 */
package pribevan.marssdk.ujfalse;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;

import java.util.Map;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.webclient.UjWebViewClient;

public class WebViewFrame extends pribevan.marssdk.ujcast.WebViewFrame {

    public WebViewFrame(Object[] data) {
        // data must have at least three elements. A shorter array throws
        // ArrayIndexOutOfBoundsException, and data[2] must be the layout name string.
        super((String) data[2], data);
        closeRequested = false;
        pendingUrl = (String) data[0];
        loadUrl = (String) data[1];
        onShow();
    }

    // MARK: - Nav Close Button

    View.OnClickListener closeClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Frame message 0 is the same message every close path here posts.
            AccountDialogHost.getInstance().postFrameMessage(0, null);
        }
    });

    @Override
    protected void setupContent() {
        super.initViews();
        // Without a web view nothing else is set up, including the title and the close buttons.
        if (webView == null) { UjLog.LogErr("!!!!! webView not found"); return; }

        UjWebViewClient webViewClient = new UjWebViewClient();
        // When the client matches this registration, it calls urlListener with the parsed
        // parameters.
        webViewClient.registerUrlCallback("2","http",urlListener);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVerticalFadingEdgeEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(true);

        // The first URL is loaded only into an empty view. A refresh keeps whatever page is
        // already showing.
        if(webView.getUrl() == null || webView.getUrl().isEmpty())
        {
            UjLog.LogErr("!!!!! webView getUrl isEmpty");
            webView.loadUrl(pendingUrl);
        } else {
            UjLog.LogErr("!!!!! webView reload Url :" + webView.getUrl());
        }

        markHidden();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Only these two names get the navigation exit and the URL title; every other layout uses
        // the image close button.
        if(getTitle().equals("view_webview_embedded")
            || getTitle().equals("view_webview_fullscreen"))
        {
            setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
                @Override
                public void onRelease() {
                    super.onRelease();
                    AccountDialogHost.getInstance().postFrameMessage(0, null);
                }
            });

            setTitle(loadUrl);

            // The icon is shown only when the title text is non-empty. For example, "" hides it.
            if(loadUrl.length() > 0) {
                setIconVisibility(View.VISIBLE);
            }
            else {
                setIconVisibility(View.INVISIBLE);
            }

        } else {
            navButton = findView("imageButton");
            // A layout without an imageButton simply has no close button bound.
            if (navButton != null) {
                navButton.setOnClickListener(closeClickListener);
            }
        }
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }

    @Override
    protected void onRefresh() {
        setupContent();
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onData(Object[] data) {
        super.onData(data);
        // A page opened while this frame shows replaces the page and title, as at construction.
        if (data != null && data.length > 1) {
            pendingUrl = (String) data[0];
            loadUrl = (String) data[1];
        }
        setupContent();
    }

    private UjWebViewClient.UrlParamsCallback urlListener = new UjWebViewClient.UrlParamsCallback() {
        @Override
        public void onUrlAction(Map<String,String> params) {
            UjLog.LogInfo("!!!!! UJWebViewClient webActBrowser => " + params.get("url"));
            // If the parameters have no "url" entry, get returns null and that null is passed to
            // loadUrl.
            webView.loadUrl(params.get("url"));
        }
    };

    @Override
    public boolean isPersistent() {
        // Returns false, so the frame is reported to the host as non-persistent.
        return false;
    }

    @Override
    protected void onHide() {
    }

}
