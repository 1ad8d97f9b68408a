/*
 * Base class for friend rows of a FlexibleAdapter list; rows are equal by id rather than by
 * friend, so the adapter tells apart two rows of one friend.
 */
package com.dalrolio.ecg.chatui.items;

import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A friend row of the flexible member picker, identified by its id (one friend may appear in two
 * sections under two ids).
 */
public abstract class AbstractFriendItem<VH extends FlexibleViewHolder> extends AbstractSectionableItem<VH, IHeader> {
    protected final String id;
    protected IFriendView friend;

    public AbstractFriendItem(String id, IFriendView friend) {
        // Starts with no section header.
        super(null);
        this.id = id;
        this.friend = friend;
    }

    @Override
    public boolean equals(Object o) {
        // An item with a null id equals no item, not even itself; hashCode gives 0 for it.
        return o instanceof AbstractFriendItem && id != null && id.equals(((AbstractFriendItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
