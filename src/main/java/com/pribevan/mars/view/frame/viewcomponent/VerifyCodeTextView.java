/*
 * One cell of a code display: a text view above an underline whose color marks focus. Each
 * constructor inflates the item layout into this ConstraintLayout and looks up both children, and
 * the setters rely on that having run.
 */
package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjTools;

public class VerifyCodeTextView extends ConstraintLayout {

    private View viewLine;
    private MaterialTextView textView;

    public VerifyCodeTextView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public VerifyCodeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VerifyCodeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, UjTools.GetResourceId("layout", "view_verifycode_item"), this);
        textView = findViewById(UjTools.GetResourceId("id","vf_textView"));
        viewLine = findViewById(UjTools.GetResourceId("id","vf_viewLine"));
    }

    /**
     * Blue #03a9f5 marks the focused cell and dark gray an unfocused one; resetViewLineColor sets
     * opaque white, a third state apart from unfocused.
     */
    public void setFocus(boolean isDo){
        if(isDo){
            setViewLineColor("#03a9f5");
        }
        else{
            setViewLineColor("#FF424242");
        }
    }

    public void resetViewLineColor() {
        setViewLineColor("#FFFFFFFF");
    }

    private void setViewLineColor(String hex) {
        // Color.parseColor reads #RRGGBB as opaque or #AARRGGBB with alpha first, and throws
        // IllegalArgumentException on other forms.
        viewLine.setBackgroundColor(Color.parseColor(hex));
    }

    public String getTextToString() {
        return textView.getText().toString();
    }

    public void setText(String _text) {
        textView.setText(_text);
    }

    public void setTextSize(float size){
        // The one-argument TextView.setTextSize reads the value in scaled pixels (sp), unlike
        // UJRViewHolder's pixel-based overload.
        textView.setTextSize(size);
    }
}
