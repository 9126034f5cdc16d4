/*
 * Lists the social media entries held by SocialManager and opens an entry's link when its row is
 * tapped. setupContent sets the title, then setupList rebuilds the list from the current entries
 * with a fresh adapter, divider and scroll listener. Refresh and new data both repeat this, so the
 * rows follow SocialManager's entries at that moment.
 */
package pribevan.marssdk.ujfalse;

import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.UJSocialMediaItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.SocialMediaItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.ArrayList;
import java.util.List;

import pribevan.marssdk.social.SocialEntry;
import pribevan.marssdk.social.SocialManager;
import pribevan.marssdk.ujcast.LoginInfoFrame;

public class FanPageView extends LoginInfoFrame {
    private UJSocialMediaItemAdapter fanPageAdapter;

    /**
     * Reads fanPageAdapter at tap time, so it always uses the adapter built by the latest
     * setupList.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = throttleItemClick((view, holder, position) -> {
        SingleSocialMediaItem item = fanPageAdapter.getItem(position);
        SocialManager.openLink(item.socialMediaData);
    });

    public FanPageView(Object[] pParams) {
        super("view_fanpage", pParams);
        onShow();
    }

    private void setupList() {
        RecyclerView list = findView("list_menu");
        List<SingleSocialMediaItem> data = new ArrayList<>();
        // Rows keep the order in which SocialManager returns its entries; with no entries the list
        // is empty and the notify in setupContent is skipped.
        for(SocialEntry dataEntry : SocialManager.getInstance().getEntries()) {
            data.add(new SingleSocialMediaItem(dataEntry));
        }
        fanPageAdapter = new UJSocialMediaItemAdapter(MarsMain.Instance().GetContext(), data);
        fanPageAdapter.addItemViewDelegate(new SocialMediaItemDelegate(getAccountIdTextSize()));
        fanPageAdapter.setOnItemClickListener(itemClickListener);
        fanPageAdapter.setRecyclerView(list);
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            fanPageAdapter.setItemHeightPercent(largeRatio);
        } else {
            fanPageAdapter.setItemHeightPercent(smallRatio);
        }

        // Backward removal keeps the indices valid and clears dividers left by an earlier
        // setupList, so only one divider remains.
        for (int i = list.getItemDecorationCount() - 1; i >= 0; i--) {
            if (list.getItemDecorationAt(i) instanceof UJRViewItemDivider) {
                list.removeItemDecorationAt(i);
            }
        }
        list.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        list.setAdapter(fanPageAdapter);
        // Removing before adding keeps scrollListener registered only once across rebuilds.
        list.removeOnScrollListener(scrollListener);
        list.addOnScrollListener(scrollListener);
        list.setMotionEventSplittingEnabled(false);
    }

    @Override
    protected void setupContent() {
        super.initViews();

        setupMenuViews();
        setupList();

        if (null != fanPageAdapter && fanPageAdapter.getItemCount() > 0) {
            fanPageAdapter.notifyDataSetChanged();
        }
    }

    protected void setupMenuViews() {
        setTitle(UjTools.GetStringResource("title_fan_page"));
    }

    //被強制重新整理要求
    @Override
    public void onRefresh() {
        // A refresh rebuilds the list from SocialManager's current entries.
        super.onRefresh();
        setupContent();
    }


    //收到參數時執行
    @Override
    protected void onData(Object[] pParams) {
        super.onData(pParams);
        setupContent();
    }
}
