/*
 * Keeps open state by id in openIds, and the row views and menu widths by id in maps that bind
 * fills. Opening or closing scrolls the row's content sideways by the menu width. The row's touch
 * listener turns an up event more than a touch slop left or right of the down point into open or
 * close. bind re-applies the scroll from openIds, so state survives view recycling. saveStates and
 * restoreStates carry it across recreation.
 */
package com.dalrolio.ecg.chatui.view.swipe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Swipe-to-reveal rows: a row whose menu lies past its right edge opens (scrolls the menu in) on
 * a swipe to the left and closes on a swipe to the right. Open rows are kept by id across
 * rebinding and saved states; with openOnlyOne, opening a row closes the others.
 */
public class ViewBinderHelper {
    private static final String BUNDLE_KEY = "ViewBinderHelper_open_ids";
    /**
     * Holds ids only, so an open state outlives the view that showed it.
     */
    private final Set<String> openIds = new HashSet<>();
    private final Map<String, View> rows = new HashMap<>();
    private final Map<String, Integer> menuWidths = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Binds a row (its menu menuWidth pixels wide) to the state kept for id. */
    @SuppressLint("ClickableViewAccessibility")
    public void bind(final View row, final String id, int menuWidth) {
        // A recycled view may still be mapped under its old id. It is removed there so that the
        // old id cannot scroll a view now showing another item. The loop runs over a copy so rows
        // can be changed inside it.
        for (Map.Entry<String, View> entry : new HashMap<>(rows).entrySet()) {
            if (entry.getValue() == row) {
                rows.remove(entry.getKey());
            }
        }
        rows.put(id, row);
        menuWidths.put(id, menuWidth);
        // Jumps to the stored state without animation: menuWidth when open, 0 when closed.
        row.scrollTo(openIds.contains(id) ? menuWidth : 0, 0);
        // Movement within the slop counts as no swipe, so taps pass through.
        final int slop = ViewConfiguration.get(row.getContext()).getScaledTouchSlop();
        row.setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float dx = event.getX() - downX;
                    // For example, with a slop of 16px and a down event at 200, an up at 150 gives
                    // dx -50 and opens the row. An up at 190 gives -10, and the event is not
                    // consumed.
                    if (dx < -slop) {
                        open(id);
                        return true;
                    } else if (dx > slop) {
                        close(id);
                        return true;
                    }
                }
                // Returning false leaves every other event to the row's own handling, such as
                // clicks.
                return false;
            }
        });
    }

    public boolean isOpen(String id) {
        return openIds.contains(id);
    }

    public void open(String id) {
        if (openOnlyOne) {
            // Closing all first leaves the new row as the only one open.
            closeAll();
        }
        openIds.add(id);
        scroll(id);
    }

    public void close(String id) {
        openIds.remove(id);
        scroll(id);
    }

    public void closeAll() {
        // Iterates a copy because close removes from openIds.
        for (String id : new ArrayList<>(openIds)) {
            close(id);
        }
    }

    /** Forgets all rows and states (after the list is rebuilt). */
    public void reset() {
        // closeAll runs before the maps are cleared, so rows still mapped scroll back to 0.
        closeAll();
        rows.clear();
        menuWidths.clear();
    }

    private void scroll(String id) {
        View row = rows.get(id);
        if (row != null) {
            // Unboxing relies on bind having stored a width with every row; bind puts both
            // together.
            row.scrollTo(openIds.contains(id) ? menuWidths.get(id) : 0, 0);
        }
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            outState.putStringArrayList(BUNDLE_KEY, new ArrayList<>(openIds));
        }
    }

    public void restoreStates(Bundle inState) {
        ArrayList<String> ids = inState == null ? null : inState.getStringArrayList(BUNDLE_KEY);
        if (ids != null) {
            // A bundle without saved ids leaves the current state alone, otherwise it replaces it.
            // Restore before rows are bound so bind applies it.
            openIds.clear();
            openIds.addAll(ids);
        }
    }
}
