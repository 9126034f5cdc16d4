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
import pribevan.marssdk.social.SocialMediaManager;
import pribevan.marssdk.ujview.BaseMenuView;

public class FanPageView extends BaseMenuView {
    private UJSocialMediaItemAdapter fanPageAdapter;

    /**
     * fanPageAdapter is read when a click arrives, not when this field is set. By then setupList
     * has assigned the adapter that the list shows.
     */
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = wrapItemClickListener((view, holder, position) -> {
        SingleSocialMediaItem item = fanPageAdapter.getItem(position);
        SocialMediaManager.openSocialMedia(item.socialMediaData);
    });

    public FanPageView(Object[] pParams) {
        super("view_fanpage", pParams);
        // Field initializers have run by now, so itemClickListener exists when onShow is called.
        onShow();
    }

    private void setupList() {
        RecyclerView list = (RecyclerView) findViewByName("list_menu");
        List<SingleSocialMediaItem> data = new ArrayList<>();
        // One row per entry, in the order getSocialMediaList returns. An empty list leaves the
        // adapter empty, and refreshView then skips notifyDataSetChanged.
        for(SocialEntry dataEntry : SocialMediaManager.getInstance().getSocialMediaList()) {
            data.add(new SingleSocialMediaItem(dataEntry));
        }
        fanPageAdapter = new UJSocialMediaItemAdapter(MarsMain.Instance().GetContext(), data);
        fanPageAdapter.addItemViewDelegate(new SocialMediaItemDelegate(getAccountIdTextSize()));
        fanPageAdapter.setOnItemClickListener(itemClickListener);
        fanPageAdapter.setRecyclerView(list);
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            fanPageAdapter.setItemHeightPercent(0.32f);
        } else {
            fanPageAdapter.setItemHeightPercent(0.16f);
        }

        list.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        list.setAdapter(fanPageAdapter);
        list.addOnScrollListener(scrollListener);
        list.setMotionEventSplittingEnabled(false);
    }

    @Override
    protected void refreshView() {
        super.refreshView();

        setupViews();
        setupList();

        if (null != fanPageAdapter && fanPageAdapter.getItemCount() > 0) {
            fanPageAdapter.notifyDataSetChanged();
        }
    }

    protected void setupViews() {
        setTitle(UjTools.GetStringResource("title_fan_page"));
    }

    //被強制重新整理要求
    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshView();
    }


    //收到參數時執行
    @Override
    protected void updateParams(Object[] pParams) {
        super.updateParams(pParams);
        refreshView();
    }
}
