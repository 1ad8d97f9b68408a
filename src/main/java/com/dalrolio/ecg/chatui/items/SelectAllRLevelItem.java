/*
 * Shows one checkbox per alliance rank in levelMap. On a tap, it marks every eligible member of
 * that rank in the shared clanChoiceMap and passes the changed friend views to the callback.
 * Members that FriendListViewHelper.isStable reports are never touched. Choosing stops once the
 * chosen, newly changed and stable members reach the group's configured maximum. After a tap the
 * whole adapter is refreshed and an UpdateSeletCountEvent is posted so that counts elsewhere can
 * follow.
 */
package com.dalrolio.ecg.chatui.items;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.event.UpdateSeletCountEvent;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * One box per alliance rank ("R5" ... "R1") above the alliance members: checking it chooses every
 * member of that rank who is not chosen yet, unchecking lets go of them all (members fixed by the
 * operation stay); no more than the group may hold are chosen.
 */
public class SelectAllRLevelItem extends AbstractSectionableItem<SelectAllRLevelItem.SelectAllViewHolder, IHeader> {
    private final String id;
    /**
     * Friends already chosen; read here only for the size cap.
     */
    private final List<IFriendView> chosenFriendList;
    /**
     * The picker's rows in list order, which decides who is chosen first when the cap cuts a rank
     * short.
     */
    private final List<FriendListViewHelper.Entry> entries;
    /**
     * Friend id to chosen state, written here for every member whose state changes.
     */
    private final Map<String, Boolean> clanChoiceMap;
    private final ArrayList<String> stableIds;
    private final int opType;
    private final ChoiceFriendItem.SelectFriendViewCallBack callBack;
    /**
     * Rank number to the friend ids of that rank.
     */
    private HashMap<Integer, List<String>> levelMap = new HashMap<>();

    public SelectAllRLevelItem(String id, IHeader header, List<IFriendView> chosenFriendList, List<FriendListViewHelper.Entry> entries,
                               Map<String, Boolean> recentChoiceMap, Map<String, Boolean> clanChoiceMap, ArrayList<String> stableIds,
                               int opType, ChoiceFriendItem.SelectFriendViewCallBack callBack) {
        super(header);
        this.id = id;
        this.chosenFriendList = chosenFriendList;
        this.entries = entries;
        this.clanChoiceMap = clanChoiceMap;
        this.stableIds = stableIds;
        this.opType = opType;
        this.callBack = callBack;
    }

    public void setLevelMap(HashMap<Integer, List<String>> levelMap) {
        this.levelMap = levelMap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectAllRLevelItem && id.equals(((SelectAllRLevelItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_select_all_level_item;
    }

    @Override
    public SelectAllViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SelectAllViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, SelectAllViewHolder holder, int position, List<Object> payloads) {
        // The holder is recycled, so boxes from the last bind are removed before new ones are
        // added.
        holder.levels.removeAllViews();
        List<Integer> levels = new ArrayList<>(levelMap.keySet());
        // Highest rank first: keys {1, 5, 3} give boxes R5, R3, R1.
        Collections.sort(levels, Collections.<Integer>reverseOrder());
        for (final Integer level : levels) {
            final CheckBox box = new CheckBox(holder.itemView.getContext());
            box.setText("R" + level);
            box.setChecked(isLevelChosen(level));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled itself when onClick runs, so isChecked is the
                    // wanted state.
                    chooseLevel(level, box.isChecked());
                    // A full refresh redraws the member rows and the other rank boxes, whose
                    // checked state may have changed.
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new UpdateSeletCountEvent());
                }
            });
            holder.levels.addView(box);
        }
    }

    private boolean isLevelChosen(int level) {
        for (String friendId : levelMap.get(level)) {
            // A rank counts as chosen only if every id maps to TRUE; a rank with no ids shows
            // checked.
            if (!Boolean.TRUE.equals(clanChoiceMap.get(friendId))) {
                return false;
            }
        }
        return true;
    }

    /** Hands the members whose state changes to the callback, which toggles them. */
    private void chooseLevel(int level, boolean choose) {
        List<String> ids = levelMap.get(level);
        List<IFriendView> changed = new ArrayList<>();
        int max = ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount();
        for (FriendListViewHelper.Entry entry : entries) {
            IFriendView view = entry.friendView;
            if (view == null || view.getFriend() == null || !ids.contains(view.getFriend().getFriendId())
                    || FriendListViewHelper.isStable(view, stableIds, opType)) {
                continue;
            }
            String friendId = view.getFriend().getFriendId();
            // e.g. max 50 with 45 chosen and 2 stable allows three new members (47, 48 and 49 are
            // below 50), then the loop stops; unchecking is never capped.
            if (choose && chosenFriendList.size() + changed.size() + (stableIds == null ? 0 : stableIds.size()) >= max) {
                break;
            }
            // Only rows whose state differs from the wanted one are recorded, so the callback gets
            // just the real changes.
            if (Boolean.TRUE.equals(clanChoiceMap.get(friendId)) != choose) {
                clanChoiceMap.put(friendId, choose);
                changed.add(view);
            }
        }
        if (callBack != null && !changed.isEmpty()) {
            callBack.selectFriendView(changed);
        }
    }

    static final class SelectAllViewHolder extends FlexibleViewHolder {
        final LinearLayout levels;

        SelectAllViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            levels = (LinearLayout) view;
        }
    }
}
