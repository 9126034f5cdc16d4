/*
 * Fills user-center menu rows in view_material_item with a title, a menu icon and an end image.
 * For menu types 10, 11 and 12 with link status enabled, the end image shows connection status,
 * and linked rows are set enabled. Every other row gets an arrow.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

//會員中心選單
public class UserCenterItemDelegate implements UJRViewItemDelegateBase<SingleUserCenterItem> {

    /**
     * Stored at construction, but fillItem never applies it.
     */
    private final float textSize;

    public UserCenterItemDelegate(float textSize){
        this.textSize = textSize;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_material_item");
    }

    @Override
    public boolean isForViewType(SingleUserCenterItem item, int position) {
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleUserCenterItem singleItem, int position) {

        holder.setText("textTitle", singleItem.getMenuTitle());
        // MarsImageManager returns a resource ID directly, so no name lookup through UjTools is
        // needed.
        holder.setImageResource("iconImage", MarsImageManager.getMenuIconResId(singleItem.menuType));

        // menu types 10, 11 and 12 show their link status instead of the arrow
        if(singleItem.enableLinkedStatus &&
            (singleItem.menuType == 10 || singleItem.menuType == 11 || singleItem.menuType == 12)) {
            // The status icon is chosen from the boolean link status.
            holder.setImageResource("endIconImage", MarsImageManager.getConnectionStatusIconResId(singleItem.getLinkStatus()));

            // Given the outer check, the first inner branch is always taken, so linked rows of
            // types 10 to 12 are enabled. Unlinked rows leave the holder's enabled state as it
            // was.
            if (singleItem.getLinkStatus()) {
                if(singleItem.menuType == 10 || singleItem.menuType == 11 || singleItem.menuType == 12)
                    holder.setItemEnabled(true);
                else if(singleItem.menuType != 0)
                    holder.setItemEnabled(false);
            }
        }
        else {
            // The default end image for rows without link status.
            holder.setImageResource("endIconImage", UjTools.GetResourceId("drawable", "menu_icon_arrow"));
        }
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder ujrViewHolder, int position) {

    }
}
