/*
 * Wraps a PopupWindow around a RecyclerView driven by MenuAdapter over the shared menuItems list.
 * The setters change the window or adapter at once and return this for chaining. dimBackground and
 * needAnimationStyle take effect only in showAsDropDown. Dimming lowers the activity window's
 * alpha, and the dismiss listener sets it back to 1 however the popup closes.
 */
package com.dalrolio.ecg.chatui.view.floatmenu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under the action bar: a list of MenuItems (titles, icons, toggles) configured
 * by chained setters, then shown under an anchor.
 */
public class PopupMenu {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    public interface OnMenuItemToggleStateChangedListener {
        void onMenuItemToggleChanged(int position, boolean isChecked, CompoundButton view, MenuItem item);
    }

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final RecyclerView recyclerView;
    /**
     * Handed to the adapter; addMenuList appends, so repeated calls add up.
     */
    private final List<MenuItem> menuItems = new ArrayList<>();
    private final MenuAdapter adapter;
    private boolean dimBackground;
    private boolean needAnimationStyle;

    public PopupMenu(Activity activity) {
        this.activity = activity;
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setBackgroundResource(R.color.ecg_chatui_layout_background);
        adapter = new MenuAdapter(activity, this, menuItems, false);
        recyclerView.setAdapter(adapter);
        // Wrap-content size until setWidth or setHeight is called; the last argument makes the
        // window focusable.
        popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background, transparent here, is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    public PopupMenu setHeight(int height) {
        popupWindow.setHeight(height);
        return this;
    }

    public PopupMenu setWidth(int width) {
        popupWindow.setWidth(width);
        return this;
    }

    public PopupMenu showIcon(boolean show) {
        adapter.setShowIcon(show);
        return this;
    }

    public PopupMenu dimBackground(boolean dim) {
        this.dimBackground = dim;
        return this;
    }

    public PopupMenu needAnimationStyle(boolean need) {
        this.needAnimationStyle = need;
        return this;
    }

    public PopupMenu addMenuList(List<MenuItem> list) {
        menuItems.addAll(list);
        // Hands the same list over again after appending, so the adapter sees all items added so
        // far.
        adapter.setData(menuItems);
        return this;
    }

    public PopupMenu setOnMenuItemToggleStateChanageListener(OnMenuItemToggleStateChangedListener listener) {
        adapter.setOnMenuItemToggleStateChanageListener(listener);
        return this;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (needAnimationStyle) {
            // Set before showing, since a PopupWindow applies its animation when it is shown.
            popupWindow.setAnimationStyle(R.style.ChatUIPopupMenuAnimation);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        // Dimming is read at show time, so dimBackground must be set before this call.
        if (dimBackground) {
            setBackgroundAlpha(0.7f);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 0.7 dims the whole activity while the menu is shown and 1 restores it; setAttributes
        // re-applies the changed parameters so the window takes them.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
