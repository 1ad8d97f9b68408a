/*
 * Binds the members that can be mentioned after "@" and filters them by the typed text. setNewData
 * keeps the full list in originValue and gives the base adapter a copy. The filter therefore only
 * ever swaps mData for a subset, and each pass starts again from the full list. publishResults
 * also records in isInFilter whether the last filter ran with a text.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The members offered after "@": avatar and name; the filter keeps the names containing what was
 * typed after the "@" (all of them for an empty text).
 */
public class AtFriendAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {
    /**
     * Set by publishResults: true when the last published filter had a non-null constraint, false
     * when it had null; setNewData leaves it unchanged.
     */
    public boolean isInFilter;
    private ChannelType channelType;
    /**
     * The unfiltered members; getOriginValue hands out this same list, not a copy.
     */
    private List<IFriendView> originValue = new ArrayList<>();

    public AtFriendAdapter(ChannelType channelType) {
        super(R.layout.ecg_chatui_avatar_with_name_layout);
        this.channelType = channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public List<IFriendView> getOriginValue() {
        return originValue;
    }

    @Override
    public void setNewData(List<IFriendView> data) {
        // Null becomes an empty list, so the filter loop never meets null; a non-null list is kept
        // as given, so later changes by the caller change what the filter searches.
        originValue = data == null ? new ArrayList<IFriendView>() : data;
        // The shown rows get their own copy, so reassigning or editing mData never alters
        // originValue.
        super.setNewData(new ArrayList<>(originValue));
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        helper.setText(R.id.ecg_chatui_friends_item_title, item.getTitle());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lower-cased with Locale.ROOT so matching ignores case whatever
                // the device locale; "Al" becomes "al" and keeps "Alex" and "Sally". A null
                // constraint becomes "", which every title contains.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                List<IFriendView> list = new ArrayList<>();
                for (IFriendView view : originValue) {
                    // A member with a null title is dropped even when the text is empty.
                    if (view.getTitle() != null && view.getTitle().toString().toLowerCase(Locale.ROOT).contains(text)) {
                        list.add(view);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                isInFilter = constraint != null;
                // mData is replaced directly rather than through setNewData, which would overwrite
                // originValue with the filtered subset.
                mData = (List<IFriendView>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
