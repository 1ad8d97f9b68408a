/*
 * Hides the soft keyboard for an activity, and pads a view's bottom by the height the keyboard
 * covers so its content stays above it. assistActivity records the view's bottom padding once,
 * then adds a global-layout listener to the decor view. On every layout pass the listener measures
 * how much of the view lies below the visible window frame and sets the bottom padding to the
 * recorded value plus that amount. The listener is removed when the view is detached.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard and the chat: hides it, and keeps a chat view's content above it in the
 * game's full-screen window (where adjustResize does not work) by padding the view's bottom.
 */
public class KeyboardHelper {
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        // Any view in the window supplies the token: the given one, else the focused view, else
        // the decor view.
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    /** While the view is attached, its bottom padding follows the keyboard's height. */
    public static void assistActivity(Activity activity, final View view) {
        if (activity == null || view == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        // Captured once, so the keyboard's height is always added to the view's own padding and
        // never to a value already padded.
        final int paddingBottom = view.getPaddingBottom();
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Example: a view with its top at 200 and height 1800 ends at 2000, and a visible
                // frame ending at 1300 leaves 700 px covered. With a 2000 px decor, 700 exceeds
                // 500 and becomes the added padding.
                int covered = location[1] + view.getHeight() - visible.bottom;
                // less than a quarter of the screen covered: no keyboard, only system bars
                int keyboard = covered > decor.getHeight() / 4 ? covered : 0;
                // setPadding asks for a layout, which runs this listener again. Padding changes
                // neither the view's height nor its position, so the next pass computes the same
                // value and stops here.
                if (view.getPaddingBottom() != paddingBottom + keyboard) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom + keyboard);
                }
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
                // after the view leaves the window; the attach listener then removes itself.
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
