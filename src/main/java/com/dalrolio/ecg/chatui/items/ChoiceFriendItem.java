/*
 * Renders one selectable friend row in a FlexibleAdapter list and keeps that friend's checked
 * state in two maps shared by all rows, one for recent friends and one for clan friends, both
 * keyed by friend id. The constructor seeds a false entry for the friend. bindViewHolder reads the
 * current state back from the maps, then fills the name, rank, official icon, job title, action
 * button and checkbox. A row click checks the fixed-member list and the member cap, reports the
 * friend through the callback, flips the state, writes it back to the maps, refreshes the whole
 * adapter and posts a count-update event. With opType 5, choosing one friend clears every other
 * entry in both maps, so only one friend is chosen at a time.
 */
package com.dalrolio.ecg.chatui.items;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateSeletCountEvent;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.NewFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.ShieldFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChoiceFriendItem extends AbstractFriendItem<ChoiceFriendItem.ChildViewHolder> implements IFilterable<String> {

    private static final String TAG = "ChoiceFriendItem";
    /**
     * Values for friendType. They pick which shared map the constructor seeds and which map the
     * opType 5 single-choice logic treats as the clicked friend's own map.
     */
    public static final int RECENT_FRIEND = 1;
    public static final int CLAN_FRIEND = 2;
    /**
     * Decides whether the row shows an action button, and supplies its label and background.
     */
    private final FriendViewHelper helper = new FriendViewHelper();
    /**
     * Cached checked state for this row. bindViewHolder overwrites it from the shared maps
     * whenever the friend id is present in either map, and onFriendClick flips it.
     */
    private boolean isChose;
    private int friendType;
    /**
     * Shared with the other rows and with the code that creates them. Each entry maps a friend id
     * to whether that friend is chosen.
     */
    private Map<String, Boolean> recentChoiceMap;
    private Map<String, Boolean> clanChoiceMap;
    private Context context;
    private String fromWhere;
    private int fromPage;
    private int opType;
    /**
     * Ids of members that are already fixed. FriendListViewHelper.isStable decides, using this
     * list and opType, whether a row is locked. The list size also counts toward the member cap.
     */
    private List<String> mStableIds;
    /**
     * Only read here, never changed. Its size plus the fixed-member count is compared with the
     * group member limit in isReachMax.
     */
    private List<IFriendView> chosenFriendList;

    private SelectFriendViewCallBack selectFriendViewCallBack;

    public ChoiceFriendItem(int friendType, String groupHeader, String fromWhere,
                            int fromPage, IFriendView friend,
                            Map<String, Boolean> recentChoiceMap,
                            Map<String, Boolean> clanChoiceMap,
                            int opType,
                            ArrayList<String> mStableIds,
                            List<IFriendView> chosenFriendList,
                            SelectFriendViewCallBack selectFriendViewCallBack) {
        super(groupHeader, friend);
        setDraggable(true);


        this.recentChoiceMap = recentChoiceMap;
        this.clanChoiceMap = clanChoiceMap;
        this.friendType = friendType;
        this.fromWhere = fromWhere;
        this.fromPage = fromPage;
        this.opType = opType;
        this.mStableIds = mStableIds;
        this.selectFriendViewCallBack = selectFriendViewCallBack;
        this.chosenFriendList = chosenFriendList;

        // Seed value for friends seen for the first time. A key that already exists is never
        // overwritten, so a choice made earlier survives when rows are rebuilt from the same maps.
        Boolean boostrap = false;

        // Rows without friend data, such as group entries, get no map entry. They therefore have
        // no stored choice for bind to read back.
        if (friend != null && friend.getFriend() != null) {
            if (friendType == RECENT_FRIEND) {
                if (!recentChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                    recentChoiceMap.put(friend.getFriend().getFriendId(), boostrap);
                }
            } else if (friendType == CLAN_FRIEND) {
                if (!clanChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                    clanChoiceMap.put(friend.getFriend().getFriendId(), boostrap);
                }
            }
        }

        setDraggable(false);
    }

    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        // The cast assumes the adapter only compares this item against other ChoiceFriendItem
        // instances.
        ChoiceFriendItem newModel = (ChoiceFriendItem) newItem;
        /** 只是同一个对象，内容改变了的时候才刷新**/
        return !this.getTitle().equals(newModel.getTitle());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_friend_choice_item;
    }

    @Override
    public ChildViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ChildViewHolder(view, adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ChildViewHolder holder, int position, List<Object> payloads) {
        // Stored in a field because setJobTitle later uses it to resolve drawables, colors and
        // dimensions.
        context = holder.itemView.getContext();

        if (context == null || friend == null) {
            return;
        }
        String dataId = friend.getFriend() != null ? friend.getFriend().getFriendId() : null;

        // The clan map is checked second, so its value wins when an id is present in both maps.
        // When the id is in neither map, the value left from the previous bind is kept.
        if (dataId != null && recentChoiceMap != null && recentChoiceMap.containsKey(dataId)) {
            isChose = recentChoiceMap.get(dataId);
        }

        if (dataId != null && clanChoiceMap != null && clanChoiceMap.containsKey(dataId)) {
            isChose = clanChoiceMap.get(dataId);
        }
        setContentView(holder, friend);
        setButtonView(holder, friend);
        setChoiceView(holder, friend);
        // The special header styling of the first rows is applied only when the list is hosted by
        // the fragment identified by this string.
        if ("FriendFragment".equals(fromWhere)) {
            setSpecialHeaderResource(holder, holder.mItemTitle, holder.avatarView, holder.mFrameView);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked members cannot be toggled, so the click is ignored.
                if (FriendListViewHelper.isStable(ChoiceFriendItem.this.friend, mStableIds, opType)) {
                    return;
                }
                // Deselecting is always allowed. Selecting a new friend is refused with a toast
                // once isReachMax reports the limit.
                if (!isChose && isReachMax()) {
                    ChatSDKManager.getInstance();
                    ChatSDKManager.showToast(LanguageManager.getLangKey("105505"));
                    return;
                }

                // The callback gets a one-element list before the state flips, and it gets one on
                // both select and deselect clicks.
                if (selectFriendViewCallBack != null) {
                    List<IFriendView> tempList = new ArrayList<>();
                    tempList.add(ChoiceFriendItem.this.friend);
                    selectFriendViewCallBack.selectFriendView(tempList);
                }

                // Runs after the callback, so any list the callback updates already reflects this
                // click when the rows are rebound.
                onFriendClick(holder, adapter);
            }
        });
    }

    private void onFriendClick(ChildViewHolder holder, FlexibleAdapter<IFlexible> adapter) {
        // The checkbox is updated at once. The full rebind below redraws it from the maps again.
        isChose = !isChose;
        holder.mFriendsItemChoice.setChecked(isChose);
        // opType 5: only one friend may be chosen at a time
        if (opType == 5) {
            if (friendType == RECENT_FRIEND) {
                // Records the clicked friend's new state, then sets every other recent id to
                // false. The clicked id is skipped, so deselecting leaves nothing chosen in that
                // map.
                recentChoiceMap.put(friend.getFriend().getFriendId(), isChose);
                if (recentChoiceMap.entrySet() != null && recentChoiceMap.entrySet().iterator() != null) {
                    Iterator<Map.Entry<String, Boolean>> iterator = recentChoiceMap.entrySet().iterator();
                    Map.Entry<String, Boolean> next;
                    while (iterator.hasNext()) {
                        next = iterator.next();
                        if (!friend.getFriend().getFriendId().equals(next.getKey())) {
                            recentChoiceMap.put(next.getKey(), false);
                        }
                    }
                }

                // The other map is cleared entirely. For example, choosing recent friend A clears
                // any clan choice B, so at most one id across both maps stays true.
                if (clanChoiceMap.entrySet() != null && clanChoiceMap.entrySet().iterator() != null) {
                    Iterator<Map.Entry<String, Boolean>> iterator = clanChoiceMap.entrySet().iterator();
                    Map.Entry<String, Boolean> next;
                    while (iterator.hasNext()) {
                        next = iterator.next();
                        clanChoiceMap.put(next.getKey(), false);
                    }
                }

            } else if (friendType == CLAN_FRIEND) {

                // The mirror case for a clan friend: keep its own state, clear other clan ids,
                // then clear every recent entry.
                clanChoiceMap.put(friend.getFriend().getFriendId(), isChose);
                if (clanChoiceMap.entrySet() != null && clanChoiceMap.entrySet().iterator() != null) {
                    Iterator<Map.Entry<String, Boolean>> iterator = clanChoiceMap.entrySet().iterator();
                    Map.Entry<String, Boolean> next;
                    while (iterator.hasNext()) {
                        next = iterator.next();
                        if (!friend.getFriend().getFriendId().equals(next.getKey())) {
                            clanChoiceMap.put(next.getKey(), false);
                        }
                    }
                }

                if (recentChoiceMap.entrySet() != null && recentChoiceMap.entrySet().iterator() != null) {
                    Iterator<Map.Entry<String, Boolean>> iterator = recentChoiceMap.entrySet().iterator();
                    Map.Entry<String, Boolean> next;
                    while (iterator.hasNext()) {
                        next = iterator.next();
                        recentChoiceMap.put(next.getKey(), false);
                    }
                }
            }

        } else {

            // In the multi-select modes the state is written only into a map that already holds
            // the id, so no new keys are added here.
            if (recentChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                recentChoiceMap.put(friend.getFriend().getFriendId(), isChose);
            }
            if (clanChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                clanChoiceMap.put(friend.getFriend().getFriendId(), isChose);
            }
        }

        // A full refresh is needed because one click can change other rows too. Other checkboxes
        // may be cleared in single-choice mode, and the cap backgrounds change when the chosen
        // count reaches the limit.
        adapter.notifyDataSetChanged();
        // Tells listeners that the chosen count may have changed. The event carries no data.
        EventBus.getDefault().post(new UpdateSeletCountEvent());
    }

    private void setContentView(final ChildViewHolder holder, IFriendView friend) {
        //分组和联盟分组显示TitileName
        if (friend.getFriend() == null || isStateOrAlliance(friend)) {
            holder.mItemTitle.setText(friend.getTitle());
        } else {
            holder.mItemTitle.setText(friend.getFriend().getAllianceAndUserName());
        }
        if (friend.getFriend() != null) {
            int level = friend.getFriend().getAllianceRank();
            // Example: rank 0 hides the label, rank 3 shows the "level" string followed by 3, and
            // rank 5 or higher shows the leader string.
            if (level > 0) {
                holder.mFriendsItemDes.setVisibility(View.VISIBLE);
                if (level >= 5) {
                    holder.mFriendsItemDes.setText(LanguageManager.getLangKey("chat_at_leader"));
                } else {
                    String rankStr = LanguageManager.getLangKey("level");
                    holder.mFriendsItemDes.setText(rankStr + level);
                }
            } else {
                holder.mFriendsItemDes.setVisibility(View.GONE);
            }
        }

        TypeFaceUtil.setTypeface(holder.mItemTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        friend.setAvatar(holder.mAvatarView);

        if (friend.getFriend() != null && friend.getFriend().getExtraInfo() != null) {
            int officialPosition = friend.getFriend().getExtraInfo().getOfficialPosition();
            // Positions 1 to 4 map to indices 0 to 3 of officialPositionIds, so position 2 shows
            // the second rank icon. Any other value hides the icon.
            if (officialPosition >= 1 && officialPosition <= officialPositionIds.length) {
                holder.mOfficialRank.setVisibility(View.VISIBLE);
                holder.mOfficialRank.setImageResource(officialPositionIds[officialPosition - 1]);
            } else {
                holder.mOfficialRank.setVisibility(View.GONE);
            }
            setJobTitle(holder, friend);
        }
    }

    // 可能是 添加/已添加/同意/拒绝/屏蔽/解除屏蔽
    private void setButtonView(final ChildViewHolder holder, final IFriendView friend) {
        // The button's click goes to onButtonClick, which toggles shielding or acceptance
        // depending on the friend's concrete type.
        if (helper.hasButton(friend)) {
            holder.mFriendsItemBtn.setText(helper.getButtonName(friend));
            holder.mFriendsItemBtn.setBackgroundResource(helper.getButtonBackground(friend));
            // Clears padding that the background resource may add, so the label sits in the
            // drawable as laid out.
            holder.mFriendsItemBtn.setPadding(0, 0, 0, 0);
            holder.mFriendsItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(friend);
                }
            });
            holder.mFriendsItemBtn.setVisibility(View.VISIBLE);
        } else {
            holder.mFriendsItemBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Public and static, indexed by official position minus one. Its length is the upper bound
     * used in setContentView.
     */
    public static int[] officialPositionIds = {
            R.drawable.ecknc_icon_official_rank_1,
            R.drawable.ecknc_icon_official_rank_2,
            R.drawable.ecknc_icon_official_rank_3,
            R.drawable.ecknc_icon_official_rank_4,
    };

    private void setJobTitle(ChildViewHolder holder, IFriendView friend) {
        final String userJobTitle = friend.getFriend().getExtraInfo().getJobTitle();
        final String jobTitleIcon = friend.getFriend().getExtraInfo().getJobTitleIcon();
        // Without an icon key the whole job title container is hidden, even if a title text
        // exists.
        if (!TextUtils.isEmpty(jobTitleIcon)) {
            /** [1] 当前生效的配置（本地或动态）中存在该称号 */
            if (SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(jobTitleIcon)
                    || (!SwitchManager.get().isCdnResourceEnable() && NameView.titleMap.containsKey(jobTitleIcon))) {
                holder.mJobTitleContainer.setVisibility(View.VISIBLE);
                /** [1] 设置称号背景图 */
                if (SwitchManager.get().isCdnResourceEnable()) {
                    //动态配置
                    NameView.setJobTitleBackground(holder.mJobTitleContainer, NameView.getJobTitleUrl(jobTitleIcon));
                } else {
                    //本地控制
                    int backgroundResId = NameView.titleMap.get(jobTitleIcon)[0];
                    // Local titleMap entries are arrays of resource ids: index 0 is the
                    // background, 1 the text color, 2 the stroke color. A value of -1 means keep
                    // the current one.
                    if (backgroundResId != -1) {
                        holder.mJobTitleContainer.setBackground(context.getResources().getDrawable(backgroundResId));
                    }
                }


                if (!TextUtils.isEmpty(userJobTitle)) {
                    holder.mJobTitle.setVisibility(View.VISIBLE);
                    /** [2] 设置称号 字体颜色 外层圈颜色 */
                    if (SwitchManager.get().isCdnResourceEnable()) {
                        //动态控制
                        JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(jobTitleIcon);
                        // Colors are applied only when both the text color and the stroke color
                        // strings are non-empty. Otherwise the view keeps its existing colors.
                        if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor) && !TextUtils
                                .isEmpty(jobTitleColor.strokeColor)) {
                            int titleTextColor = Color.parseColor(jobTitleColor.textColor);
                            int titleStrokeColor = Color.parseColor(jobTitleColor.strokeColor);
                            holder.mJobTitle.setTextColor(titleTextColor);
                            holder.mJobTitle.setOutlineColor(titleStrokeColor);
                        }

                    } else {
                        //本地控制
                        int targetColor = NameView.titleMap.get(jobTitleIcon)[1];
                        int targetStrokeColor = NameView.titleMap.get(jobTitleIcon)[2];
                        if (targetColor != -1) {
                            holder.mJobTitle.setTextColor(context.getResources().getColor(targetColor));
                        }

                        if (targetStrokeColor != -1) {
                            holder.mJobTitle.setOutlineColor(context.getResources().getColor(targetStrokeColor));
                        }
                    }


                    // The outline width is set in both configuration modes: 0.5 dp converted to
                    // pixels for this device.
                    holder.mJobTitle.setOutlineWidth(UILibUtils.dp2px(context, 0.5f));

                    String translateUserJobTitle = LanguageManager.getInstance().getDialogFromGame(userJobTitle);

                    // The text is replaced only when the translated title is non-empty.
                    if (!TextUtils.isEmpty(translateUserJobTitle)) {
                        holder.mJobTitle.setText(translateUserJobTitle);
                    }

                    TypeFaceUtil.setTypeface(holder.mJobTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

                } else {
                    holder.mJobTitle.setVisibility(View.GONE);
                }

                // Applied after the colors. A title with text gets the fixed width and height
                // dimensions. An icon-only title wraps its width and keeps the fixed height.
                ViewGroup.LayoutParams jobTitleParams = holder.mJobTitleContainer.getLayoutParams();
                /** [3] 根据是否有称号文字设置称号容器尺寸 */

                if (!TextUtils.isEmpty(userJobTitle)) {
                    holder.mJobTitle.setVisibility(View.VISIBLE);
                    jobTitleParams.width = (int) context.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
                    jobTitleParams.height = (int) context.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                } else {
                    jobTitleParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    jobTitleParams.height = (int) context.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                    holder.mJobTitle.setVisibility(View.GONE);
                }
                holder.mJobTitleContainer.setLayoutParams(jobTitleParams);
            } else {
                holder.mJobTitleContainer.setVisibility(View.GONE);
            }
        } else {
            holder.mJobTitleContainer.setVisibility(View.GONE);
        }
    }

    private void setChoiceView(final ChildViewHolder holder, IFriendView friend) {
        // Locked members always appear checked, even when isChose is false.
        holder.mFriendsItemChoice.setChecked(isChose || FriendListViewHelper.isStable(friend, mStableIds, opType));
        // When the cap is reached, chosen rows and rows whose id is in mStableIds keep the normal
        // background, and all others get the cannot-check background. Below the cap every row gets
        // the normal background.
        if (isReachMax()) {
            if (!isReachMax()) {
                holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecgnc_icon_check_box_can_not_check);
            } else {
                if (isChose) {
                    holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecg_chatui_choice_bg);
                } else {
                    if (mStableIds != null && friend.getFriend() != null && mStableIds.contains(friend.getFriend().getFriendId())) {
                        holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecg_chatui_choice_bg);
                    } else {
                        holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecgnc_icon_check_box_can_not_check);
                    }
                }
            }
        } else {
            holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecg_chatui_choice_bg);
        }
        /** 非普通页面时，第一项不显示选择框 **/
        if (!(FriendListViewHelper.isFromNormalPage(fromPage))
                && (FriendListViewHelper.isFromNormalPage(fromPage)
                || holder.getAdapterPosition() == 0)) {
            holder.mFriendsItemChoiceContainer.setVisibility(View.GONE);
        } else {
            holder.mFriendsItemChoiceContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 已选人数加固定成员数达到群成员上限时返回 true
     */
    private boolean isReachMax() {
        // opTypes 3, 6 and 7 never have a cap. opType 5 is uncapped only while the founder-modify
        // switch is on.
        if (opType == 6) {
            return false;
        }

        if (opType == 7) {
            return false;
        }

        if (opType == 3) {
            return false;
        }

        if (SwitchManager.get().isAndroidModifyGroupFounderOptEnable() && opType == 5) {
            return false;
        }

        // Example: a limit of 50 with 45 chosen and 5 fixed gives 45 + 5 >= 50, so the cap is
        // reached. A null chosen list always means no cap.
        int maxNum = ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount();

        if (chosenFriendList == null) {
            return false;
        } else {
            int stableIdsNum = mStableIds == null ? 0 : mStableIds.size();
            return chosenFriendList.size() + stableIdsNum >= maxNum;
        }
    }

    private void setSpecialHeaderResource(final ChildViewHolder holder, TextView mItemTitle, ImageView avatarView, ImageView mFrameView) {
        // Styling depends on the adapter position, so it is correct only while these header rows
        // occupy the first positions.
        int flag = holder.getAdapterPosition();
        final boolean hasAlliance = (ChatApiManager.getInstance().getConversationManager().hasAllianceConversation());
        // Positions 0 to 2, and also 3 when an alliance conversation exists, get a larger title
        // with the frame and job title hidden.
        if (flag >= 0 && flag <= 2 || flag == 3 && hasAlliance) {
            mItemTitle.setTextSize(19f);
            mFrameView.setVisibility(View.INVISIBLE);
            holder.mJobTitleContainer.setVisibility(View.GONE);
        }

        // Position 0 gets the group chat icon. Later branches depend on the page type and on
        // whether an alliance conversation exists. For example, on a normal page with an alliance,
        // position 2 gets the alliance icon and position 3 gets the world icon.
        if (flag == 0) {
            avatarView.setImageResource(R.drawable.ecgnc_icon_group_chat);
        } else if (flag == 1 && FriendListViewHelper.isFromNormalPage(fromPage)) {
            avatarView.setImageResource(R.drawable.ecgnc_icon_shield_list);
        } else if ((flag == 2 && FriendListViewHelper.isFromNormalPage(fromPage)) || (!FriendListViewHelper.isFromNormalPage(fromPage) && flag == 1)) {
            if (hasAlliance) {
                avatarView.setImageResource(R.drawable.ecgnc_icon_alliance_chat);
            } else if (FriendListViewHelper.isFromGameShare(fromPage)) {
                avatarView.setImageResource(R.drawable.ecgnc_icon_world_chat);
            }
        } else if (((flag == 3 && FriendListViewHelper.isFromNormalPage(fromPage)) || (flag == 2 && FriendListViewHelper.isFromGameShare(fromPage))) && hasAlliance) {
            avatarView.setImageResource(R.drawable.ecgnc_icon_world_chat);
        } else {
            mItemTitle.setTextSize(19f);
        }
    }

    private boolean isStateOrAlliance(IFriendView friend) {
        // Returns false when friend data is missing. Otherwise it returns true for the group-like
        // types listed below.
        return friend != null && friend.getFriend() != null
                && (friend.getType() == IFriendView.Type.CLAN
                || friend.getType() == IFriendView.Type.STATE
                || friend.getType() == IFriendView.Type.KVK
                || friend.getType() == IFriendView.Type.CORPS
                || friend.getType() == IFriendView.Type.TVT
                || friend.getType() == IFriendView.Type.CAMP
                || friend.getType() == IFriendView.Type.PLUNDER_LAND);
    }

    private void onButtonClick(IFriendView friend) {
        if (friend == null) {
            return;
        }

        // A shielded friend is unshielded and an unshielded friend is shielded. A new-friend entry
        // already accepted is refused, otherwise accepted. Other types do nothing.
        if (friend instanceof ShieldFriendItem) {
            ShieldFriendItem shieldFriendItem = (ShieldFriendItem) friend;
            if (shieldFriendItem.isShield()) {
                shieldFriendItem.unShieldFriend();
            } else {
                shieldFriendItem.shieldFriend();
            }
        } else if (friend instanceof NewFriendItem) {
            NewFriendItem newFriendItem = (NewFriendItem) friend;
            if (newFriendItem.isAccept()) {
                newFriendItem.refuseFriend();
            } else {
                newFriendItem.acceptFriend();
            }
        }
    }

    @Override
    public boolean filter(String constraint) {
        // Only the title is lowercased and trimmed, so matching is case-insensitive only if the
        // caller passes a lowercase constraint.
        return getTitle() != null && getTitle().toLowerCase().trim()
                .contains(constraint);
    }

    public String getTitle() {
        // Returns an empty string when the friend's title is null or empty, which keeps
        // shouldNotifyChange and filter from seeing null.
        return !TextUtils.isEmpty(friend.getTitle()) ? friend.getTitle().toString() : "";
    }

    @Override
    public String toString() {
        return "ChoiceFriendItem[" + super.toString() + "]";
    }

    @Override
    public int hashCode() {
        // The hash follows the wrapped friend, so two items wrapping equal friends hash alike.
        // Without a friend the hash is -1.
        if (friend != null) {
            return friend.hashCode();
        }
        return -1;
    }

    /**
     * Looks up every child view once when the view is created. avatarView and mAvatarView are
     * bound to different ids.
     */
    static final class ChildViewHolder extends FlexibleViewHolder {

        public TextView mTitle;
        public TextView mItemTitle ;
        public AvatarView mAvatarView;
        public ImageView mOfficialRank;
        public OuterStrokeTextView mJobTitle;
        public TextView mFriendsItemDes;

        public ImageView mFrameView;
        public RelativeLayout mJobTitleContainer;

        public TextView mFriendsItemBtn;
        public CheckBox mFriendsItemChoice;
        public ImageView avatarView;
        public LinearLayout mFriendsItemChoiceContainer;

        public LinearLayout rootLayout;

        public ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = view.findViewById(R.id.title);
            mItemTitle = view.findViewById(R.id.ecg_chatui_friends_item_title);

            rootLayout = view.findViewById(R.id.root_layout);

            avatarView = view.findViewById(R.id.ecg_chatui_avater);
            mFrameView = view.findViewById(R.id.ecg_chatui_avater_frame);

            mJobTitleContainer = view.findViewById(R.id.ecg_chatui_user_job_title_container);
            mAvatarView = view.findViewById(R.id.ecg_chatui_avater_container);
            mOfficialRank = view.findViewById(R.id.ecg_chatui_user_official_rank);
            mJobTitle = view.findViewById(R.id.ecg_chatui_user_job_title);

            mFriendsItemBtn = view.findViewById(R.id.ecg_chatui_friends_item_button);
            mFriendsItemChoice = view.findViewById(R.id.ecg_chatui_friends_item_choice);
            mFriendsItemChoiceContainer = view.findViewById(R.id.ecg_chatui_friends_item_choice_container);
            mFriendsItemDes = view.findViewById(R.id.ecg_chatui_friends_item_des);
        }

        @Override
        public float getActivationElevation() {
            // Raised elevation of a row while it is active: 4 dp in pixels.
            return UILibUtils.dp2px(itemView.getContext(), 4f);
        }

        @Override
        public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
            // Scroll-in animation scales the row up from zero size.
            AnimatorHelper.scaleAnimator(animators, itemView, 0f);
        }
    }

    /**
     * Receives the clicked friend as a one-element list before the row's choice state toggles.
     */
    public interface SelectFriendViewCallBack {
        void selectFriendView(List<IFriendView> list);
    }
}
