/*
 * Turns touches on a TextView into clicks on the ClickableSpan under the finger, and returns false
 * for everything else so the touch goes on to the row. The shared instance keeps no state, so one
 * object serves every TextView.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A touch listener for message texts: a tap on a link (ClickableSpan) clicks it, every other touch
 * is left to the row, so the list still scrolls and long-presses.
 */
public class MyLinkMovementMethod implements View.OnTouchListener {
    private static final MyLinkMovementMethod sInstance = new MyLinkMovementMethod();

    public static MyLinkMovementMethod getInstance() {
        return sInstance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Only DOWN and UP are examined; moves and cancels pass through so the list can scroll.
        if (!(v instanceof TextView) || (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)) {
            return false;
        }
        TextView widget = (TextView) v;
        if (!(widget.getText() instanceof Spanned) || widget.getLayout() == null) {
            return false;
        }
        // Converts the touch point to layout coordinates by removing the padding and adding the
        // text's own scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        // A touch beside a line's text would map to the nearest offset, and so to a link at the
        // line's end; such touches are let through instead.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) widget.getText()).getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        // DOWN on a link is consumed as well, so the gesture stays with this view, but only UP
        // clicks. When spans overlap, the first one returned wins.
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
        }
        return true;
    }
}
