/*
 * Gives login frames their shared behaviour. The constructor finds the layout named by the title,
 * attaches a back-key listener and a keyboard-hiding touch listener to the root view, and fills
 * the version label. On each show, the static root layout is looked up again and styled through
 * LayoutStyler for the SDK company and this title. The subclass then builds its content in
 * setupContent. Back presses close an open alert dialog first; otherwise they step back through
 * the host's frame history, close the frame or ask for confirmation, depending on a build flag.
 */
package pribevan.marssdk.ujcast;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ui.LayoutStyler;

/**
 * Base for login frames. It wires back-key, touch and version text on the root view and applies
 * LayoutStyler before each show.
 */
public abstract class BaseLoginFrame extends FrameBase {
    // View references
    String title;
    Object[] args;
    /**
     * This field is static, so each new frame overwrites it; onShow sets it again from this frame
     * before styling.
     */
    static FrameLayout rootLayout;
    /**
     * Label with id marsVersionTextView; it stays null when the layout has no such view, and
     * bindVersionText then leaves it alone.
     */
    private MaterialTextView versionText;
    /**
     * Put in front of the part of MarsDefine.VERSION after its first dot.
     */
    private String versionPrefix = "ver.";

    /**
     * Checked by the back-key listener and reported by canHandleBack; when false, the listener
     * returns before any back handling.
     */
    private boolean backKeyEnabled = true;

    // Event listeners

    protected static View.OnKeyListener rootKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            UjLog.LogErr("Key down:"+i);
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return true;

            if (i == KeyEvent.KEYCODE_BACK) {
                view.getRootView().requestFocus();
            }

            return false;
        }
    };
    /**
     * Returns true for every non-down event, so key-up events stop here, and false after a back
     * press, so that event still reaches other handlers. Back closes a showing alert dialog first.
     * Otherwise, with ENABLE_ANOTHER_PROMO_REVIEW_RULE set, it returns to the previous frame in
     * the host's history, or posts message 0 to close when there is no history. Without the flag
     * it asks for confirmation before closing.
     */
    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only handle key down events
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return true;

            if (!backKeyEnabled) {
                UjLog.LogDebug("enabledBackKeyEvent:"+backKeyEnabled);
                return false;
            }

            if (i == KeyEvent.KEYCODE_BACK) {
                // Handle back button press
                if (UjMaterialAlertDialog.getInstance().isShowing()) {
                    // Close dialog if showing
                    UjMaterialAlertDialog.getInstance().dismiss();
                } else if (MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {
                    // Handle back navigation for custom promo rule
                    if (AccountDialogHost.getInstance().hasFrameHistory()) {
                        UjLog.LogDebug("switch prev frame:");
                        AccountDialogHost.getInstance().printFrameStack();
                        AccountDialogHost.getInstance().backToPreviousFrame(); // Return to previous frame
                    } else {
                        UjLog.LogDebug("close frame:");
                        AccountDialogHost.getInstance().postFrameMessage(0, null); // Close login frame
                    }
                } else {
                    // Show confirmation dialog to close login frame
                    UjMaterialAlertDialog.AlertDialogEvent dialogEvent =
                            new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                    // Only the positive button closes the frame; any other button
                                    // does nothing here.
                                    if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                        // Close login frame
                                        AccountDialogHost.getInstance().postFrameMessage(0, null);
                                    }
                                }
                            };

                    String closeWindowMsg = UjTools.GetStringResource("closeLoginFrame");
                    UjMaterialAlertDialog.getInstance().createDefaultDialog(
                            "", closeWindowMsg, dialogEvent).show();
                }
                return false;
            }

            return false;
        }
    };

    /**
     * Returns false so the root view's own touch handling still runs after the keyboard is hidden.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideSoftKeyboard(view); // Hide keyboard on touch
            return false;
        }
    };

    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        }
    };

    /**
     * The title doubles as the layout name for findView and later for LayoutStyler. rootView must
     * already be non-null here, because the listener setters dereference it without a null check.
     */
    public BaseLoginFrame(String title, Object[] args)
    {
        super(title);
        this.args = args;
        rootLayout = findView(title);
        this.title = title;
        SetOnKeyListener(backKeyListener);
        SetOnTouchListener(touchListener);
        bindVersionText();
    }

    //region Lifecycle Methods
    private void SetOnOrientationChangeListener(View.OnLayoutChangeListener listener) {
        if (listener != null) {
            rootView.addOnLayoutChangeListener(listener);
        }
    }
    private void SetOnTouchListener(View.OnTouchListener listener){
        if(listener != null){
            rootView.setOnTouchListener(listener);
        }
    }
    public void SetOnKeyListener(View.OnKeyListener listener) {
        if (listener != null) {
            rootView.setOnKeyListener(listener);
        }
    }
    /**
     * Repeats the constructor's binding; subclasses that override this should call super to keep
     * the version label filled, as LoginInfoFrame does.
     */
    protected void initViews() {
        bindVersionText();
    }
    @Override
    protected void onRelease() {}
    /**
     * Styling runs before setupContent, so subclass content is built on the already styled layout.
     */
    @Override
    protected void onShow() {
        rootLayout = findView(this.title);
        LayoutStyler.getInstance().applyLayoutByName(rootLayout, UjTools.GetSDKCompany(), this.title);
        setupContent();
    }
    @Override
    protected void onData(Object [] args) {}
    @Override
    protected void onHide() {}
    @Override
    public boolean isPersistent() { return false; }
    @Override
    public boolean canHandleBack() { return backKeyEnabled; }
    /**
     * Splits VERSION at the first dot only and shows the remainder: for "1.2.3" the parts are "1"
     * and "2.3", giving "ver.2.3". A version with no dot yields one part and leaves the label's
     * existing text. An empty version or a missing label is skipped.
     */
    public void bindVersionText() {
        versionText = findView("marsVersionTextView");
        if (!MarsDefine.VERSION.isEmpty() && versionText != null) {
            String[] versionParts = MarsDefine.VERSION.split("\\.", 2);
            if (versionParts.length > 1) {
                versionText.setText(String.format("%s%s", versionPrefix, versionParts[1]));
            }
        }
    }
    //endregion
    @Override
    public void onResume() {
        // SetOnKeyListener is public, so another listener may have been set in the meantime; this
        // restores backKeyListener after super.onResume has run.
        super.onResume();
        // Setup key listener
        rootView.setOnKeyListener(backKeyListener);
    }
    //region Helper Methods
    private void hideSoftKeyboard(View view) {
        // Uses the SDK's current activity for the system service and the touched view's window
        // token. It then asks that view to take focus so focus can move off a text field.
        InputMethodManager keyboard = (InputMethodManager) MarsMain.Instance().GetActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.requestFocus();
    }
    /**
     * Called at the end of every onShow, after styling.
     */
    protected abstract void setupContent();
    //endregion
}
