/*
 * A full-screen PopupWindow holding a centred ProgressBar over a dim tint; callers show it against
 * any attached view and dismiss it when the request ends.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * A spinner over the whole screen that blocks touches while a group request runs.
 */
public class LoadingView extends PopupWindow {

    public LoadingView(Context context) {
        super(context);
        FrameLayout root = new FrameLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x33000000));
        // Not focusable, so key events such as back still go to the window beneath.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(false);
    }

    public void show(View anchor) {
        // Skips when already showing or when the anchor is not attached to a window yet, since
        // showing a popup without a window token fails.
        if (!isShowing() && anchor != null && anchor.getWindowToken() != null) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }
}
