/*
 * Completes a Twitter login when a page under the callback URL finishes loading. It reads
 * oauth_verifier, completes the login with it and posts frame message 0 to the account dialog
 * host.
 */
package pribevan.marssdk.webclient;

import android.net.Uri;
import android.webkit.WebView;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.twitter.TwitterManager;

public class OAuthWebViewClient extends UjWebViewClient {
    public static OAuthWebViewClient instance;

    public OAuthWebViewClient() {
        // Each new client replaces the static instance, so it refers to the latest one created.
        instance = this;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (url.startsWith(TwitterManager.getInstance().getCallbackUrl()))  {
            var uri = Uri.parse(url);
            // getQueryParameter gives null when the parameter is absent, and that null is passed
            // on as is.
            var token = uri.getQueryParameter("oauth_verifier");
            TwitterManager.getInstance().completeLogin(token);
            AccountDialogHost.getInstance().postFrameMessage(0, null);
        }
    }
}
