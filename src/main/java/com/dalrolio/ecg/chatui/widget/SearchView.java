/*
 * Makes the appcompat SearchView start expanded instead of as a search icon.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lists' search field: an always expanded appcompat SearchView.
 */
public class SearchView extends androidx.appcompat.widget.SearchView {

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field is open from the start, so no tap on an icon is needed before typing.
        setIconifiedByDefault(false);
    }
}
