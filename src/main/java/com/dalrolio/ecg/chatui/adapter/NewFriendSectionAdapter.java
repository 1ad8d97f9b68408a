/*
 * A FlexibleAdapter over AbstractFlexibleItem rows that passes its items and listeners straight to
 * the base class.
 */
package com.dalrolio.ecg.chatui.adapter;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * The member picker's list: foldable sections of recent contacts and alliance members by rank.
 */
public class NewFriendSectionAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public NewFriendSectionAdapter(List<AbstractFlexibleItem> items, Object listeners) {
        // The third argument, true, is FlexibleAdapter's stableIds flag.
        super(items, listeners, true);
    }
}
