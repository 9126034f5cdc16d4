/*
 * Code-entry field that keeps the cursor after the last character and drops rapid repeat taps: any
 * selection change jumps to the text end, and an ACTION_DOWN within 500 ms of the previous one is
 * ignored.
 */
package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class VerifyCodeEditText extends AppCompatEditText {

    private long lastTouchTime = 0;

    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection, even a range, collapses to a cursor at the end, so characters can only be
        // added or deleted at the end.
        this.setSelection(this.getText().length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()== MotionEvent.ACTION_DOWN){
            long currentTime = System.currentTimeMillis();
            // swallow a second touch within 500 ms
            if(currentTime - lastTouchTime < 500){
                // Updated even on a swallowed tap, so the window slides: taps at 0, 300 and 700 ms
                // drop both later ones, since 700 − 300 = 400 < 500.
                lastTouchTime = currentTime;
                return true;
            }
            lastTouchTime = currentTime;
        }
        return super.onTouchEvent(event);
    }

    public void setCode(String code){
        setText(code);
    }
}
