/*
 * Overrides setText to find bracketed codes of letters, digits and underscores and look up each
 * one's drawable in EmojiManager. An ImageSpan covers each whole "[code]" run. The builder copies
 * the original CharSequence, so existing spans survive. The buffer type switches to SPANNABLE only
 * when at least one code was replaced.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalrolio.ecg.chatui.emoji.EmojiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that draws the emoji codes in its text ("[code]") as their pictures, at the size
 * of the text; codes without a picture stay as text. Other spans of the text are kept.
 */
public class EmojiTextView extends AppCompatTextView {
    /**
     * Group 1 is the code without brackets; "[]" and "[a b]" do not match.
     */
    private static final Pattern EMOJI = Pattern.compile("\\[([A-Za-z0-9_]+)\\]");

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text with no '[' skips the regex entirely.
        if (text != null && text.length() > 0 && text.toString().indexOf('[') >= 0) {
            SpannableStringBuilder builder = null;
            Matcher matcher = EMOJI.matcher(text);
            int size = (int) getTextSize();
            while (matcher.find()) {
                int resId = EmojiManager.getInstance().findEmojiRes(matcher.group(1));
                // A resource id of zero or less means the code has no picture, so it stays plain
                // text.
                if (resId <= 0) {
                    continue;
                }
                Drawable drawable = getResources().getDrawable(resId);
                // Square bounds at the text size in pixels; for example, 42px text gives 42x42
                // pictures.
                drawable.setBounds(0, 0, size, size);
                if (builder == null) {
                    // Created only on the first real match, so text with only unknown codes passes
                    // through as the same object.
                    builder = new SpannableStringBuilder(text);
                }
                builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (builder != null) {
                text = builder;
                type = BufferType.SPANNABLE;
            }
        }
        super.setText(text, type);
    }
}
