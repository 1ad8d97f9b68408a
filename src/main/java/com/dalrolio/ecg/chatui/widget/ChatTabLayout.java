/*
 * Builds one weighted item per ChatTab and keeps at most one selected, notifying a listener only
 * when the selection actually moves. Child index always equals tab index because setTabs adds
 * items in list order, which select, getTabItem and setTabTip rely on. Unread counts are capped
 * for display.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.lanvetor.chatui.sdk.R;

import java.util.List;

/**
 * The chat's tab strip: one ChatTabItem per tab of ChatTabManager, one selected; unread counts as
 * tips on the tabs.
 */
public class ChatTabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int index, ChatTab tab);
    }

    private List<ChatTab> mTabs;
    /**
     * -1 means no tab selected yet.
     */
    private int mSelected = -1;
    private OnTabSelectedListener mListener;

    public ChatTabLayout(Context context) {
        this(context, null);
    }

    public ChatTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /** Builds one tab item per tab, titled by ChatTabManager. */
    public void setTabs(List<ChatTab> tabs) {
        removeAllViews();
        mTabs = tabs;
        // Reset so the first select after new tabs always reaches the listener, even at the old
        // index.
        mSelected = -1;
        for (int i = 0; i < tabs.size(); i++) {
            // Copied into a final so each click listener selects its own tab.
            final int index = i;
            // Inflated without attaching, then added with width 0 and weight 1 so all tabs share
            // the width equally.
            ChatTabItem item = (ChatTabItem) LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_chat_tab_item, this, false);
            item.setTab(tabs.get(i));
            item.setTitle(ChatTabManager.get().getTitleByTab(tabs.get(i)), 0);
            item.setTitleSelected(false);
            item.setIndicate(false);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void select(int index) {
        // A null tab list or an out-of-range index is ignored silently.
        if (mTabs == null || index < 0 || index >= mTabs.size()) {
            return;
        }
        // Every child is refreshed, so selected state and title style never disagree.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
            ((ChatTabItem) getChildAt(i)).setTitleSelected(i == index);
        }
        // Reselecting the current tab still refreshes the visuals but does not call the listener.
        boolean changed = mSelected != index;
        mSelected = index;
        if (changed && mListener != null) {
            mListener.onTabSelected(index, mTabs.get(index));
        }
    }

    public ChatTabItem getTabItem(ChatTab tab) {
        // Found with indexOf, so equals decides the match; an unknown tab or no tabs gives null.
        int index = mTabs == null ? -1 : mTabs.indexOf(tab);
        return index < 0 ? null : (ChatTabItem) getChildAt(index);
    }

    /** Shows the unread count on the tab; 0 hides it. */
    public void setTabTip(ChatTab tab, int count) {
        ChatTabItem item = getTabItem(tab);
        if (item != null) {
            // 150 shows "99+", 7 shows "7"; 0 still sets the text "0" but passes false so the tip
            // is not shown.
            item.setIndicate(count > 99 ? "99+" : String.valueOf(count), count > 0);
        }
    }
}
