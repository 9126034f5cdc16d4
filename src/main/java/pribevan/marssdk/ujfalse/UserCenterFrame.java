/*
 * Builds and drives the user-center menu. setupList creates a fresh list of menu items, wraps it
 * in an adapter and attaches that adapter to the list_menu RecyclerView. A click on an item
 * dispatches on its menuType to push a dialog frame, open a platform panel or URL, start a login,
 * or open an embedded web view. setupContent runs again from onData and onResume, and each run
 * rebuilds the list. For that reason the RecyclerView setup guards against adding the divider or
 * the scroll listener more than once.
 */
package pribevan.marssdk.ujfalse;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.ujcast.LoginInfoFrame;
import pribevan.marssdk.player.PlayerCharactor;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.inner.SettingsPrefs;
import pribevan.marssdk.social.SocialEntry;
import pribevan.marssdk.social.SocialManager;

/*
 * View UserCenter
 * 使用者中心選單
 */
public class UserCenterFrame extends LoginInfoFrame {
    /**
     * Replaced by a new adapter on every setupList call; the click listener reads items from
     * whichever adapter is current.
     */
    private UJUserCenterItemAdapter adapter = null;

    /**
     * Builds the frame from view_user_center and shows it at once.
     */
    public UserCenterFrame(Object[] startup_argument) {
        super("view_user_center", startup_argument);

        onShow();
    }

    /**
     * Reinitialises the base views and rebuilds the list. It then asks the adapter to redraw only
     * when the adapter holds at least one item.
     */
    @Override
    protected void setupContent() {
        super.initViews();

        setupList();

        UJRViewAdapterBase adt = adapter;
        if (adt != null && adt.getItemCount() > 0) {
            adt.notifyDataSetChanged();
        }
    }

    protected void setupList() {
        setTitle(UjTools.GetStringResource("title_user_center"));
        List<SingleUserCenterItem> list = new ArrayList<SingleUserCenterItem>();
        // Scans menu indices 0 to 13 and keeps only those that MarsDefines.isInnerPlatform
        // accepts; items whose menuType is 0 also get enableLinkedStatus set.
        for (int index = 0; index < 14; index++) {
            if (MarsDefines.isInnerPlatform(index)) {
                SingleUserCenterItem vd = new SingleUserCenterItem(index);
                if (vd.menuType == 0) {
                    vd.enableLinkedStatus = true;
                }
                list.add(vd);
            }
        }

        adapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), list);
        adapter.addItemViewDelegate(new UserCenterItemDelegate(getAccountIdTextSize()));
        adapter.setOnItemClickListener(itemClickListener);

        // Item height is a percentage chosen by orientation: largeRatio in landscape, smallRatio
        // otherwise.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            adapter.setItemHeightPercent(largeRatio);
        else
            adapter.setItemHeightPercent(smallRatio);

        RecyclerView recyclerView = findView("list_menu");
        // setupList runs on every setupContent, so the divider is added only if none exists yet;
        // without the check each rebuild would stack another divider.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        }
        recyclerView.setAdapter(adapter);

        // Removing before adding keeps one copy of scrollListener attached across repeated calls.
        recyclerView.removeOnScrollListener(this.scrollListener);
        recyclerView.addOnScrollListener(this.scrollListener);
        // With motion-event splitting off, the touches of a multi-touch gesture are not split
        // across different items.
        recyclerView.setMotionEventSplittingEnabled(false);
    }

    /**
     * Throttled through the base class; the number passed to pushFrame selects which dialog frame
     * opens. menuType 8 and values above 9 match no case and do nothing.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = throttleItemClick(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            SingleUserCenterItem singleData = adapter.getItem(position);
            switch (singleData.menuType) {
                case 0:
                    AccountDialogHost.getInstance().pushFrame(122);
                    break;
                case 1:
                    AccountDialogHost.getInstance().pushFrame(121);
                    break;
                case 2:
                    MarsPlatform.OpenNewsPanel();
                    break;
                case 3:
                    SocialManager manager = SocialManager.getInstance();
                    // With no entries loaded, the default fan page URL opens, titled like the
                    // fan-page menu item; with several, a selection panel opens; otherwise the
                    // first entry opens directly.
                    if (manager.getEntries() == null) {
                        SingleUserCenterItem fanpageSingleData = new SingleUserCenterItem(MarsDefines.UserMenu.FAN_PAGE);
                        MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, fanpageSingleData.getMenuTitle());
                    } else if (manager.getEntries().size() > 1) {
                        MarsPlatform.OpenFanPagePanel();
                    } else {
                        SocialEntry entry = manager.getEntries().get(0);
                        SocialManager.openLink(entry);
                    }
                    break;
                case 4:
                    if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {// 目前是未登入狀態，先登入後再自動開啟客服
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        // The stored action is the one AccountInfoView's start-game handler
                        // checks; when it is set, that handler runs it through HashedLogin instead
                        // of posting frame message 0.
                        LoginMgr.Instance().SetActionAfterLogin(
                                LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                        LoginMgr.Instance().LoginByHashAccountId();
                    } else {
                        // 沒有角色資料時帶空值開啟客服網頁
                        if (!PlayerCharactor.getInstance().isInit()
                                || PlayerCharactor.getInstance().getCharacterId().equals("")) {
                            PribevanPlatform
                                    .StartUJWeb((String) userNameText.getText(),
                                            "", "5", "");
                        } else {
                            // With a loaded character, its name, server ID and character ID are
                            // passed; both branches pass 5 as the third argument.
                            PribevanPlatform.StartUJWeb(
                                    PlayerCharactor.getInstance().getCharacterName(),
                                    PlayerCharactor.getInstance().getCharacterServerId(),
                                    "5",
                                    PlayerCharactor.getInstance().getCharacterId());
                        }
                    }
                    break;
                case 5:
                    MarsPlatform.OpenFaqPanel();
                    break;
                case 6:
                    // The privacy text is fetched for the current SDK language, logged, and then
                    // shown in the embedded web view.
                    String privacyText = SettingsPrefs.getInstance().getPrivacyPolicyText(UjTools.GetSDKLanguage());
                    UjLog.LogErr(privacyText);
                    openWebView(UjTools.GetStringResource("privacyPolicy"), privacyText);
                    break;
                case 7:
                    String provisiontext = SettingsPrefs.getInstance().getUserRuleText(UjTools.GetSDKLanguage());
                    openWebView(UjTools.GetStringResource("provisiontext"), provisiontext);
                    break;
                case 9:
                    // The frame pushed depends on CLIENT_UI_TYPE: 114 when it is 1, 109 for any
                    // other value.
                    if (MarsDefine.CLIENT_UI_TYPE == 1)
                        AccountDialogHost.getInstance().pushFrame(114);
                    else
                        AccountDialogHost.getInstance().pushFrame(109);
                    break;
            }
        }
    });

    /**
     * Lets the base class take the new data first, then rebuilds the whole menu.
     */
    @Override
    protected void onData(Object[] startup_argument) {
        super.onData(startup_argument);

        setupContent();
    }

    @Override
    public boolean canHandleBack() {
        return false;
    }

    /**
     * Each resume rebuilds the menu, so the item height follows the current orientation.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupContent();
    }

    /**
     * Frame 120 receives a three-element array in fixed order: the web content, then the title,
     * then the layout name view_webview_embedded.
     */
    private void openWebView(String title, String webContent) {
        String[] argument = new String[3];
        argument[0] = webContent;
        argument[1] = title;
        argument[2] = "view_webview_embedded";

        AccountDialogHost.getInstance().showFrameWithData(120, argument);
    }
}
