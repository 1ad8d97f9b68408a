/*
 * A FlexibleAdapter conversation row. It reuses ConversationAdapter's binding through a
 * BaseViewHolder and attaches the row to a swipe menu through ViewBinderHelper. Taps on its
 * content and menu buttons go to a ConversationItemClickListener by adapter position. Rows are
 * equal by ConversationAdapter.keyOf of their conversation.
 */
package com.dalrolio.ecg.chatui.items.conversationlist;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.items.ConversationItemClickListener;
import com.dalrolio.ecg.chatui.view.swipe.ViewBinderHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.lanvetor.chatui.sdk.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A conversation row of the flexible conversation list, with its swipe menu (read, pin, delete);
 * taps report to the ConversationItemClickListener with the row's position.
 */
public class ConversationListItem extends AbstractSectionableItem<ConversationListItem.ConversationViewHolder, IHeader> {
    private final IConversationView conversation;
    private final ViewBinderHelper binderHelper;
    /**
     * Prefix of the key under which the row's swipe state is bound.
     */
    private final String tag;
    private ConversationItemClickListener listener;

    public ConversationListItem(IConversationView conversation, ViewBinderHelper binderHelper, String tag) {
        super(null);
        this.conversation = conversation;
        this.binderHelper = binderHelper;
        this.tag = tag;
    }

    public IConversationView getConversation() {
        return conversation;
    }

    public void setOnConversationItemClickListener(ConversationItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when keyOf gives equal keys, so a rebuilt item for the same conversation matches
        // the old one; keyOf must not return null.
        return o instanceof ConversationListItem && ConversationAdapter.keyOf(conversation).equals(ConversationAdapter.keyOf(((ConversationListItem) o).conversation));
    }

    @Override
    public int hashCode() {
        return ConversationAdapter.keyOf(conversation).hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_conversation_item;
    }

    @Override
    public ConversationViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ConversationViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final ConversationViewHolder holder, int position, List<Object> payloads) {
        ConversationAdapter.bindConversation(holder.helper, conversation);
        // Room for three menu buttons: read, pin and delete.
        int menuWidth = 3 * holder.itemView.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_conversation_menu_width);
        // The swipe key joins tag and conversation key, e.g. "main" and "c1" give "main:c1"; a
        // view model without a conversation gets a width of 0.
        binderHelper.bind(holder.itemView, tag + ":" + ConversationAdapter.keyOf(conversation), conversation.getConversation() == null ? 0 : menuWidth);
        // One listener serves all four views and tells them apart by view id; any id other than
        // the three buttons opens the chat.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because rows move after binding; a negative
                // value (no position) drops the tap, as does a missing listener.
                int pos = holder.getAdapterPosition();
                if (listener == null || pos < 0) {
                    return;
                }
                if (v.getId() == R.id.ecg_fl_conversation_read) {
                    listener.onReadClick(pos);
                } else if (v.getId() == R.id.ecg_fl_conversation_top) {
                    listener.onTopClick(pos);
                } else if (v.getId() == R.id.ecg_fl_conversation_confirm_delete) {
                    listener.onConfirmDeleteClick(pos);
                } else {
                    listener.onChatClick(pos);
                }
            }
        };
        // Listeners are set again on every bind, so a recycled row never reports to the listener
        // of the item it showed before.
        holder.helper.setOnClickListener(R.id.ecg_chatui_conversation_content, click)
                .setOnClickListener(R.id.ecg_fl_conversation_read, click)
                .setOnClickListener(R.id.ecg_fl_conversation_top, click)
                .setOnClickListener(R.id.ecg_fl_conversation_confirm_delete, click);
    }

    static final class ConversationViewHolder extends FlexibleViewHolder {
        final BaseViewHolder helper;

        ConversationViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // The BaseViewHolder wrapper is what ConversationAdapter.bindConversation takes.
            helper = new BaseViewHolder(view);
        }
    }
}
