/*
 * Shows the login platforms the user can link to or unlink from the current account, with each
 * row's icon and linked badge filled by itemDelegate. setupContent finds the list view, builds the
 * platform rows and attaches a fresh adapter, divider and scroll listener. It runs again on every
 * refresh and on new data, so each step replaces what an earlier run added. Releasing a row's
 * button does one of three things: it confirms and calls unbindPlatform, it shows a toast for an
 * unregistered platform, or it calls bindPlatform. Both methods branch on the login state: when
 * logged in they call the bind or unbind method directly; otherwise they store an ActionAfterLogin
 * value and call LoginByHashAccountId.
 */
package pribevan.marssdk.ujfalse;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.AccountBindingItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ujcast.LoginInfoFrame;

/**
 * 帳號綁定UI控制
 */
public class AccountBindingView extends LoginInfoFrame {
    /**
     * Assigned in setupMenuViews from the "list_menu" view, and dereferenced throughout
     * setupAdapter, so setupMenuViews must run first.
     */
    private RecyclerView recyclerView;
    /**
     * Recreated on every setupContent run, so the rows always match the platform list built in
     * that run.
     */
    private UJAccountBindingItemAdapter bindingAdapter;

    /**
     * One delegate instance lives as long as the view and is added to each newly built adapter;
     * fillItem binds one SinglePlatformItem to its row.
     */
    private AccountBindingItemDelegate itemDelegate = new AccountBindingItemDelegate() {
        @Override
        public int getItemViewLayoutId() {
            return UjTools.GetResourceId("layout", "view_account_binding_menu_item_v2");
        }

        @Override
        public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {
            // The button image comes from the item's platform id in the Rectangle style, and the
            // badge reflects item.isLinked() at the moment the row is filled.
            holder.setImageResource("imgButton", MarsImageManager.getPlatformImageResId(item.platformID, MarsImageManager.PlatformImageType.Rectangle));
            holder.setImageResource("imgBindingStatus", MarsImageManager.getConnectionStatusIconResId(item.isLinked()));
            holder.setButtonOnTouchListener("imgButton", new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Tints the button image while pressed; the tint is removed through
                            // the shared clearTint call that ACTION_UP falls through to.
                            tint(((ImageButton) view).getDrawable(), 0x77000000);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Captured as a final local so the dialog callback below can still use
                            // it after this touch handler returns.
                            final int platformID = item.platformID;
                            // The linked check asks LoginMgr at release time instead of reading
                            // item.isLinked(), so a change since the row was drawn still takes the
                            // matching branch.
                            if (LoginMgr.Instance().IsBindPlatform(platformID)) {
                                String title = UjTools.GetStringResource("unbind_alert_title");
                                String message = UjTools.GetStringResource("user_center_already_linked_msg");
                                String confirm = UjTools.GetStringResource("UjAlertDialogConfirm");
                                String cancel = UjTools.GetStringResource("UjAlertDialogCancel");
                                UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                        // Only the Positive button unbinds; the neutral button,
                                        // labelled Cancel, closes the dialog with no action.
                                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                            unbindPlatform(platformID);
                                        }
                                    }
                                };
                                UjMaterialAlertDialog.getInstance()
                                        .createAlert(title, message, event)
                                        .setPositiveButton(confirm).setNeutralButton(cancel).show();
                            } else if (platformID != 9 &&
                                    !PlatformMgr.Instance().isRegister(platformID)
                            ) {
                                UjLog.LogWarn("Platform[" + platformID + "] not initialized yet.");
                                UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
                            } else {
                                bindPlatform(platformID);
                            }
                            // 放開後同樣要清除按下的顏色
                        case MotionEvent.ACTION_CANCEL:
                            clearTint(((ImageButton) view).getDrawable());
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed by this listener, so the
                    // ImageButton's own touch handling still receives every action.
                    return false;
                }
            });
        }
    };

    /**
     * 綁定平台
     *
     * @param platformID
     */
    private void bindPlatform(int platformID) {
        // Ids without a case below, such as 9, are only logged and nothing else happens.
        UjLog.LogDebug("doBindPlatform : " + platformID);
        // Each case follows one pattern and differs only in the LoginMgr method and the
        // ActionAfterLogin value. With LOGIN_SUCCESS it flags the UI and binds directly. In any
        // other state it flags the UI, stores the action and logs in with LoginByHashAccountId.
        switch (platformID) {
            case 1: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    // 有登入的狀態下進行綁定動作
                    // 要記起是使用UI進行綁定動作
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 6: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    // 有登入的狀態下進行綁定動作
                    // 要記起是使用UI進行綁定動作
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByTwitter();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3: {
                //切換帳號再連接
                GooglePlatform.Instance();
                // The Google sign-out happens before the login-state check, so it runs in both
                // branches.
                GooglePlatform.SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByGooglePlay();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 23: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    // 有登入的狀態下進行綁定動作
                    // 要記起是使用UI進行綁定動作
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByApple();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 22: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    // 有登入的狀態下進行綁定動作
                    // 要記起是使用UI進行綁定動作
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    // Platform 22 has no dedicated bind method; it uses the generic BindBySNS with
                    // id 22, 0 and an empty string array.
                    LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 解除綁定
     *
     * @param platformID
     */
    private void unbindPlatform(int platformID) {
        // Mirrors bindPlatform case for case, using the UnBind methods and the UNBIND actions; ids
        // other than 1, 3, 6, 22 and 23 do nothing beyond this log.
        UjLog.LogDebug("doUnBindPlatform : " + platformID);
        switch (platformID) {
            case 1: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 6: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindTwitter();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3: {
                GooglePlatform.Instance();
                // As in bindPlatform, Google is signed out before either branch runs.
                GooglePlatform.SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindGooglePlay();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 23: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindApple();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 22: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    // Platform 22 is unbound through the generic UnBindSNS, with null as its
                    // second argument.
                    LoginMgr.Instance().UnBindSNS(22, null);
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * 初始化Adapter
     */
    private void setupAdapter() {
        // Example: if isPlatformInOrder is true for 1, 3, 6, 9 and 23, the rows come out as 3, 1,
        // 6, 23. Ids of 30 or more are never listed.
        List<SinglePlatformItem> data = new ArrayList<>();
        if(MarsDefines.isPlatformInOrder(3)) {
            data.add(new SinglePlatformItem(3));
        }
        for (int iIdx = 0; iIdx < 30; iIdx++) {
            // Google 放在第一個，其餘平台依序加入（不含平台 9）
            if (9 != iIdx && 3 != iIdx && MarsDefines.isPlatformInOrder(iIdx)) {
                data.add(new SinglePlatformItem(iIdx));
            }
        }

        bindingAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), data);
        bindingAdapter.addItemViewDelegate(itemDelegate);
        bindingAdapter.setRecyclerView(recyclerView);
        // Row height follows the orientation at build time: largeRatio in landscape, smallRatio in
        // any other orientation.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            bindingAdapter.setItemHeightPercent(largeRatio);
        } else {
            bindingAdapter.setItemHeightPercent(smallRatio);
        }
        // Walks backwards so removing index i does not shift the indices still to be checked.
        // Dividers from earlier runs are dropped, so repeated setupContent calls leave exactly one
        // UJRViewItemDivider.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof UJRViewItemDivider) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        recyclerView.setAdapter(bindingAdapter);
        // Removing before adding keeps scrollListener registered only once, however many times the
        // list is rebuilt.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // Turns off touch splitting across child views, so a second finger cannot press another
        // row at the same time.
        recyclerView.setMotionEventSplittingEnabled(false);

    }

    @Override
    protected void setupContent() {
        super.initViews();
        // setupMenuViews must come before setupAdapter: it assigns recyclerView, which
        // setupAdapter dereferences.
        setupMenuViews();
        setupAdapter();

        // The adapter was just created with its data; the notify is skipped when no platform
        // qualified and the list is empty.
        if (null != bindingAdapter && bindingAdapter.getItemCount() > 0) {
            bindingAdapter.notifyDataSetChanged();
        }
    }

    protected void setupMenuViews() {
        setTitle(UjTools.GetStringResource("title_bind_account"));
        recyclerView = findView("list_menu");

        if (hasNoPlatformBinding()) {
            warningText.setText(UjTools.GetStringResource("platform_bind_hint_msg"));
        }
    }

    @Override
    protected boolean hasNoPlatformBinding() {
        // Constant true here, so setupMenuViews always sets the bind hint text.
        return true;
    }

    //宣告
    public AccountBindingView(Object[] pParams) {
        // Hands the layout name and parameters to LoginInfoFrame, then calls onShow straight from
        // the constructor.
        super("view_account_binding_v2", pParams);
        onShow();
    }

    //被要求重新整理時執行
    @Override
    protected void onRefresh() {
        // Rebuilds the whole list, so badges are refilled from fresh SinglePlatformItem objects
        // after a bind or unbind finishes.
        super.onRefresh();
        setupContent();
    }

    //收到參數時執行
    @Override
    protected void onData(Object[] pParams) {
        // New parameters also trigger a full rebuild through setupContent.
        super.onData(pParams);
        setupContent();
    }
}
