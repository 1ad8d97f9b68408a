/*
 * Registers a global-layout listener on the activity's decor view. On every layout pass it
 * measures how far the visible window frame reaches below the view's top on screen. It sets the
 * view's layout height to that distance while a keyboard seems shown, and to MATCH_PARENT
 * otherwise. Both the layout listener and the attach listener are removed when the view is
 * detached, and each call adds its own pair.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * The older fix for adjustResize in full-screen windows (Android issue 5497): while the keyboard
 * is shown, the chat view's height shrinks to the part of the window the keyboard leaves.
 */
public class AndroidBug5497Workaround {
    public static void assistActivity(Activity activity, final View view) {
        if (activity == null || view == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The height last seen; it starts at 0, so the first pass goes on unless its height is
            // 0 too.
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Example: a visible frame ending at 1500 and the view's top at 100 on screen give
                // a usable height of 1400.
                int usableHeight = visible.bottom - location[1];
                // Unchanged heights are skipped so that the requestLayout below does not start
                // pass after pass.
                if (usableHeight == usableHeightPrevious) {
                    return;
                }
                usableHeightPrevious = usableHeight;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The height is already recorded, so a later pass with the same height will not
                // try again.
                if (params == null) {
                    return;
                }
                // A keyboard is assumed when more than a quarter of the decor's height lies below
                // the visible frame. Example: decor 2000 and frame bottom 1400 give 600 > 500, so
                // it counts as shown; a 120 px navigation bar does not.
                boolean keyboardShown = decor.getHeight() - visible.bottom > decor.getHeight() / 4;
                params.height = keyboardShown ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
                view.requestLayout();
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing the listener from the decor's observer stops it from holding the view
                // and activity after the view leaves the window; the attach listener then removes
                // itself.
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
