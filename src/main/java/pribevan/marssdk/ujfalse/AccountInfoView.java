/*
 * Shows the one-click login account screen, with the player ID and a password that can be masked
 * or shown. The constructor looks up the layout's views, fills in the player ID, hides the title
 * bar's back and exit buttons and registers the listeners before calling onShow. setupContent then
 * matches the text sizes and draws the password. The start-game button reports the stored login
 * values and then either runs a pending after-login action or posts a message to the dialog host.
 * A separate handler asks for storage permissions and takes a screenshot when they are granted.
 */
package pribevan.marssdk.ujfalse;

import android.Manifest;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import pribevan.marssdk.ujcast.BaseLoginFrame;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.account.HashedLogin;

/*!
 * 一鍵登入\n
 * View AccountInfo
 */
public class AccountInfoView extends BaseLoginFrame {

    /**
     * 是否顯示密碼
     */
    private boolean passwordVisible = false;
    /**
     * 由外部傳入的第一個引數，在 onRelease 時將參數清空
     */
    String loginArgument = null;

    /**
     * 帳號內容欄位
     */
    private final MaterialTextView accountValueView;
    /**
     * 密碼內容欄位
     */
    private final MaterialTextView passwordValueView;
    /**
     * 顯示警告訊息的文字框元件
     */
    private final MaterialTextView warningView;
    /**
     * 開始遊戲的按鈕元件
     */
    private final MaterialButton startGameButton;
    /**
     * 切換密碼顯示模式的元件
     */
    private final MaterialButton passwordToggleButton;

    /**
     * Builds the frame from the view_account_info layout. args may be null or empty, in which case
     * loginArgument stays null. Field initializers such as loginClickListener have already run
     * when this body starts, after super returns, so registering that listener below sees a
     * non-null value.
     */
    public AccountInfoView(Object[] args) {
        super("view_account_info", args);

        // 若有傳入引數，記錄第一個值
        if (args != null && args.length > 0) {
            // Only the first element is kept, as its toString text; the rest of args is not used
            // here.
            loginArgument = args[0].toString();
        }

        // 取得此 Frame 的零件
        this.accountValueView = findView("accountValue");
        this.passwordValueView = findView("passwordValue");
        this.warningView = findView("textWarnMsg");
        this.startGameButton = findView("btnStartGame");
        this.passwordToggleButton = findView("passwordVisibilityButton");

        // 如果玩家已綁定任一平台，就把警告訊息隱藏
        if (LoginMgr.Instance().IsBindAnyPlatform()) {
            // INVISIBLE rather than GONE keeps the warning's space in the layout, so the other
            // fields keep their positions for a player bound to a platform.
            warningView.setVisibility(View.INVISIBLE);
        }

        // 開始遊戲的按鈕，註冊他的監聽器
        startGameButton.setOnClickListener(loginClickListener);

        // 切換密碼顯示狀態的按鈕，註冊他的監聽器
        passwordToggleButton.setOnClickListener(new View.OnClickListener() {
            // Flips the flag, redraws the password from LoginMgr, then swaps the icon: while the
            // password is shown the icon is the visibility-off image, and while masked it is the
            // plain visibility image.
            @Override
            public void onClick(View v) {
                // 切換密碼顯示狀態
                passwordVisible = !passwordVisible;
                // 更新密碼欄位文字
                updatePasswordText();
                // 變換切換密碼按鈕的圖案
                String icon = passwordVisible ? "ic_baseline_visibility_off_24" : "ic_baseline_visibility_24";
                passwordToggleButton.setIcon(UjTools.GetImageResource(icon));
            }
        });

        // 設定顯示帳號內容
        accountValueView.setText(LoginMgr.Instance().GetPlayerID());

        // 設定標題列
        setBackVisibility(View.INVISIBLE);
        // Both title-bar buttons are hidden, so neither back nor exit is offered from the title
        // bar of this frame.
        setExitVisibility(View.INVISIBLE);
        setTitle(UjTools.GetStringResource("main_quick_login"));

        // 顯示此 Frame
        onShow();
    }

    /**
     * 更新密碼顯示狀態
     */
    private void updatePasswordText() {
        // Reads the password from LoginMgr on every call rather than keeping a copy, so each
        // toggle or setupContent shows the current value.
        if (passwordVisible) {
            passwordValueView.setText(LoginMgr.Instance().GetOneClickPassword());
        } else {
            // Masks with one ● per character, so the length stays visible: a six-character
            // password such as abc123 becomes six dots, and an empty password gives an empty
            // field.
            String rawPassword = LoginMgr.Instance().GetOneClickPassword();
            String replaceChar = "●";
            String encodePassword = "";
            for (int i = 0; i < rawPassword.length(); i++) {
                encodePassword += replaceChar;
            }
            passwordValueView.setText(encodePassword);
        }
    }

    /**
     * Copies the account value's text size to the password value and both title labels.
     * getTextSize returns pixels, which is why COMPLEX_UNIT_PX is used; without it the number
     * would be read as sp and scaled again. It then clears LoginMgr.ShowSuccessFrame and draws the
     * password in its current state.
     */
    @Override
    public void setupContent() {
        // 取得帳號欄位的文字大小，供密碼欄位與其他欄位共用
        float textSize = accountValueView.getTextSize();
        passwordValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        MaterialTextView accountTitleView = findView("accountTitle");
        accountTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        MaterialTextView passwordTitleView = findView("passwordTitle");
        passwordTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LoginMgr.ShowSuccessFrame = false;
        // 更新密碼文字
        updatePasswordText();
    }

    @Override
    protected void onData(Object[] args) {
    }

    @Override
    public void onHide() {
    }

    /**
     * Drops the stored first argument when the frame is released; the view fields are final and
     * stay set.
     */
    @Override
    public void onRelease() {
        this.loginArgument = null;
    }

    @Override
    public boolean canHandleBack() {
        return false;
    }

    /**
     * Wrapped by the base class throttle. Sends message 1 with the success code and the access
     * token, login session and pass key, in that order, then shows the success toast. If an
     * after-login action is pending, the dialog host's frames are closed when it is showing, and
     * HashedLogin then runs the action. Otherwise frame message 0 is posted to the dialog host.
     */
    View.OnClickListener loginClickListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MarsMain.Instance().SendMessage(
                    "1",
                    MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                    new String[]{
                            LoginMgr.Instance().GetAccessToken(),
                            LoginMgr.Instance().GetLoginSession(),
                            LoginMgr.Instance().GetPassKey()});

            String msgLoginSuccess = UjTools.GetStringResource("LoginSuccess");
            UjTools.SafeToast(msgLoginSuccess);

            if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                if (AccountDialogHost.getInstance().isShowing()) {
                    AccountDialogHost.getInstance().closeAllFrames();
                }
                HashedLogin.runActionAfterLogin();
            } else {
                AccountDialogHost.getInstance().postFrameMessage(0, null);
            }
        }
    });

    /**
     * The list holds the external-storage read and write permissions only when
     * MarsDefine.ENABLE_EXTERNAL_STORAGES is set; otherwise an empty array is passed on.
     */
    View.OnClickListener storagePermissionListener = throttle(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] permissions = new String[0];

            if (MarsDefine.ENABLE_EXTERNAL_STORAGES) {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }

            requestStoragePermissions(permissions);
        }
    });

    /**
     * Does all its work on the activity's UI thread, because it shows dialogs and toasts.
     * Permissions that are already granted go straight to a screenshot and the warning toast.
     * Otherwise an explanation dialog appears first, and only its positive button starts the
     * permission request.
     */
    public void requestStoragePermissions(String[] permissions) {
        // Copied into a final local so the anonymous Runnable and the dialog listeners can capture
        // it.
        final String[] permissionsForLambd = permissions;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 已有權限時直接截圖
                if (PermissionManager.Instance().CheckPermissions(permissionsForLambd)) {
                    UjTools.Screenshot("", false);
                    String msg = UjTools.GetStringResource("warning_msg");
                    UjTools.SafeToast(msg);
                    return;
                }

                // Handles the result of the request. Cancel only logs. Confirm takes the
                // screenshot and shows the warning toast. Denial shows a dialog whose positive
                // button opens the permission settings.
                PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                    @Override
                    public void OnCancel(String[] permissions) {
                        UjLog.LogInfo("permission request OnCancel");
                    }

                    @Override
                    public void OnConfirm(String[] permissions) {
                        // 有取得儲存權限，開始截圖
                        UjLog.LogInfo("permission request OnConfirm");

                        UjTools.Screenshot("", false);
                        String msg = UjTools.GetStringResource("warning_msg");
                        UjTools.SafeToast(msg);
                    }

                    @Override
                    public void OnDenied(String[] permissions) {
                        UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                    // 打開權限設定畫面
                                    PermissionManager.Instance().OpenPermissionSetting();
                                }
                            }
                        };

                        String title = UjTools.GetStringResource("gotopermissionsetting");
                        UjMaterialAlertDialog.getInstance().createPermissionDialog(title, event).show();
                    }
                };

                // The callbacks are used only from this dialog's positive button, so any other
                // button leaves the permissions unrequested.
                if (PermissionManager.Instance().CheckPermissions(permissionsForLambd) == false) {
                    UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            if (buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                                PermissionManager.Instance().RequestPermissions(permissionsForLambd, callbacks, true);
                        }
                    };

                    String message = UjTools.GetStringResource("needpermission");
                    UjMaterialAlertDialog.getInstance().createPermissionDialog(message, event).show();
                } else {
                    UjTools.Screenshot("", false);
                    String msg = UjTools.GetStringResource("warning_msg");
                    UjTools.SafeToast(msg);
                }
            }
        });
    }
}
