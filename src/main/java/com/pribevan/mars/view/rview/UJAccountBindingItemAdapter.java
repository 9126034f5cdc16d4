package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.List;

/**
 * Adapter for platform rows (login main page, account binding). Rows are filled by the delegates added to it.
 */
public class UJAccountBindingItemAdapter extends UJRViewAdapterBase<SinglePlatformItem> {
    public UJAccountBindingItemAdapter(Context context, List<SinglePlatformItem> datas) {
        super(context, datas);
    }
}
