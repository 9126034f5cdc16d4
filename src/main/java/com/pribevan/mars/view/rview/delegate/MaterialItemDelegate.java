/*
 * Fills a generic material-style row: a start icon, a title and an optional end icon. Icon names
 * are resolved to drawable IDs by name, and an empty end-icon name clears the end image.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.ViewGroup;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegateBase;
import com.pribevan.mars.view.rview.singledata.SingleMaterialItem;

public class MaterialItemDelegate implements UJRViewItemDelegateBase<SingleMaterialItem> {

    /**
     * The holder finds views by these string IDs. They must match the view names in
     * view_material_item.
     */
    private final String iconViewId = "iconImage";
    private final String titleViewId = "textTitle";
    private final String endIconViewId = "endIconImage";

    public MaterialItemDelegate(){

    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_material_item");
    }

    @Override
    public boolean isForViewType(SingleMaterialItem item, int position) {
        return true;
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleMaterialItem singleItem, int position) {

        // The start icon name is always resolved and set, with no empty-name check, unlike the end
        // icon.
        holder.setImageResource(iconViewId, UjTools.GetResourceId("drawable", singleItem.getStartIconName()));
        // The title goes through the holder's material text view setter rather than setText.
        holder.setTextOfMaterialTextView(titleViewId, singleItem.getTitleName());

        // A null return would throw at equals.
        final String endIconName = singleItem.getEndIconName();
        // An empty name clears the end image, so a recycled row does not keep an earlier bind's
        // icon.
        if (!endIconName.equals("")) {
            holder.setImageResource(endIconViewId, UjTools.GetResourceId("drawable", endIconName));
        } else {
            holder.setImageResource(endIconViewId, 0);
        }
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder ujrViewHolder, int position) {

    }
}
