/*
 * Shows or hides a footer view over the list on every draw pass. The footer becomes visible while
 * the header is expanded and its row at the stored footer position lies below the list's bottom
 * edge or after the rows on screen, and the header's sub-item count is bound into it each time. A
 * tap on the footer collapses that header through the list's FlexibleAdapter. setStickyFooterView
 * and setStickyFooterPosition must both be called before anything shows. The list is only captured
 * by onDrawOver, so a tap before the first draw does nothing.
 */
package com.dalrolio.ecg.chatui.items.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.items.conversationlist.ConversationStickyHeader;
import com.lanvetor.chatui.sdk.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Keeps the fold bar of the pinned conversations at the bottom of the list while they are unfolded
 * and their last row (at the footer position) is below the visible part; a tap on it folds them.
 */
public class BottomStickyItemDecoration extends RecyclerView.ItemDecoration {
    private View footerView;
    /**
     * -1 means no position is set, and onDrawOver then keeps the footer gone.
     */
    private int footerPosition = -1;
    private ConversationStickyHeader header;
    /**
     * Captured on each onDrawOver, because fold() needs it to reach the adapter.
     */
    private RecyclerView recyclerView;

    public BottomStickyItemDecoration(Context context) {
    }

    public void setStickyFooterView(View footerView) {
        this.footerView = footerView;
        // The click listener is set on the view itself, so setting a new footer view leaves the
        // old one still calling fold().
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fold();
            }
        });
    }

    public void setStickyFooterPosition(int position, ConversationStickyHeader header) {
        this.footerPosition = position;
        this.header = header;
    }

    private void fold() {
        if (header == null || recyclerView == null || !(recyclerView.getAdapter() instanceof FlexibleAdapter)) {
            return;
        }
        FlexibleAdapter adapter = (FlexibleAdapter) recyclerView.getAdapter();
        adapter.collapse(adapter.getGlobalPositionOf(header));
        // Records in the shared static flag that the list is no longer expanded.
        CustomFragment.isExpand = false;
        // Hidden at once rather than waiting for the next draw pass.
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        recyclerView = parent;
        if (footerView == null) {
            return;
        }
        boolean show = false;
        if (header != null && footerPosition >= 0 && header.isExpanded()) {
            // null when that row is not laid out, which means it is scrolled off in one direction
            // or the other.
            RecyclerView.ViewHolder last = parent.findViewHolderForAdapterPosition(footerPosition);
            // Example: with footerPosition 12, the first child at position 3 and row 12 not bound,
            // 3 < 12 means the row is further down and the bar shows. A first child at 15 means
            // the row is above, and the bar stays gone. If row 12 is bound, the bar shows only
            // while its bottom is past the list's height.
            show = last == null ? firstVisible(parent) < footerPosition : last.itemView.getBottom() > parent.getHeight();
            // Rebound on every draw so the count follows sub-items added or removed under the
            // header.
            ConversationStickyHeader.bindViewData((TextView) footerView.findViewById(R.id.tv_fold_top_conv),
                    (ImageView) footerView.findViewById(R.id.iv_top_conv_arrow), true, header.getSubItemsCount());
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        // Visibility is changed only when it differs, because this runs every frame and a change
        // to or from GONE asks for a new layout.
        if (footerView.getVisibility() != visibility) {
            footerView.setVisibility(visibility);
        }
    }

    private static int firstVisible(RecyclerView parent) {
        // An empty list gives MAX_VALUE, which is never below a footer position, so the bar stays
        // hidden.
        return parent.getChildCount() == 0 ? Integer.MAX_VALUE : parent.getChildAdapterPosition(parent.getChildAt(0));
    }
}
