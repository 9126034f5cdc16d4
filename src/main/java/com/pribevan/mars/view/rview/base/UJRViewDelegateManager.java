/*
 * Maps integer view types to row delegates for one adapter. Both getItemViewType and fillItem scan
 * the SparseArray by index and call isForViewType until a delegate claims the item. SparseArray
 * keeps its keys sorted, so the delegate with the lowest matching view type wins, not the one
 * registered first.
 */
package com.pribevan.mars.view.rview.base;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Keeps the item delegates of an adapter by view type. The first delegate that accepts an item
 * decides its view type and fills it.
 */
public class UJRViewDelegateManager<T> {
    private final SparseArray<UJRViewItemDelegateBase<T>> delegates = new SparseArray<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    /**
     * Registers the delegate under the next free view type.
     */
    public UJRViewDelegateManager<T> addDelegate(UJRViewItemDelegateBase<T> delegate) {
        // Starts at the current count and skips keys that are taken. Example: with types 0 and 2
        // registered explicitly, the size is 2 and key 2 is taken, so this delegate gets 3.
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public UJRViewDelegateManager<T> addDelegate(int viewType, UJRViewItemDelegateBase<T> delegate) {
        if (delegates.get(viewType) != null) {
            throw new IllegalArgumentException("An item delegate is already registered for view type " + viewType);
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No item delegate for the item at position " + position);
    }

    public UJRViewItemDelegateBase<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    /**
     * An unknown view type is ignored here, while the lookups by item throw.
     */
    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder holder, int viewType) {
        UJRViewItemDelegateBase<T> delegate = delegates.get(viewType);
        if (delegate != null) {
            delegate.onViewHolderCreated(parent, holder, viewType);
        }
    }

    /**
     * Repeats the matching scan instead of using the holder's view type, so isForViewType must
     * answer the same way it did in getItemViewType. Otherwise a row could be filled by a
     * different delegate than the one whose layout it was created with.
     */
    public void fillItem(UJRViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            UJRViewItemDelegateBase<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.fillItem(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No item delegate for the item at position " + position);
    }
}
