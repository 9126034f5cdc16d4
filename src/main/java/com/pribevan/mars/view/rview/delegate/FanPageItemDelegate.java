/*
 * Fills a fan-page menu row. The title and icon are both derived from the item's menuType through
 * static lookups on SingleFanPageItem. The row's text uses a size fixed when the delegate is
 * constructed.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleFanPageItem;

//粉絲專頁選單
public class FanPageItemDelegate implements UJRViewItemDelegateBase<SingleFanPageItem> {

    /**
     * Applied to the title on every bind, so all rows share one size.
     */
    private final float textSize;

    public FanPageItemDelegate(float textSize){
        this.textSize = textSize;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_fanpage_menu_item");
    }

    @Override
    public boolean isForViewType(SingleFanPageItem item, int position) {
        // Matches every item, so an adapter holding this delegate routes all rows here.
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleFanPageItem singleItem, int position) {

        holder.setText("textItemName", SingleFanPageItem.getMenuTitle(singleItem.menuType))
            .setImageResource("imgIcon", UjTools.GetResourceId("drawable", SingleFanPageItem.getIconName(singleItem.menuType)));

        // Reapplied on each bind, so a recycled holder cannot keep a different size.
        holder.setTextSize("textItemName", textSize);
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder ujrViewHolder, int position) {

    }
}
