/*
 * Draws a TextView's text with an outline by painting the same string twice: first with a
 * stroke-style Paint, then with the view's own fill paint. The stroke paint is created lazily by
 * getStrokePaint, configured from XML attributes or the outline setters, and kept in step on
 * typeface and text size. onDraw is gated by two SwitchManager flags, which edit mode bypasses.
 * When both allow it, onDraw rebuilds any ellipsized text from the layout and places one line by
 * gravity, clip bounds and padding.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

public class OuterStrokeTextView extends AppCompatTextView {
    private final String TAG = "OuterStrokeTextView";
    /**
     * Stays null until getStrokePaint creates it; while null, onDraw returns before drawing once
     * the first flag check passes.
     */
    private Paint mStrokePaint;
    private Rect rect = new Rect();
    /**
     * Left edge of the canvas clip, kept from the last draw whose clip spanned the full view
     * width.
     */
    private int mLeft;

    public OuterStrokeTextView(Context context) {
        this(context, null);
    }

    public OuterStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OuterStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OuterStrokeTextView);
        // Both a non-zero color and a positive width are needed before the stroke paint is created
        // here; getDimensionPixelSize gives a whole pixel count.
        int color = a.getColor(R.styleable.OuterStrokeTextView_outlineColor, 0);
        float width = a.getDimensionPixelSize(R.styleable.OuterStrokeTextView_outlineWidth, 0);
        if (color != 0 && width > 0) {
            getStrokePaint().setColor(color);
            getStrokePaint().setStrokeWidth(width);
        }
        a.recycle();
    }

    private void initStrokePaint() {
        if (mStrokePaint == null) {
            mStrokePaint = new Paint();
            // Text size, typeface, flags and alpha are copied when the paint is first
            // created; the text size is copied again before each draw.
            mStrokePaint.setTextSize(getPaint().getTextSize());
            mStrokePaint.setTypeface(getPaint().getTypeface());
            mStrokePaint.setFlags(getPaint().getFlags());
            mStrokePaint.setAlpha(getPaint().getAlpha());
            // STROKE style paints only the glyph outlines, so the fill pass drawn afterwards
            // covers their inner half.
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        getStrokePaint().setTypeface(tf);
        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Only tf reaches the stroke paint; the style argument affects the view's own paint alone.
        getStrokePaint().setTypeface(tf);
        super.setTypeface(tf, style);
    }

    private Paint getStrokePaint(){
        if (mStrokePaint == null) {
            initStrokePaint();
        }
        return mStrokePaint;
    }

    /**
     * 设置描边颜色
     */
    public void setOutlineColor(int color) {
        getStrokePaint().setColor(color);
        invalidate();
    }
    /**
     * 设置描边宽度
     */
    public void setOutlineWidth(float width) {
        getStrokePaint().setStrokeWidth(width * 2);
        getStrokePaint().setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!isInEditMode() && !SwitchManager.get().isStrokeBugFixEnable()){
            super.onDraw(canvas);
            return;
        }

        if (mStrokePaint == null) {
            return;
        }
        // Refreshed on each draw so text size changes made after creation reach the outline.
        mStrokePaint.setTextSize(getPaint().getTextSize());
        if (getText() == null) {
            return;
        }
        String renderText = getText().toString();
        if(isInEditMode() || SwitchManager.get().isAndroidStrokeOptEnable()) {
            int lineCount = getLineCount();
            TextUtils.TruncateAt ellipsize = getEllipsize();
            if (ellipsize == TextUtils.TruncateAt.START) {
                // START keeps the tail: for "abcdefgh" with 3 ellipsized characters, substring(3)
                // gives "...defgh".
                int elCount = getLayout().getEllipsisCount(0);
                if (elCount > 0) {
                    renderText = "..." + getText().toString().substring(elCount);
                }
            } else if (ellipsize == TextUtils.TruncateAt.END) {
                // END uses the last line's count: for "abcdefgh" with count 3, the text becomes
                // "abcde...".
                int elCount = getLayout().getEllipsisCount(lineCount - 1);
                if (elCount > 0) {
                    renderText = getText().toString().substring(0, getText().length() - elCount) + "...";
                }
            } else if (ellipsize == TextUtils.TruncateAt.MIDDLE) {
                boolean singleLine = false;
                // isSingleLine needs API 29; on older devices only maxLines of 1 selects the
                // middle case.
                if (Build.VERSION.SDK_INT >= 29) {
                    singleLine = isSingleLine();
                }
                if (singleLine || getMaxLines() == 1) {
                    int elCount = getLayout().getEllipsisCount(0);
                    int elStart = getLayout().getEllipsisStart(0);
                    if (elCount > 0) {
                        // With start 3 and count 2, "abcdefgh" becomes "abc" + "..." + "fgh".
                        renderText = getText().toString().substring(0, elStart) + "..." + getText().toString().substring(elStart + elCount);
                    }
                }
            }
        }
        canvas.getClipBounds(rect);
        if (rect.right - rect.left == getWidth()) {
            mLeft = rect.left;
        }
        float baseline = getBaseline();
        int gravity = getGravity();
        float left=0;
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            // Compound padding minus plain padding is the width of a left drawable and its
            // padding; getPaddingLeft is added back at draw time, e.g. 40 - 10 = 30, drawn at
            // mLeft + 10 + 30.
            left = getCompoundPaddingLeft() - getPaddingLeft();
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            // Alignment is measured on the ellipsized renderText, so with ellipsis the right and
            // centered positions follow the shortened width.
            left = getWidth() - getStrokePaint().measureText(renderText) - getCompoundPaddingRight() - getPaddingLeft();
        } else {
            // Centers in the space between compound paddings: width 200, text 80, paddings 10 and
            // 10 give (200 - 80 - 20) / 2 = 50.
            left = (getWidth() - getStrokePaint().measureText(renderText) - getCompoundPaddingLeft() - getCompoundPaddingRight()) / 2;
        }
        
        // The offset above is computed even when this branch falls back to normal drawing.
        if(!isInEditMode() && !SwitchManager.get().isAndroidStrokeOptEnable()){
            super.onDraw(canvas);
            return;
        }
        // Stroke first, then the fill on top of it
        canvas.drawText(renderText, mLeft + getPaddingLeft() + left, rect.top + baseline, getStrokePaint());
        TextPaint mPaint=getPaint();
        // Setting the current text color on each draw lets state-based color changes show in the
        // fill.
        mPaint.setColor(getCurrentTextColor());
        canvas.drawText(renderText, mLeft + getPaddingLeft() + left, rect.top + baseline, mPaint);
    }

}
