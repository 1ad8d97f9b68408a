/*
 * A FlexibleAdapter over IFlexible items that passes its items and listeners straight to the base
 * class.
 */
package com.dalrolio.ecg.chatui.adapter;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The conversation list (the flexible form): pinned conversations under a foldable sticky header,
 * then the others.
 */
public class ConversationListAdapter<T extends IFlexible> extends FlexibleAdapter<T> {

    public ConversationListAdapter(List<T> items, Object listeners) {
        // The third argument, true, is FlexibleAdapter's stableIds flag.
        super(items, listeners, true);
    }
}
