/*
 * Fills a platform row in the account-binding menu. The row shows the platform name and icon, and
 * a status image chosen by whether the platform is linked. Every resource is looked up by name
 * through UjTools.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

//平台選單
public class AccountBindingItemDelegate implements UJRViewItemDelegateBase<SinglePlatformItem> {
    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_account_binding_menu_item");
    }

    @Override
    public boolean isForViewType(SinglePlatformItem item, int position) {
        // Accepts every item, so this delegate handles all rows of any adapter it is registered
        // with.
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem singleItem, int position) {
        holder.setText("textItemName", singleItem.getPlatformName())
            .setImageResource("imgIcon", UjTools.GetResourceId("drawable", singleItem.getPlatformIconName()));

        // Both branches set the same view, so a recycled row always gets the status image for its
        // current item.
        if(singleItem.isLinked()){
            holder.setImageResource("imgBindingStatus", UjTools.GetResourceId("drawable", singleItem.getPlatformLinkedImage()));

        } else {
            holder.setImageResource("imgBindingStatus", UjTools.GetResourceId("drawable", singleItem.getPlatformNotLinkedImage()));
        }
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder ujrViewHolder, int position) {

    }
}
