/*
 * A foldable header for pinned conversation rows that shows their count and the fold arrow.
 * Whenever the user toggles it, it copies its fold state into the static CustomFragment.isExpand.
 * bindViewData is shared by binding and toggling, so both draw the same title and arrow.
 */
package com.dalrolio.ecg.chatui.items.conversationlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.lanvetor.chatui.sdk.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * The pinned conversations, under a header that folds them ("pinned (n)" and an arrow); the fold
 * state is the conversation list's (CustomFragment.isExpand).
 */
public class ConversationStickyHeader extends AbstractExpandableHeaderItem<ConversationStickyHeader.HeaderViewHolder, ConversationListItem> {

    /** Shows the count of pinned conversations and which way they fold. */
    public static void bindViewData(TextView title, ImageView arrow, boolean expanded, int count) {
        // Either view may be null; each is updated only when present.
        if (title != null) {
            // e.g. three pinned rows give the localized pinned label followed by " (3)".
            title.setText(LanguageManager.getLangKey(LanguageKey.KEY_STICKY_ON_TOP) + " (" + count + ")");
        }
        if (arrow != null) {
            // Turned 180 degrees when unfolded, flat when folded.
            arrow.setRotation(expanded ? 180 : 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, so the adapter treats any two of these headers as the
        // same item.
        return o instanceof ConversationStickyHeader;
    }

    @Override
    public int hashCode() {
        return ConversationStickyHeader.class.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_conversation_sticky_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HeaderViewHolder holder, int position, List<Object> payloads) {
        bindViewData(holder.title, holder.arrow, isExpanded(), getSubItemsCount());
    }

    static final class HeaderViewHolder extends ExpandableViewHolder {
        final TextView title;
        final ImageView arrow;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            title = view.findViewById(R.id.tv_fold_top_conv);
            arrow = view.findViewById(R.id.iv_top_conv_arrow);
        }

        @Override
        protected void toggleExpansion() {
            super.toggleExpansion();
            // The item is looked up again after the toggle; any other item type at this position
            // leaves the shared state as it was.
            Object item = mAdapter.getItem(getFlexibleAdapterPosition());
            if (!(item instanceof ConversationStickyHeader)) {
                return;
            }
            ConversationStickyHeader header = (ConversationStickyHeader) item;
            // The static field keeps the fold state outside this item.
            CustomFragment.isExpand = header.isExpanded();
            // Redraws the title and arrow at once from the header's new state.
            bindViewData(title, arrow, header.isExpanded(), header.getSubItemsCount());
        }
    }
}
