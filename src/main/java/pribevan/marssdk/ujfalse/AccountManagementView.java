/*
 * Shows the account management menu and acts on each tapped row according to its menuType.
 * setupContent builds rows for the menu types from 0 to 13 that MarsDefines.isForPlatform accepts,
 * then attaches a fresh adapter. It runs again on every refresh and on new data. Tapping types 8
 * and 10 to 13 opens the matching screen when logged in, and otherwise goes through
 * startActionAfterLogin. Type 9 opens the account menu, showing a warning dialog first when no
 * platform is bound.
 */
package pribevan.marssdk.ujfalse;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.ujcast.LoginInfoFrame;

public class AccountManagementView extends LoginInfoFrame {

    /**
     * Stays null until the first setupContent run. The click listener is attached only to the
     * adapter stored here, so taps arrive only after it is set.
     */
    private UJUserCenterItemAdapter menuAdapter = null;

    //宣告
    public AccountManagementView(Object[] pParams) {
        super("view_account_management", pParams);
        onShow();
    }

    /**
     * Wrapped by throttleItemClick from LoginInfoFrame and kept in a field, so every rebuilt
     * adapter gets the same listener instance.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = throttleItemClick(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            // Positions past the end of the current list are ignored instead of read.
            if (position >= menuAdapter.getItemCount()) {
                return;
            }
            SingleUserCenterItem item = menuAdapter.getItem(position);
            // Read once per tap and shared by every branch below.
            boolean isLoginIn = LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS);

            // Menu types without a case here, such as 0 to 7, do nothing when tapped.
            switch (item.menuType) {
                case 8:
                    if (isLoginIn) {
                        AccountDialogHost.getInstance().pushFrame(119);
                    } else {
                        startActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
                    }
                    break;
                case 9:
                    // The warning appears only when no platform is bound; with any binding the
                    // account menu opens straight away.
                    if (!LoginMgr.Instance().IsBindAnyPlatform()) {
                        UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                // Positive opens the account menu and Negative, the switch-binding
                                // button, pushes frame 122. Neutral, labelled Cancel, reaches
                                // default and does nothing.
                                switch (buttonType) {
                                    case Positive:
                                        openAccountMenu();
                                        break;
                                    case Negative:
                                        AccountDialogHost.getInstance().pushFrame(122);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        String title = UjTools.GetStringResource("switch_account_warning_title");
                        String message = UjTools.GetStringResource("switch_account_warning_content");
                        UjMaterialAlertDialog.getInstance()
                                .createAlert(title, message, event)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                                .setNegativeButton(UjTools.GetStringResource("switch_binding_button_title"))
                                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                                .show();
                    } else {
                        openAccountMenu();
                    }
                    break;
                case 10:
                    if (isLoginIn) {
                        TelephoneVerify.Instance().SwitchToView();
                    } else {
                        startActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
                    }
                    break;
                case 11:
                    if (isLoginIn) {
                        MailVerify.Instance().SwitchToView();
                    } else {
                        startActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL);
                    }
                    break;
                case 12:
                    if (isLoginIn) {
                        MoJoyMailVerify.Instance().SwitchToView();
                    } else {
                        startActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL);
                    }
                    break;
                case 13:
                    if (isLoginIn) {
                        // A pending reset or a deleted account shows the restore dialog and
                        // returns before the delete dialog can open.
                        if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete()) {
                            AccountDialogHost.getInstance().showRestoreAccountDialog();
                            return;
                        }
                        AccountDialogHost.getInstance().showDeleteAccountDialog();
                    } else {
                        startActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_RESETACCOUNT);
                    }
                    break;
            }
        }
    });

    //依介面類型開啟帳號選單
    private void openAccountMenu() {
        // Frame 114 is used when CLIENT_UI_TYPE is 1, and frame 109 for every other value.
        if (MarsDefine.CLIENT_UI_TYPE == 1) {
            AccountDialogHost.getInstance().pushFrame(114);
        } else {
            AccountDialogHost.getInstance().pushFrame(109);
        }
    }

    @Override
    protected void setupContent() {
        super.initViews();
        setTitle(UjTools.GetStringResource("title_acc_profile"));

        List<SingleUserCenterItem> menuData = new ArrayList<>();
        // Example: if isForPlatform accepts 8, 9 and 11, the rows are 8, 9 and 11 in that order.
        // Only row 11 gets enableLinkedStatus, because that flag is set just for 10, 11 and 12.
        for (int iIdx = 0; iIdx < 14; iIdx++) {
            if(MarsDefines.isForPlatform(iIdx)) {
                SingleUserCenterItem item = new SingleUserCenterItem(iIdx);
                switch (iIdx) {
                    case 10:
                    case 11:
                    case 12:
                        item.enableLinkedStatus = true;
                        break;
                    default:
                        break;

                }
                menuData.add(item);
            }
        }

        RecyclerView list = findView("list_menu");

        menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), menuData);

        menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getAccountIdTextSize()));
        menuAdapter.setOnItemClickListener(itemClickListener);
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            menuAdapter.setItemHeightPercent(largeRatio);
        } else {
            menuAdapter.setItemHeightPercent(smallRatio);
        }

        // Walking from the end keeps the remaining indices valid while removing. Dividers from an
        // earlier rebuild are dropped before the single new one is added.
        for (int i = list.getItemDecorationCount() - 1; i >= 0; i--) {
            if (list.getItemDecorationAt(i) instanceof UJRViewItemDivider) list.removeItemDecorationAt(i);
        }
        list.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        list.setAdapter(menuAdapter);
        // Removing before adding keeps scrollListener registered only once across rebuilds.
        list.removeOnScrollListener(scrollListener);
        list.addOnScrollListener(scrollListener);
        list.setMotionEventSplittingEnabled(false);


        // menuAdapter was assigned just above, so only the item count decides whether notify runs.
        if (null != menuAdapter && menuAdapter.getItemCount() > 0) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    //被要求重新整理時執行
    @Override
    public void onRefresh() {
        super.onRefresh();
        setupContent();
    }

    //收到參數時執行
    @Override
    protected void onData(Object[] pParams) {
        super.onData(pParams);
        setupContent();
    }

    /**
     * Acts only when the state is exactly NOT_LOGIN. Callers reach it whenever the state is not
     * LOGIN_SUCCESS, so any other state returns with nothing done.
     */
    private void startActionAfterLogin(final LoginMgr.ActionAfterLogin action) {
        boolean isNotLogin = LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN);
        if(!isNotLogin) {
            return;
        }
        LoginMgr.Instance().SetIsUJLoginUI(true);
        LoginMgr.Instance().SetActionAfterLogin(action);
        LoginMgr.Instance().LoginByHashAccountId();
    }
}
