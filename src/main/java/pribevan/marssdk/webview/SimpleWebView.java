/*
 * Shows an embedded web view for the URL in params[0], using an OAuthWebViewClient and
 * UjWebChromeClient, and closes through AccountDialogHost when the nav button is pressed.
 * setupContent runs from onData and onRefresh, and each time it rebinds the clients and reloads
 * pendingUrl. The optional params[1] becomes the header title, and the icon is hidden when that
 * title is empty.
 */
package pribevan.marssdk.webview;

import android.view.View;

import com.pribevan.mars.core.common.utils.UjLog;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.WebViewFrame;
import pribevan.marssdk.webchrome.UjWebChromeClient;
import pribevan.marssdk.webclient.OAuthWebViewClient;

public class SimpleWebView extends WebViewFrame {

    public SimpleWebView(Object[] params)
    {
        super("view_webview_embedded", params);
        closeRequested = false;
        pendingUrl = (String)params[0];
        // Despite its name, this value only serves as the header title in setupContent and is
        // never loaded.
        if(params.length > 1)
            loadUrl = (String)params[1];
        onShow();
    }

    View.OnClickListener closeListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Frame message 0 is the same close message the other web views post.
            AccountDialogHost.getInstance().postFrameMessage(0, null);
        }
    });

    @Override
    protected void setupContent() {
        super.initViews();
        webView = findView("webview");
        // Without a "webview" view in the layout, nothing is set up, and neither the title nor the
        // close button is wired.
        if(webView == null)
        {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }
        OAuthWebViewClient webViewClient = new OAuthWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new UjWebChromeClient());
        webView.loadUrl(pendingUrl);
        applyLayout();
        webView.getSettings().setJavaScriptEnabled(true);

        setTitle(loadUrl);
        setIconVisibility(loadUrl.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        navButton = findView("imageButton");
        if(navButton != null)
        {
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
