/*
 * Builds styled text by appending plain strings and emoji drawables. Each emoji is stored as a
 * seven-character placeholder covered by an EmojiSpan.
 */
package pribevan.marssdk.outer;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class EmojiTextBuilder {

    private SpannableStringBuilder text = new SpannableStringBuilder();

    public EmojiTextBuilder append(String content) {
        text.append(content);
        return this;
    }

    public EmojiTextBuilder appendEmoji(Drawable emojiDrawable) {
        // EmojiSpan reads the bounds height to center itself, so the bounds are set to the
        // intrinsic size here.
        emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(), emojiDrawable.getIntrinsicHeight());
        EmojiSpan emojiSpan = new EmojiSpan(emojiDrawable);
        int start = text.length();
        text.append("[smile]");
        // The span covers exactly the placeholder: 7 is the length of "[smile]", so the
        // placeholder and this end offset must change together.
        text.setSpan(emojiSpan, start, start + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        // Returns the live builder, not a copy, so later append calls change text that was already
        // handed out.
        return text;
    }
}
