// Stand-in for QuickAction's net.londatiga.android.PopupWindows (served by no registry): a base for
// popups that wraps a PopupWindow around one content view. setIsSetSystemUiVisibility(true) makes
// the popup keep the full-screen (immersive) system UI flags of the game it shows over.
package net.londatiga.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindows {
    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mRootView;
    private boolean mSetSystemUiVisibility;

    public PopupWindows(Context context) {
        mContext = context;
        // No touch interceptor is set; QuickAction's PopupWindows installs one here that dismisses
        // the popup on a touch outside it.
        mWindow = new PopupWindow(context);
    }

    public void setContentView(View root) {
        mRootView = root;
        mWindow.setContentView(root);
    }

    public void setIsSetSystemUiVisibility(boolean set) {
        mSetSystemUiVisibility = set;
    }

    /** Prepares the window before it is shown; a content view must be set first. */
    protected void preShow() {
        if (mRootView == null) {
            throw new IllegalStateException("setContentView was not called");
        }
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(!mSetSystemUiVisibility);
        if (mSetSystemUiVisibility) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        mWindow.setContentView(mRootView);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
