/*
 * Builds the login landing page: a main sign-in button, a scrollable list of the other enabled
 * login platforms, and the login flow each one starts. setupContent rebuilds everything and runs
 * from the constructor through onShow and again from onData. A tap on the main button or a list
 * item goes to loginWithPlatform, which checks the lock and platform registration and asks before
 * discarding saved login info. It then hands off to startPlatformLogin, whose switch calls the
 * matching LoginMgr method or, for platform 9, shows a guest-or-account-ID choice. loginState is
 * set to LOCKED when a login starts and back to UNLOCKED by the tap handlers once their call
 * returns.
 */
package pribevan.marssdk.ujfalse;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.delegate.PlatformItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.BaseLoginFrame;

public class LoginMainPage extends BaseLoginFrame {
    // main sign-in button and the platform it logs in with
    private ImageButton signInButton;
    /**
     * Platform the main button logs in with: 3 when that platform is in the configured order,
     * otherwise 9; chosen in setupContent.
     */
    private int signInPlatformId;

    // other login platforms
    private UJAccountBindingItemAdapter platformAdapter = null;

    // orientation saved when the views were last built
    int lastOrientation = 0;
    // scroll indicator arrows
    ImageView leftArrow;
    ImageView rightArrow;
    ImageView downArrow;

    /**
     * Resolves the tapped row to its platform id and starts that login; the listener is wrapped by
     * throttleItemClick.
     */
    private UJRViewAdapterBase.OnItemClickListener platformClickListener = throttleItemClick(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            SinglePlatformItem s = platformAdapter.getItem(position);
            int platformId = s.platformID;

            loginWithPlatform(platformId);
            // Clears the lock that startPlatformLogin set, so the next tap is accepted.
            loginState = LoginState.UNLOCKED;
        }
    });

    enum LoginState {LOCKED, UNLOCKED}

    /**
     * While LOCKED, loginWithPlatform ignores every request.
     */
    LoginState loginState = LoginState.UNLOCKED;

    public LoginMainPage(Object[] args) {
        super("view_login_main", args);

        onShow();
    }

    private void loginWithPlatform(final int platformId) {
        if (loginState == LoginState.LOCKED) {
            return;
        }

        // check whether platform support has added or not
        if (platformId != 9 && !PlatformMgr.Instance().isRegister(platformId)) {
            // Reached for any id other than 9 that PlatformMgr has not registered; the player gets
            // a toast and no login starts.
            UjLog.LogWarn("Platform[" + platformId + "] not initialized yet.");
            UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
            return;
        }

        // Without saved login info the login starts at once; with it, the player must first
        // confirm clearing that info.
        if (!LoginMgr.Instance().HasInfoForLogin()) {
            // no data saved... login with platform
            startPlatformLogin(platformId);
        } else {
            // there's data saved. keep going or clear the data?
            UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                    boolean isPositiveBtn = type == UjMaterialAlertDialog.ButtonType.Positive;
                    // Only the positive button continues; cancel leaves the saved info and the
                    // state untouched.
                    if (isPositiveBtn) {
                        // clear data first before doing the rest of the actions
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        // Back is hidden once the saved info is cleared, matching setupContent's
                        // rule that back needs saved login info.
                        setBackVisibility(View.INVISIBLE);
                        TelephoneVerify.Instance().clearIsWaitToVerify();
                        // Start the platform login process
                        startPlatformLogin(platformId);
                        loginState = LoginState.UNLOCKED;
                    }
                }
            };

            UjMaterialAlertDialog.getInstance().createAlert(
                    UjTools.GetStringResource("ClearLoginInfoTitle"),
                    UjTools.GetStringResource("ClearLoginInfoMessage"),
                    "MarsWidget.Light.Dialog.Danger",
                    listener
                    )
            .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
            .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
            .show();
        }
    }

    private void startPlatformLogin(final int platformId) {
        // Locked before dispatch; an id with no case below starts nothing but still leaves the
        // state LOCKED until a caller resets it.
        loginState = LoginState.LOCKED;

        switch (platformId) {
            case 1:
            LoginMgr.Instance().LoginByFacebook();
            break;
            case 3:
            LoginMgr.Instance().LoginByGooglePlay();
            break;
            case 6:
            LoginMgr.Instance().LoginByTwitter();
            break;
            case 9:
            // The guest choice is an alert, so it is shown on the UI thread; positive calls
            // LoginByOneClickV2 with 109, neutral pushes frame 114, and any other button does
            // nothing.
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                            switch (type) {
                                case Positive:
                                // Creates a guest login
                                LoginMgr.Instance().LoginByOneClickV2(109);
                                break;
                                case Neutral:
                                // Account id login
                                AccountDialogHost.getInstance().pushFrame(114);
                                break;
                            }
                        }
                    };

                    UjMaterialAlertDialog.getInstance().createAlert(
                            UjTools.GetStringResource("guest_login_alert_title"),
                            UjTools.GetStringResource("guest_login_alert_msg"),
                            listener
                    )
                    .setPositiveButton(UjTools.GetStringResource("new_account_login"))
                    .setNeutralButton(UjTools.GetStringResource("account_id_login"))
                    .show();
                }
            });
            break;
            case 22:
            LoginMgr.Instance().LoginBySNS(22, false);
            break;
            case 23:
            LoginMgr.Instance().LoginByApple();
            break;
        }
    }

    private void bindSignInButton() {
        signInButton.setOnTouchListener(createTouchListener(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Uses the platform picked in setupContent, then unlocks as the list handler does.
                loginWithPlatform(signInPlatformId);
                loginState = LoginState.UNLOCKED;

                return true;
            }
        }));
    }

    @Override
    protected void setupContent() {
        super.initViews();

        boolean hasLogin = LoginMgr.Instance().HasInfoForLogin();
        // Back is offered only when there is saved login info and an earlier frame to return to.
        boolean shouldShowBackButton = hasLogin && AccountDialogHost.getInstance().hasFrameHistory();

        setBackVisibility(shouldShowBackButton ? View.VISIBLE : View.INVISIBLE);

        signInButton = findView("mainSignInButton");
        if (MarsDefines.isPlatformInOrder(3)) {
            signInPlatformId = 3;
            signInButton.setImageDrawable(MarsImageManager.getPlatformImageDrawable(3, MarsImageManager.PlatformImageType.Rectangle));
        } else {
            signInPlatformId = 9;
            signInButton.setImageDrawable(MarsImageManager.getPlatformImageDrawable(9, MarsImageManager.PlatformImageType.Rectangle));
        }

        // No frame history gets the main title; otherwise the page is titled for changing account.
        if (!AccountDialogHost.getInstance().hasFrameHistory()) {
            setTitle(UjTools.GetStringResource("main_title"));
        } else {
            setTitle(UjTools.GetStringResource("main_changeaccount"));
        }

        List<SinglePlatformItem> platformDatas = new ArrayList<>();

        // fill in the data that contains the supporting platforms.
        if( MarsDefines.isPlatformInOrder(9) && signInPlatformId != 9) {
            // Platform 9 goes first in the list when it is enabled and not already on the main
            // button.
            platformDatas.add(new SinglePlatformItem(9));
        }

        // Scans ids 0 to 29 in order, skipping 3 and also 9, which was handled above. Example:
        // with 1, 3, 9 and 23 enabled, the main button uses 3 and the list is 9, 1, 23.
        for (int j=0; j < 30; j++) {
            // Ignore Google button on the main page when Google button is on the center of the page!
            if (j == 3) {
                continue;
            }

            if( MarsDefines.isPlatformInOrder(j) && j != 9) {
                platformDatas.add(new SinglePlatformItem(j));
            }
        }

        RecyclerView recyclerView = findView("list_menu");

        platformAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), platformDatas);
        platformAdapter.addItemViewDelegate(new PlatformItemDelegate());
        platformAdapter.setOnItemClickListener(platformClickListener);
        platformAdapter.setRecyclerView(recyclerView);

        // Landscape sizes items by width and uses left and right arrows; portrait sizes them by
        // height and uses a down arrow. Only the arrows for the current orientation are looked up,
        // and the scroll listener reads only those.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // Fit the screen width.
            platformAdapter.setItemWidthPercent(0.22f);
            leftArrow = findView("imgLeft");
            rightArrow = findView("imgRight");
        } else {
            // Fit the screen height.
            platformAdapter.setItemHeightPercent(0.6f);
            downArrow = findView("imgDown");
        }

        recyclerView.setAdapter(platformAdapter);
        // setupContent runs on every show and data update, so old listeners are removed to keep
        // them from stacking.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // lastOrientation is saved at the end of setupContent, so scroll events after a
                // rotation leave the arrows alone until the page is rebuilt.
                if (lastOrientation != UjTools.getOrientation()) {
                    // ignore the first action when the orientation has changed
                    return;
                }

                if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // Each arrow is visible only while the list can still scroll toward it.
                    rightArrow.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
                    leftArrow.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
                } else {
                    downArrow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        lastOrientation = UjTools.getOrientation(); // save orientation

        bindSignInButton();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public boolean canHandleBack() {
        return false;
    }

    @Override
    public void onShow() {
        setupContent();
    }

    @Override
    protected void onData(Object[] args) {
        // New arguments trigger a full rebuild, the same as onShow.
        setupContent();
    }

    @Override
    public void onHide() {
    }
}
