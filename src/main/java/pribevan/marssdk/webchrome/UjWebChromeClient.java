/*
 * Connects WebView file choosers, JavaScript dialogs and web permission requests to the app's own
 * UI. onShowFileChooser answers any earlier pending callback with null, keeps the new callback and
 * chooser intent in static fields, then opens the photo-selection activity on the UI thread. The
 * static getters and clear methods let code outside the instance read that callback, answer it and
 * reset it. JavaScript alerts, confirms, prompts and before-unload events are logged and left to
 * default handling; an alert also revokes the read grant on a URI stored by setPendingUri.
 * Permission requests are granted or denied from a dialog.
 */
package pribevan.marssdk.webchrome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;

import java.util.Arrays;

public class UjWebChromeClient extends WebChromeClient {
    private static ValueCallback<Uri> filePathCallback;
    private static ValueCallback<String[]> legacyFileCallback;
    /**
     * Set only below API 33 by setPendingUri, then revoked and cleared on the next JavaScript
     * alert.
     */
    private static Uri pendingUri; // 用來存儲 pendingUri 的變數
    private static Intent fileChooserIntent;
    /**
     * Callback of the current file chooser request; it is static so it outlives this instance and
     * can be fetched, answered and cleared through the static methods.
     */
    private static ValueCallback<Uri[]> filePathCallbacks;

    public static ValueCallback<Uri[]> getFilePathCallbacks() {
        return filePathCallbacks;
    }

    public static void clearFilePathCallbacks() {
        filePathCallbacks = null;
    }
    public static void clearFilePathCallback() {
        filePathCallback = null;
    }
    public static void clearFileChooserIntent() {
        fileChooserIntent = null;
    }

    /**
     * Posts to the UI thread because it starts an activity; the picker is asked for the photo
     * library at quality 80.
     */
    public static void launchPhotoPicker() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetActivity(), SelectPhotoFromGalleryOrCameraActivity.class);
                intent.putExtra("type", SelectPhoto.SelectPhotoType.PHOTO_LIBRARY);
                intent.putExtra("quality", 80);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }

    public static ValueCallback<String[]> getLegacyFileCallback() {
        return legacyFileCallback;
    }

    public static ValueCallback<Uri> getFilePathCallback() {
        return filePathCallback;
    }

    public static void clearLegacyFileCallback() {
        legacyFileCallback = null;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        String TAG = "UJWebChromeClient";
        UjLog.LogInfo(TAG + " onJsAlert : " + url + " , message : " + message);
        if (pendingUri != null) {
            // Revokes the read grant this app's package holds on the stored URI, then forgets the
            // URI so the revoke happens once.
            MarsMain.Instance().GetContext().revokeUriPermission(MarsMain.Instance().GetContext().getPackageName(), pendingUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pendingUri = null; // 清除變數
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result)
    {
        String TAG = "UJWebChromeClient";
        UjLog.LogInfo(TAG + " onJsBeforeUnload : " + url + " , message : " + message);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        String TAG = "UJWebChromeClient";
        UjLog.LogInfo(TAG + " onJsConfirm : " + url + " , message : " + message);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
    {
        String TAG = "UJWebChromeClient";
        UjLog.LogInfo(TAG + " onJsPrompt : " + url + " , message : " + message);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        UjLog.LogInfo("UJWebChromeClient onPermissionRequest" + permissionRequest.toString());
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page gets the resources only when the user allows them.
                UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        // Positive grants every resource the page asked for; any other button
                        // denies the whole request.
                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                            permissionRequest.grant(permissionRequest.getResources());
                        } else {
                            permissionRequest.deny();
                        }
                    }
                };
                // The dialog has an empty title and shows the requesting origin followed by the
                // list of requested resources.
                UjMaterialAlertDialog.getInstance().createDefaultDialog("", permissionRequest.getOrigin() + " " + Arrays.toString(permissionRequest.getResources()), event).show();
            }
        });
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        UjLog.LogInfo("UJWebChromeClient onPermissionRequestCanceled" + request.toString());
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
    }


    public static void setPendingUri(Uri uri) {
        // 判斷 API level 小於 33 才將 uri 賦值給 pendingUri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { // API 33
            pendingUri = uri;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
        // Clear the existing callback
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (UjWebChromeClient.filePathCallbacks != null) {
            UjWebChromeClient.filePathCallbacks.onReceiveValue(null);
            UjWebChromeClient.filePathCallbacks = null;
        }
        // Store the file chooser callback and intent
        this.filePathCallbacks = filePathCallbacks;
        fileChooserIntent = fileChooserParams.createIntent();
        // Launch the photo picker
        launchPhotoPicker();
        // Returning true tells WebView the result will arrive later through the stored callback.
        return true;
    }
}
