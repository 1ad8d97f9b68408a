/*
 * A foldable FlexibleAdapter section header whose title shows how many entries of a shared choice
 * map are true, with an arrow for the fold state and an optional divider. The map is read on every
 * bind, so the count changes only when the adapter rebinds the header.
 */
package com.dalrolio.ecg.chatui.items;

import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * A section of the member picker (recent contacts, alliance members) that folds its rows; the
 * title tells how many of its members are chosen.
 */
public class ChoiceFriendExpandableHeaderItem extends AbstractExpandableHeaderItem<ChoiceFriendExpandableHeaderItem.HeaderViewHolder, ISectionable> {
    private final String id;
    /**
     * Friend id to chosen state, shared with whoever records the choices; only TRUE values count.
     */
    private final Map<String, Boolean> choiceMap;
    private String title;
    private boolean hasClan;

    public ChoiceFriendExpandableHeaderItem(int selectMode, String id, Map<String, Boolean> choiceMap, ArrayList<String> stableIds) {
        this.id = id;
        this.choiceMap = choiceMap;
        // Sections start unfolded.
        setExpanded(true);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** A section of alliance members follows this one: a divider closes this section. */
    public void setHasClan(boolean hasClan) {
        this.hasClan = hasClan;
    }

    @Override
    public boolean equals(Object o) {
        // Headers are equal by id, which must not be null for equals and hashCode to work.
        return o instanceof ChoiceFriendExpandableHeaderItem && id.equals(((ChoiceFriendExpandableHeaderItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_choice_friend_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HeaderViewHolder holder, int position, List<Object> payloads) {
        int chosen = 0;
        if (choiceMap != null) {
            for (Boolean value : choiceMap.values()) {
                // e.g. {a:true, b:false, c:null} counts 1 and shows "title (1)"; with no TRUE
                // entries the title shows without a number.
                chosen += Boolean.TRUE.equals(value) ? 1 : 0;
            }
        }
        holder.title.setText(chosen > 0 ? title + " (" + chosen + ")" : title);
        // The arrow turns 90 degrees when unfolded and lies flat when folded.
        holder.arrow.setRotation(isExpanded() ? 90 : 0);
        // GONE rather than INVISIBLE, so a header without a following alliance section takes no
        // divider space.
        holder.divider.setVisibility(hasClan ? View.VISIBLE : View.GONE);
    }

    static final class HeaderViewHolder extends ExpandableViewHolder {
        final TextView title;
        final View arrow;
        final View divider;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            title = view.findViewById(R.id.title);
            arrow = view.findViewById(R.id.ecg_chatui_header_arrow);
            divider = view.findViewById(R.id.ecg_chatui_friends_item_divider);
        }
    }
}
