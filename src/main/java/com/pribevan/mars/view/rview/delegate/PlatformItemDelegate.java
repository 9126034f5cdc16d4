/*
 * Fills a row in the login platform menu. The icon is set twice on each bind: first from the
 * item's own icon name, then from a circular platform image looked up by platformID. Only the
 * second one stays visible. The name view is forced visible on every bind.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

//登入選單
public class PlatformItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_login_main_menu_item");
    }

    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        // Matches every item, so this delegate serves every row of its adapter.
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem singleItem, int position) {
        holder.setText("textItemName", singleItem.getPlatformName())
            .setImageResource("imgIcon", UjTools.GetResourceId("drawable", singleItem.getPlatformIconName()));


        // This replaces the icon set just above, so the icon shown comes from MarsImageManager's
        // Circle variant for platformID.
        holder.setImageResource("imgIcon", UjTools.GetResourceId("drawable", MarsImageManager.getPlatformImageName(singleItem.platformID, MarsImageManager.PlatformImageType.Circle)));
        // Resets visibility on each bind, so a reused holder always shows its name.
        holder.setVisibility("textItemName", View.VISIBLE);
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder ujrViewHolder, int position) {

    }
}
