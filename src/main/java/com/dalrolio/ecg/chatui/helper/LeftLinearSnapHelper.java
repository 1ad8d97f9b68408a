/*
 * Snaps horizontal linear lists to their left edge rather than their centre. findSnapView picks
 * the first visible item, or the next one when most of it has scrolled out.
 * calculateDistanceToFinalSnap then measures how far to scroll so that item's start meets the
 * content start. Both methods share one cached OrientationHelper.
 */
package com.dalrolio.ecg.chatui.helper;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list so that an item lines up with the list's left edge (the framework's
 * LinearSnapHelper centres it).
 */
public class LeftLinearSnapHelper extends LinearSnapHelper {
    /**
     * Cached for the layout manager it was made from; helper() rebuilds it when a different one is
     * passed.
     */
    private OrientationHelper mHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = helper(layoutManager);
            // Distance from the item's left edge to the content start: an item starting at -80
            // with no padding gives -80, scrolling back so the item is fully shown.
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        // There is no snap when nothing is shown or the last item is already fully visible, so a
        // list scrolled to its end rests there.
        if (first == RecyclerView.NO_POSITION || manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return null;
        }
        View view = manager.findViewByPosition(first);
        OrientationHelper helper = helper(layoutManager);
        // more than half of the first item out of sight: snap to the next one
        if (helper.getDecoratedEnd(view) >= helper.getDecoratedMeasurement(view) / 2) {
            return view;
        }
        return manager.findViewByPosition(first + 1);
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        if (mHelper == null || mHelper.getLayoutManager() != layoutManager) {
            mHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHelper;
    }
}
