/*
 * Hosts a web page inside an account dialog frame and wires its back navigation and scaling.
 * initViews finds the WebView, registers a page-finished callback in UjWebViewClient's static slot
 * and attaches one key listener to both the root view and the web view; release removes that
 * callback again. Back steps first through the page history, then through the host's frame
 * history, and otherwise closes the frame or asks for confirmation, depending on a build flag.
 * After applyLayout, every layout pass recomputes the initial zoom from screen size and DPI, and
 * an orientation flip pops or closes the frame. onShow hands content loading to setupContent.
 */
package pribevan.marssdk.ujcast;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.webclient.UjWebViewClient;

public abstract class WebViewFrame extends FrameBase {
    /**
     * Reference layout size; only its width-to-height ratio and designHeight enter
     * computeInitialScale.
     */
    protected int designWidth = 1600;
    protected int designHeight = 900;

    public String pageTitle;
    /**
     * Set true by the constructor and again when the user confirms closing.
     */
    public boolean closeRequested = false;

    // UI components
    protected WebView webView = null;
    protected ImageButton navButton = null;
    String title;
    Object[] launchArgs;
    protected String loadUrl = "";
    protected String pendingUrl = "";
    /**
     * Kept so release can tell whether the static listener in UjWebViewClient still belongs to
     * this frame.
     */
    private UjWebViewClient.PageFinishedCallback pageFinishedCallback = null;

    // Event listeners
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        // Key-up and other non-down events return true and are consumed. Back closes a showing
        // alert dialog first and returns true. With ENABLE_ANOTHER_PROMO_REVIEW_RULE set, it goes
        // back in the page, else to the previous frame, else posts message 0 to close, and returns
        // false. Without the flag it shows a confirmation dialog and returns true. Other keys
        // return false.
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only handle key down events
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return true;

            // Handle back button
            if (i == KeyEvent.KEYCODE_BACK) {
                // Close dialog if showing
                if (UjMaterialAlertDialog.getInstance().isShowing()) {
                    UjMaterialAlertDialog.getInstance().dismiss();
                }
                // Handle custom review rule
                else if (MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else if (AccountDialogHost.getInstance().hasFrameHistory()) {
                        AccountDialogHost.getInstance().backToPreviousFrame(); // Return to previous frame
                    } else {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    }
                    return false;
                } else {
                    // Show confirmation dialog to close
                    UjMaterialAlertDialog.AlertDialogEvent dialogEvent =
                            new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                    // Only a positive answer closes; otherwise the frame stays
                                    // open.
                                    if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                        closeRequested = true;
                                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                                    }
                                }
                            };

                    String closeWindowMsg = UjTools.GetStringResource("closeWebview");
                    UjMaterialAlertDialog.getInstance().createDefaultDialog(
                            "", closeWindowMsg, dialogEvent).show();
                }
                return true;
            }

            return false;
        }
    };

    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        // Each layout sets the web view's initial scale from the current size. The flip check is
        // skipped when the old bounds were all zero, which is the case on the first layout. A flip
        // is detected when width and height have swapped, for example old right 1920 and bottom
        // 1080 becoming right 1080 and bottom 1920; this test assumes left and top are 0.
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Compute scale based on current view dimensions
            webView.setInitialScale(computeInitialScale(view.getWidth(), view.getHeight()));

            // Handle orientation/layout change when it actually changes
            if (oldLeft != 0 || oldTop != 0 || oldRight != 0 || oldBottom != 0) {
                // Orientation flipped: new bottom matches old right and new right matches old bottom
                if (bottom == oldRight && right == oldBottom) {
                    // On a flip, any progress indicator is dismissed. The frame then closes when
                    // there is no history; otherwise the previous frame is restored and, unless
                    // the host reports frame ID 0, reloaded with this frame's launch arguments.
                    WaitProgressManager.Instance().Dismiss(0);
                    if (!AccountDialogHost.getInstance().hasFrameHistory()) {
                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                    } else {
                        AccountDialogHost.getInstance().backToPreviousFrame();
                        if (AccountDialogHost.getInstance().getCurrentFrameID() != 0) {
                            AccountDialogHost.getInstance().reloadCurrentFrame(launchArgs);
                        }
                    }
                }
            }
        }
    };
    /**
     * launchArgs is kept for reloading the previous frame after an orientation flip.
     */
    public WebViewFrame(String title, Object[] args) {
        super(title);
        launchArgs=args;
        closeRequested=true;
        this.title = title;
    }

    /**
     * Sets key event listener for both container and webView
     */
    private void SetOnKeyListener(View.OnKeyListener listener) {
        // Passing null leaves both views unchanged. The web view gets the listener too, since key
        // events go to the focused view, which can be the web view.
        if (listener != null) {
            if (rootView != null) {
                rootView.setOnKeyListener(listener);
            } else {
                UjLog.LogErr("Couldn't set key listener to a null webview");
            }

            if (webView != null) {
                webView.setOnKeyListener(listener);
            }
        }
    }

    /**
     * Sets listener for orientation/layout changes
     */
    private void SetOnOrientationChangeListener(View.OnLayoutChangeListener listener) {
        if (listener != null) {
            rootView.addOnLayoutChangeListener(listener);
        }
    }

    /**
     * Finds the web view before the key listener is attached, since SetOnKeyListener skips a null
     * webView and only the root view would then get it.
     */
    private void initWebView() {
        // Get WebView reference
        webView = findView("webview");

        // Register callback for page load finished
        pageFinishedCallback = new UjWebViewClient.PageFinishedCallback() {
            @Override
            public void onFinished() {
                // After a page loads, page history shows the back button, and having neither page
                // nor frame history hides it. With only frame history, the button keeps its
                // current state.
                if (webView != null && webView.canGoBack()) {
                    // Show back button if there's history to go back to
                    setBackVisibility(View.VISIBLE);
                } else if (webView != null && !webView.canGoBack() && !AccountDialogHost.getInstance().hasFrameHistory()) {
                    // Hide back button if at start of navigation history and no frame history
                    setBackVisibility(View.INVISIBLE);
                }
            }
        };
        // The static slot holds one callback at a time, so a later frame's initWebView replaces
        // this one.
        UjWebViewClient.pageFinishedListener = pageFinishedCallback;

        // Setup key listener for back button
        SetOnKeyListener(keyListener);

        // Setup navigation back button
        setNavigationBackButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onRelease() {
                super.onRelease();
                // Unlike the key listener, this button never closes the frame: with no page or
                // frame history, a release does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (AccountDialogHost.getInstance().hasFrameHistory()) {
                    AccountDialogHost.getInstance().backToPreviousFrame(); // Navigate to previous frame
                }
            }
        });
    }

    //region Lifecycle Methods
    protected void initViews() {
        initWebView();
    }
    @Override
    protected void onData(Object [] args) {
    }
    @Override
    protected void onShow() {
        setupContent();
    }

    @Override
    protected void onHide() {
    }

    @Override
    protected void onRelease() {
    }
    // Cleared here rather than in onRelease, which the subclasses override.
    @Override
    public void release() {
        // Clears the slot only if it still holds this frame's callback, so a frame created later
        // keeps its own.
        if (UjWebViewClient.pageFinishedListener == pageFinishedCallback) {
            UjWebViewClient.pageFinishedListener = null;
        }
        super.release();
    }
    @Override
    public boolean isPersistent() {
        return false;
    }
    /**
     * Back is always taken by this frame's key listener: web history first, then frame history.
     */
    @Override
    public boolean canHandleBack() {
        return true;
    }
    protected abstract void setupContent();

    /**
     * Attaches the layout listener, which sets the web view's initial scale on every layout and
     * handles an orientation flip.
     */
    protected void applyLayout() {
        SetOnOrientationChangeListener(layoutListener);
    }

    protected String getTitle() {
        return this.title;
    }

    protected WebView getWebView() {
        // Looks the view up again on each call and stores it, replacing the field set by
        // initWebView.
        webView = findView("webview");
        return webView;
    }
    /**
     * Gives WebView.setInitialScale a percentage. screenRatio is the shorter side divided by
     * designHeight, and the result is 100 * screenRatio * 16/9 * dpiRatio minus 10 * screenRatio,
     * truncated. For 1920x1080 with matching DPI, screenRatio is 1.2, which gives 213.33 - 12 =
     * 201.33, so 201.
     */
    private int computeInitialScale(int width, int height) {
        float designRatio = (float) designWidth / designHeight;
        float currentDPI = UjTools.GetEnvironmentDPI();
        float expectedDPI = MarsDefine.DEFAULT_ENVIRONMENT_DPI;
        float dpiRatio = currentDPI / expectedDPI;

        float screenRatio;
        if (width > height) screenRatio = (float) height / (float) designHeight;
        else screenRatio = (float) width / (float) designHeight;

        return (int) (100 * screenRatio * designRatio * dpiRatio - screenRatio * 10);
    }
}
