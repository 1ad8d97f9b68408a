/*
 * A row that shows one alliance rank's title inside a section of the member picker, drawn from a
 * fixed layout.
 */
package com.dalrolio.ecg.chatui.items;

import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The sub-header of one alliance rank ("level 4") in the member picker.
 */
public class ChoiceFriendRLevelItem extends AbstractSectionableItem<ChoiceFriendRLevelItem.LevelViewHolder, IHeader> {
    private final String title;

    public ChoiceFriendRLevelItem(String title, IHeader header) {
        // Belongs to the given section header, so it is listed under that section.
        super(header);
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by title alone: two ranks with the same title count as one item to the adapter
        // even under different headers; the title must be non-null.
        return o instanceof ChoiceFriendRLevelItem && title.equals(((ChoiceFriendRLevelItem) o).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_friend_item_section;
    }

    @Override
    public LevelViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new LevelViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LevelViewHolder holder, int position, List<Object> payloads) {
        holder.title.setText(title);
    }

    static final class LevelViewHolder extends FlexibleViewHolder {
        final TextView title;

        LevelViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = view.findViewById(R.id.ecg_chatui_friends_item_section_header);
        }
    }
}
