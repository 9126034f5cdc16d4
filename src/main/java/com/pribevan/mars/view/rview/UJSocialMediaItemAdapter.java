package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.List;

/**
 * Adapter for fan-page social media rows. Rows are filled by the delegates added to it.
 */
public class UJSocialMediaItemAdapter extends UJRViewAdapterBase<SingleSocialMediaItem> {
    public UJSocialMediaItemAdapter(Context context, List<SingleSocialMediaItem> datas) {
        super(context, datas);
    }
}
