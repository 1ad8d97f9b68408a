/*
 * One type serves both kinds of section row: the boolean and string constructor makes a header
 * row, and the friend constructor makes a content row wrapping that friend.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

/**
 * A row of the contacts list: a section header (its title) or a friend.
 */
public class FriendSectionItem extends SectionEntity<IFriendView> {

    public FriendSectionItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public FriendSectionItem(IFriendView friendView) {
        super(friendView);
    }
}
