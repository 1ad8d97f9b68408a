/*
 * Reserves a strip of headerHeight above every row that starts a section and paints the section
 * title in that strip. getItemOffsets and onDraw both ask groupOf, so space is reserved exactly
 * where a header is drawn. Because onDraw runs before the rows are drawn, the band lies behind
 * them in the gap left by the offset.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;

/**
 * Section headers ("R5", "R4"...) drawn above the first row of each section of the @-member list.
 * Positions given to the callback are data positions (the adapter's header row left out).
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    public interface GroupInfoCallback {
        GroupInfo getGroupInfo(int position);
    }

    private final GroupInfoCallback callback;
    private final AtFriendAdapter adapter;
    private final int headerHeight;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionDecoration(Context context, GroupInfoCallback callback, AtFriendAdapter adapter) {
        this.callback = callback;
        this.adapter = adapter;
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_section_header_height);
        backgroundPaint.setColor(context.getResources().getColor(R.color.ecg_chatui_layout_divider));
        textPaint.setColor(context.getResources().getColor(R.color.ecg_chatui_layout_text));
        // The title is 60% of the strip's height: a 40px strip gives 24px text.
        textPaint.setTextSize(headerHeight * 0.6f);
    }

    private GroupInfo groupOf(View view, RecyclerView parent) {
        // Removes the adapter's header rows: with one header view, adapter position 3 is data
        // position 2. Header rows come out negative and get no GroupInfo.
        int position = parent.getChildAdapterPosition(view) - adapter.getHeaderLayoutCount();
        return position < 0 ? null : callback.getGroupInfo(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GroupInfo info = groupOf(view, parent);
        // Must match the condition in onDraw, or a header would be drawn with no room or room left
        // empty.
        outRect.top = info != null && info.isFirstViewInGroup() ? headerHeight : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so headers are drawn just for rows on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            GroupInfo info = groupOf(child, parent);
            if (info != null && info.isFirstViewInGroup()) {
                // The band spans from headerHeight above the child's top down to that top, within
                // the parent's horizontal padding.
                int bottom = child.getTop();
                c.drawRect(parent.getPaddingLeft(), bottom - headerHeight, parent.getWidth() - parent.getPaddingRight(), bottom, backgroundPaint);
                // With a 48px strip the text starts 16px in from the left padding and its baseline
                // sits 12px above the row's top.
                c.drawText(info.getTitle(), parent.getPaddingLeft() + headerHeight / 3f, bottom - headerHeight / 4f, textPaint);
            }
        }
    }
}
