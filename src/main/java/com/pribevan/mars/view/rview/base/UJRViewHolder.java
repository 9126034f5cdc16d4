/*
 * ViewHolder that caches child-view lookups and offers chainable setters for common widgets. Each
 * setter finds a child by numeric id or by resource name, casts it to the widget type it needs,
 * applies the change and returns this so calls chain. Lookups go through a SparseArray keyed by
 * id, so a child that is found is searched for in the item view's tree only once per holder.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjTools;

public class UJRViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    /**
     * Maps a view id to the found child; a miss stores null, which reads the same as absent, so a
     * missing id is searched again on every call.
     */
    private SparseArray<View> views;
    private int viewType;

    public UJRViewHolder(Context context, View itemView, ViewGroup parent, int viewType) {
        super(itemView);
        this.viewType = viewType;
        this.views = new SparseArray<View>();
        this.itemView = itemView;
        // The holder is stored as the item view's tag, so code holding only the view can reach it.
        itemView.setTag(this);
    }

    public static UJRViewHolder create(Context context, ViewGroup parent, int layoutId) {
        return create(context, parent, layoutId, 0);
    }

    public static UJRViewHolder create(Context context, ViewGroup parent, int layoutId,
                                      int viewType) {
        // Inflating with attachToRoot false gives the view layout params from parent while leaving
        // the attaching to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new UJRViewHolder(context, itemView, parent, viewType);
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemEnabled(boolean enable){
        itemView.setEnabled(enable);
    }

    public UJRViewHolder setButtonOnClicklistener(int viewId, View.OnClickListener listener) {
        // The child must be a Button; any other type fails the cast with ClassCastException.
        Button btn = (Button)findView(viewId);
        btn.setOnClickListener(listener);
        return this;
    }

    public UJRViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public UJRViewHolder setTextSize(String viewId, float size) {
        TextView textView = findView(viewId);
        // The size is in raw pixels, so one value looks smaller on denser screens; the
        // three-argument overload accepts any TypedValue unit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    public UJRViewHolder setTextViewLayoutChangeListener(String viewId, View.OnLayoutChangeListener listener) {
        TextView textView = findView(viewId);
        textView.addOnLayoutChangeListener(listener);
        return this;
    }

    public UJRViewHolder setTextSize(String viewId, float size, int unit) {
        TextView textView = findView(viewId);
        textView.setTextSize(unit, size);
        return this;
    }

    public UJRViewHolder setText(String viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public UJRViewHolder setTextOfMaterialTextView(String viewId, String text) {
        // The generic return is cast at this assignment, so the child must be a MaterialTextView,
        // not just any TextView.
        MaterialTextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public UJRViewHolder setTextColor(String viewId, int color) {
        TextView textView = findView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public UJRViewHolder setImageResource(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public UJRViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public UJRViewHolder setImageResource(String viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public UJRViewHolder setImageDrawable(String viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public UJRViewHolder setImageButtonResource(String viewId, int resId) {
        ImageButton imgBtn = findView(viewId);
        imgBtn.setImageResource(resId);
        return this;
    }

    public UJRViewHolder setButtonText(String viewId, String text) {
        Button btn = findView(viewId);
        btn.setText(text);
        return this;
    }

    public UJRViewHolder setVisibility(String viewId, int visibilityMode) {
        View view = findView(viewId);
        view.setVisibility(visibilityMode);
        return this;
    }

    public UJRViewHolder setButtonOnClickListener(String viewId, View.OnClickListener listener) {
        View btnView = findView(viewId);
        // Both branches set the same listener; anything that is not an ImageButton is cast to
        // Button, so other view types throw ClassCastException.
        if(btnView instanceof ImageButton){
            ImageButton imgbtn = (ImageButton)btnView;
            imgbtn.setOnClickListener(listener);
        }
        else {
            Button btn = (Button)btnView;
            btn.setOnClickListener(listener);
        }
        return this;
    }

    public UJRViewHolder setButtonOnTouchListener(String viewId, View.OnTouchListener listener) {
        View btnView = findView(viewId);
        if(btnView instanceof ImageButton){
            ImageButton imgbtn = (ImageButton) btnView;
            imgbtn.setOnTouchListener(listener);
        }
        else {
            Button btn = (Button) btnView;
            btn.setOnTouchListener(listener);
        }
        return this;
    }

    public UJRViewHolder setSwitchChecked(String viewId, boolean value) {
        Switch toggleButton = findView(viewId);
        toggleButton.setChecked(value);
        return this;
    }

    public boolean getSwitchChecked(String viewId) {
        Switch toggleButton = findView(viewId);
        return toggleButton.isChecked();
    }

    public float getTextSize(String viewId) {
        TextView textView = findView(viewId);
        // TextView.getTextSize returns pixels, matching the two-argument setTextSize but not a
        // size given in sp.
        return textView.getTextSize();
    }

    private <T extends View> T findView(String viewIdName){
        // The name becomes a numeric id through UjTools.GetResourceId and then shares the cache
        // with the int overload, so both ways of naming a view reach the same entry.
        int viewId = UjTools.GetResourceId("id", viewIdName);
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a wrong target type is not caught here but at the caller's assignment,
        // as ClassCastException.
        return (T)view;
    }

    private <T extends View> T findView(int viewId){
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T)view;
    }
}
