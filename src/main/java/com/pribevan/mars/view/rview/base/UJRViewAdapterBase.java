/*
 * Generic RecyclerView adapter over a caller-owned list that hands view-type choice, holder setup
 * and item binding to a UJRViewDelegateManager filled through addItemViewDelegate.
 * onCreateViewHolder takes the layout id from the delegate for the view type, inflates it, lets
 * the delegates set the holder up, wires the item click listener, then resizes the item from the
 * percent or row and column settings. Those settings are read only when holders are created, so
 * later changes affect new holders only.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class UJRViewAdapterBase<T> extends RecyclerView.Adapter<UJRViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private UJRViewAdapterBase.OnItemClickListener onItemClickListener;
    /**
     * Only the reference is stored: changes made through getDatas or the caller's list show on
     * screen after the matching notify call.
     */
    private List<T> datas;
    private UJRViewDelegateManager<T> delegateManager;
    private int rowSize = 0;
    private int columnSize = 0;
    private float itemHeightPercent = 0.0f;
    private float itemWidthPercent = 0.0f;
    private RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(View view, UJRViewHolder holder, int position);
    }

    public UJRViewAdapterBase(Context context, List<T> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.delegateManager = new UJRViewDelegateManager<T>();
    }

    /**
     * Returns the raw type so calls can be chained; view types are resolved through the manager,
     * so delegates belong in place before items are laid out.
     */
    public UJRViewAdapterBase addItemViewDelegate(UJRViewItemDelegateBase<T> delegate) {
        delegateManager.addDelegate(delegate);
        return this;
    }

    public UJRViewAdapterBase addItemViewDelegate(int viewType, UJRViewItemDelegateBase<T> delegate) {
        delegateManager.addDelegate(viewType, delegate);
        return this;
    }

    protected boolean hasDelegates() {
        return delegateManager.getItemViewDelegateCount() > 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (!hasDelegates())
            return super.getItemViewType(position);
        // The delegate manager picks each position's type from the item and its position; with no
        // delegates the base adapter's type is used.
        return delegateManager.getItemViewType(datas.get(position), position);
    }

    @Override
    public UJRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = delegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();
        UJRViewHolder holder = UJRViewHolder.create(context, parent, layoutId);
        onViewHolderCreated(parent, holder, viewType);
        bindItemClick(parent, holder, viewType);
        // Width percent wins over height percent, so only one applies. Example: a parent measured
        // 1080 px wide with itemWidthPercent 0.25 gives 270 px wide items.
        if(itemWidthPercent > 0){
            int width = (int)(parent.getMeasuredWidth() * itemWidthPercent);
            holder.getItemView().getLayoutParams().width = width;
        }
        else if(itemHeightPercent > 0){
            int height = (int)(parent.getMeasuredHeight() * itemHeightPercent);
            holder.getItemView().getLayoutParams().height = height;
        }
        // Row and column sizes apply only after setRecyclerView and override the percent sizing: a
        // 1920 px tall parent with rowSize 4 gives 480 px rows. This branch casts the layout
        // manager to GridLayoutManager, so it needs one.
        if(recyclerView != null){
            if(rowSize > 0) {
                int height = parent.getMeasuredHeight()/rowSize;
                holder.getItemView().getLayoutParams().height = height;
            }
            if(columnSize > 0) {
                int width = parent.getMeasuredWidth() / columnSize;
                holder.getItemView().getLayoutParams().width = width;
            }
            int iCount = recyclerView.getChildCount();
            int spans = ((GridLayoutManager)recyclerView.getLayoutManager()).getSpanCount();
            int orientation = ((GridLayoutManager)recyclerView.getLayoutManager()).getOrientation();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            String lmTypeName = layoutManager.getClass().getSimpleName();
            if(lmTypeName.equals("GridLayoutManager")){
                orientation = ((GridLayoutManager)recyclerView.getLayoutManager()).getOrientation();
            }
        }
        return holder;
    }

    public void setItemHeightPercent(float value) {
        this.itemHeightPercent = value;
    }

    public void setItemWidthPercent(float value) {
        this.itemWidthPercent = value;
    }

    protected void bindItemClick(ViewGroup parent, final UJRViewHolder holder, int viewType) {
        // Subclasses return false from isClickable to leave a view type without a click listener.
        if(isClickable(viewType) == false)
            return;
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null){
                    // The position is read at click time, so it reflects moves since binding;
                    // RecyclerView gives NO_POSITION (-1) once the holder's item is gone.
                    int position = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(view, holder, position);
                }
            }
        });
    }

    protected boolean isClickable(int viewType) {
        return true;
    }

    public void setOnItemClickListener(UJRViewAdapterBase.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void onViewHolderCreated(ViewGroup parent, UJRViewHolder viewHolder, int viewType) {
        delegateManager.onViewHolderCreated(parent, viewHolder, viewType);
    }

    public void setRowSize(int size) {
        this.rowSize = size;
    }

    public void setCloumnSize(int size) {
        this.columnSize = size;
    }

    @Override
    public void onBindViewHolder(UJRViewHolder holder, int position) {
        fillItem(holder, datas.get(position));
    }

    public void fillItem(UJRViewHolder viewHolder, T item) {
        // Binds with the holder's current adapter position rather than the position handed to
        // onBindViewHolder.
        delegateManager.fillItem(viewHolder, item, viewHolder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public List<T> getDatas() {
        return datas;
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when it moves.
        return position;
    }
}
