/*
 * Fills social-media rows using the same view_material_item layout as MaterialItemDelegate. It
 * shows the platform name at a fixed text size and an icon, and hides the end icon.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

//社群媒體
public class SocialMediaItemDelegate implements UJRViewItemDelegateBase<SingleSocialMediaItem> {

    /**
     * Given once at construction and applied to the title on every bind.
     */
    private final float textSize;

    public SocialMediaItemDelegate(float textSize){
        this.textSize = textSize;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_material_item");
    }

    @Override
    public boolean isForViewType(SingleSocialMediaItem item, int position) {
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleSocialMediaItem singleItem, int position) {

        // INVISIBLE rather than GONE keeps the end icon's space, so the title area lines up with
        // rows that show an end icon.
        holder.setVisibility("endIconImage", View.INVISIBLE);
        holder.setText("textTitle", singleItem.socialMediaData.name);
        holder.setTextSize("textTitle", textSize);

        // The icon name comes from the item and is resolved to a drawable ID by name.
        final String res = singleItem.getIconName();
        holder.setImageResource("iconImage", UjTools.GetResourceId("drawable", res));
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder ujrViewHolder, int position) {

    }
}
