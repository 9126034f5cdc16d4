/*
 * Routes WebView navigation to callbacks registered per page ID and URL fragment.
 * registerUrlCallback fills a two-level map; onPageFinished dispatches the loaded URL under page
 * "1" and shouldOverrideUrlLoading dispatches under page "2". A match hands the URL's query
 * parameters to the callback. Other non-http(s) navigations are launched as browsable intents.
 * Certificate errors are cancelled except for one fixed development host, which gets a confirm
 * dialog. Each finished page also hides the soft keyboard and fires the static page-finished
 * listener.
 */
package pribevan.marssdk.webclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UjWebViewClient extends WebViewClient {

    /**
     * Static, so one listener is shared by every client and is called after each finished page
     * while it is set.
     */
    public static PageFinishedCallback pageFinishedListener;
    /**
     * Maps page ID to a map from URL substring key to callback.
     */
    private Map<String, Map<String, UrlParamsCallback>> urlCallbacks = null;

    public UjWebViewClient() {
        urlCallbacks = new HashMap<String, Map<String, UrlParamsCallback>>();
    }

    /**
     * A second registration of the same page and key replaces the earlier callback.
     */
    public void registerUrlCallback(String page, String urlKey, UrlParamsCallback callback) {
        try {
            if (!urlCallbacks.containsKey(page)) {
                urlCallbacks.put(page, new HashMap<String, UrlParamsCallback>());
            }
            Map<String, UrlParamsCallback> urlCallback = urlCallbacks.get(page);
            urlCallback.put(urlKey, callback);
        } catch (NullPointerException e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Hands the parameters of openPageUrl to the first callback registered
     * under fromPageUrl whose key is contained in openPageUrl.
     * @param fromPageUrl
     * @param openPageUrl
     * @return true if a callback was called
     */
    private boolean dispatchUrl(String fromPageUrl, String openPageUrl) {

        Map<String, UrlParamsCallback> urlCallback = urlCallbacks.get(fromPageUrl);
        if (urlCallback == null) {
            return false;
        }
        // HashMap order is unspecified, so when several keys occur in the URL, which one fires is
        // not fixed.
        Iterator<Map.Entry<String, UrlParamsCallback>> iterator = urlCallback.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, UrlParamsCallback> entry = iterator.next();
            if (entry == null){
                continue;
            }

            String key = entry.getKey();
            // Empty keys are skipped
            if (key.equals("")) {
                continue;
            }

            // A key matches when it appears anywhere in the URL; for example, key "result" matches
            // a URL containing "result?code=1".
            if (openPageUrl.contains(key)) {
                    UrlParamsCallback callback = urlCallback.get(key);
                    if (callback != null) {
                    Map<String, String> params = parseUrlParams(openPageUrl);
                    callback.onUrlAction(params);
                    return true;
                }
            }
        }
        return false;
    }

    private Map<String, String> parseUrlParams(String openPageUrl) {
        Map<String, String> params = new HashMap<String, String>();
        // With no "?" indexOf gives -1, so the whole URL is parsed as the parameter string.
        Integer start = openPageUrl.indexOf("?");
        String param = openPageUrl.substring(start + 1);

        // The full URL is stored under "url"; a query parameter named url overwrites it later.
        params.put("url", openPageUrl);

        int count = 0;
        String key, value;
        Integer end;
        // The counter caps the number of parsed parameters.
        while (!param.equals("") && param.contains("=")) {
            end = param.indexOf("=");
            key = param.substring(0, end);
            param = param.substring(end + 1);
            end = param.indexOf("&");
            if (end >= 0) {
                value = param.substring(0, end);
                param = param.substring(end + 1);
            } else {
                value = param.substring(0);
                param = "";
            }
            UjLog.LogInfo("!!!!! key = " + key + ", value = " + value);
            if (!key.equals("") && !value.equals("")) {
                params.put(key, value);
            }
            count++;
            if (count > 20){
                break;
            }
        }
        return params;
    }

    //WebView page started to load call this function
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        UjLog.LogInfo("Webview is onPageStarted for url:" + url);
        super.onPageStarted(view, url, favicon);
    }

    //WebView page finish load call this function
    @Override
    public void onPageFinished(WebView view, String url) {
        UjLog.LogInfo("Webview is onPageFinished for url:" + url);
        // Dispatch to the callbacks registered under page "1".
        dispatchUrl("1", url);

        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method reports active, the keyboard is hidden using the window token of the
        // activity's decor view.
        boolean isOpen = imm.isActive();
        UjLog.LogInfo("[Billing] WebView DoVisible. isOpen = " + isOpen);
        if (isOpen)
        {
            imm.hideSoftInputFromWindow(MarsMain.Instance().GetActivity().getWindow().peekDecorView().getWindowToken(), 0);
        }

        if(UjWebViewClient.pageFinishedListener != null) {
            pageFinishedListener.onFinished();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Only an error for that one host opens a dialog; a positive answer proceeds past the
        // certificate error for this load, and anything else cancels.
        if (error != null && "192.168.199.91".equals(Uri.parse(error.getUrl()).getHost())) {
            UjLog.LogErr("Webview connect to 192.168.199.91 allow self-certs");
            UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent(){

                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                    if(buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                    {
                        UjLog.LogErr("Webview connect to MSDK-Dev Server 192.168.199.91 needs allow self-certs");
                        handler.proceed(); // Ignore SSL certificate errors
                    }
                    else
                    {
                        handler.cancel();
                    }
                }
            };

            UjMaterialAlertDialog.getInstance().createPermissionDialog("Webview connect to 192.168.199.91 allow self-certs", event).show();

        } else {
            // Every other certificate error cancels the load.
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        UjLog.LogDebug("Webview shouldOverrideUrlLoading - 21");

        // A page "2" callback handles the URL, then false lets WebView go on loading it.
        if (dispatchUrl("2", request.getUrl().toString())){
            return false;
        }

        // Any failure, such as an unparsable URI or no activity to handle it, returns true so
        // WebView does not load the URL.
        try {
            if (request.getUrl().toString().startsWith("http://") || request.getUrl().toString().startsWith("https://")) {
            } else {
                // Other schemes are parsed as intent URIs. Adding BROWSABLE and clearing the
                // component and selector leave only normal browsable matching, so the URI cannot
                // name an explicit target.
                Intent intent = Intent.parseUri(request.getUrl().toString(), 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        } catch (Exception e) {
            /**** Activity Not Found timing ****/
            return true;
        }
        // http(s) goes to the default handling; any other scheme returns true because it was
        // handed off as an intent.
        if (request.getUrl().toString().startsWith("http://") || request.getUrl().toString().startsWith("https://")) {
            return super.shouldOverrideUrlLoading(view, request);
        } else {
            return true;
        }
    }

    public interface UrlParamsCallback {
        public void onUrlAction(Map<String, String> params);
    }

    public interface PageFinishedCallback {
        public void onFinished();
    }

    /**
     * Holds no routing of its own; dispatch and intent handling live in the request-based
     * overload.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
