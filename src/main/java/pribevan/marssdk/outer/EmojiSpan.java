/*
 * Image span that draws its drawable centered on the midline between the text's ascent and
 * descent. EmojiTextBuilder uses it for inline emoji.
 */
package pribevan.marssdk.outer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // Saved so that the translate below does not shift anything drawn after this span.
        canvas.save();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The height comes from the bounds, so bounds must be set before drawing; EmojiTextBuilder
        // sets them to the intrinsic size.
        float height = drawable.getBounds().height();
        // Center the drawable vertically on the text line
        float transY = y + (fontMetrics.ascent + fontMetrics.descent) / 2 - height / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
