/*
 * Binds conversation rows and gives each one a swipe menu through ViewBinderHelper. The helper
 * identifies a row by tag plus keyOf, and opening one row is set to close the others. saveStates
 * and restoreStates pass the helper's state through a Bundle. Filtering works as in the member
 * adapter: originValue keeps the full list and publishResults swaps only mData.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.os.Bundle;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.view.swipe.ViewBinderHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The conversation list (the plain form): avatar, title and last message a row, with a swipe menu
 * (read, pin, delete) whose taps, like taps on the row, go to the child click listener. The filter
 * keeps the conversations whose title contains the text (all for null).
 */
public class ConversationAdapter extends BaseQuickAdapter<IConversationView, BaseViewHolder> implements Filterable {
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Prefixed to every swipe key as tag + ":" + keyOf(item).
     */
    private final String tag;
    private List<IConversationView> originValue = new ArrayList<>();

    public ConversationAdapter(String tag) {
        super(R.layout.ecg_chatui_conversation_item);
        this.tag = tag;
        // Only one row's menu may be open at a time.
        binderHelper.setOpenOnlyOne(true);
    }

    public ViewBinderHelper getBinderHelper() {
        return binderHelper;
    }

    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    public void closeAll() {
        binderHelper.closeAll();
    }

    public void reset() {
        binderHelper.reset();
        // Rebinds every row so each is bound to the helper again after its state is cleared.
        notifyDataSetChanged();
    }

    @Override
    public void setNewData(List<IConversationView> data) {
        // Null becomes an empty list; a non-null list is kept as given, not copied.
        originValue = data == null ? new ArrayList<IConversationView>() : data;
        // The shown rows get a copy, so the filter's reassignment of mData never changes
        // originValue.
        super.setNewData(new ArrayList<>(originValue));
    }

    @Override
    protected void convert(BaseViewHolder helper, IConversationView item) {
        bindConversation(helper, item);
        // Three menu cells (read, pin, delete): a 60px cell width gives a 180px menu.
        int menuWidth = 3 * helper.itemView.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_conversation_menu_width);
        // A row without a conversation is bound with menu width 0; a conversation row's key looks
        // like tag + ":" + channelType + ":" + channelId.
        binderHelper.bind(helper.itemView, tag + ":" + keyOf(item), item.getConversation() == null ? 0 : menuWidth);
        helper.addOnClickListener(R.id.ecg_chatui_conversation_content)
                .addOnClickListener(R.id.ecg_fl_conversation_read)
                .addOnClickListener(R.id.ecg_fl_conversation_top)
                .addOnClickListener(R.id.ecg_fl_conversation_confirm_delete);
    }

    /** The conversation's channel, or the entry row's title. */
    public static String keyOf(IConversationView item) {
        // For an entry row, String.valueOf turns a null title into "null", so all untitled entry
        // rows share one key.
        return item.getConversation() == null ? String.valueOf(item.getTitle())
                : item.getConversation().getChannelType() + ":" + item.getConversation().getChannelId();
    }

    /** Avatar, title, last message and unread count of one conversation row. */
    public static void bindConversation(BaseViewHolder helper, IConversationView item) {
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        // With unread messages the count follows the title: "Team (3)".
        helper.setText(R.id.ecg_chatui_friends_item_title, item.hasUnread() ? item.getTitle() + " (" + item.getUnreadCount() + ")" : item.getTitle());
        // A draft, when present, replaces the last message text.
        CharSequence content = item.hasDraft() ? item.getDraft() : item.getContent();
        helper.setText(R.id.ecg_chatui_friends_item_des, content == null ? "" : content);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<IConversationView> list = new ArrayList<>();
                // Unlike the member filter, null keeps every row, untitled ones included; an empty
                // text keeps only rows that have a title.
                String text = constraint == null ? null : constraint.toString().toLowerCase(Locale.ROOT);
                for (IConversationView view : originValue) {
                    if (text == null || view.getTitle() != null && view.getTitle().toString().toLowerCase(Locale.ROOT).contains(text)) {
                        list.add(view);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // mData is replaced directly so originValue stays the full list.
                mData = (List<IConversationView>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
