package com.pribevan.mars.view.rview.base;

import android.view.ViewGroup;

/**
 * One kind of row for a UJRViewAdapterBase: its layout, which items it takes, and how it fills
 * them.
 */
public interface UJRViewItemDelegateBase<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void fillItem(UJRViewHolder holder, T item, int position);

    void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType);
}
