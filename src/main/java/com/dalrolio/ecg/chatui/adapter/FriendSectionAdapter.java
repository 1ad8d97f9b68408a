/*
 * Binds a sectioned friend list to RecyclerView rows and keeps a multi-select state over it.
 * setNewData keeps a copy of the full list in mOriginValue, and FriendNameFilter narrows the shown
 * rows by name or restores that copy on a blank query. convertHead styles headers, while convert
 * fills friend rows via setContentView, setButtonView and setChoiceView, adding fixed icons on
 * leading rows when fromWhere is "FriendFragment". Choices live in mChoiceMap keyed by friend id;
 * choiceItem toggles one, redraws all rows and tells the listener, and friends in mStableMap show
 * checked and stay locked unless opType lifts the lock.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendSectionAdapter extends BaseSectionQuickAdapter<FriendSectionItem, BaseViewHolder> implements Filterable {
    private static final String TAG = "FriendAdapter";
    private Filter mFilter;
    /**
     * Full, unfiltered copy of the last list given to setNewData; the filter searches it and
     * restores it on a blank query. It stays null until setNewData first runs.
     */
    private List<FriendSectionItem> mOriginValue = null;
    private final Map<String, String> mStableMap;//不可变的map，其中的好友显示为选中
    private final Map<String, Boolean> mChoiceMap;//可变的map，用户选中修改后存储
    private final boolean mChoiceMode;//是否支持multipeChoice
    /**
     * Operation code compared with fixed values: 3, 5, and 7 with the group-info permission switch
     * on, lift the stable lock in isStable, and 5 with the modify-founder switch makes choiceItem
     * keep a single selection.
     */
    private final int opType;

    /**
     * Badge drawables indexed by official position minus one, so positions 1 to 4 map to the four
     * entries; setContentView hides the badge for any other value.
     */
    private int[] officialPositionIds = new int[]{
            R.drawable.ecknc_icon_official_rank_1,
            R.drawable.ecknc_icon_official_rank_2,
            R.drawable.ecknc_icon_official_rank_3,
            R.drawable.ecknc_icon_official_rank_4
    };
    /**
     * Only the value "FriendFragment" is checked, in convert, to enable the leading-row icons.
     */
    private String fromWhere;


    @Override
    public int getItemCount() {
        // Counts only the rows in mData and returns 0 while it is null.
        return null != mData ? mData.size() : 0;
    }

    @Override
    public void setNewData(List<FriendSectionItem> data) {
        // The snapshot is taken before the base adapter shows the data, so the filter has the full
        // list to search and to restore.
        setOriginValue(data);
        super.setNewData(data);
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for every later filtering request.
        if (mFilter == null) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, FriendSectionItem item) {
        if (item != null) {
            String groupHeader = LanguageManager.getLangKey("670601");//群聊
            String recentHeader = LanguageManager.getLangKey("recent_contacts");//最近的联系人
            // Headers whose text equals the localized group-chat or recent-contacts string use the
            // group header container in the bold font; any other header uses the plain section
            // header and hides that container.
            if (!groupHeader.equals(item.header) && !recentHeader.equals(item.header)) {
                helper.setGone(R.id.ecg_chatui_friends_item_section_header, true);
                helper.setGone(R.id.ecg_chatui_friends_item_group_header_container, false);
                helper.setText(R.id.ecg_chatui_friends_item_section_header, item.header);
            } else {
                helper.setGone(R.id.ecg_chatui_friends_item_section_header, false);
                helper.setGone(R.id.ecg_chatui_friends_item_group_header_container, true);
                helper.setText(R.id.ecg_chatui_friends_item_group_header, item.header);
                TypeFaceUtil.setTypeface((TextView) helper.getView(R.id.ecg_chatui_friends_item_group_header), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            }
        }
    }

    private final FriendViewHelper mHelper = new FriendViewHelper();

    @Override
    protected void convert(BaseViewHolder helper, FriendSectionItem item) {
        // Rows with no item or no wrapped view model are left exactly as they were bound before.
        if (item != null && item.t != null) {
            setContentView(helper, item.t);
            setButtonView(helper, item.t);
            setChoiceView(helper, item.t);

            TextView friendHeader = helper.getView(R.id.ecg_chatui_friends_item_title);

            LinearLayout rootLayout = helper.getView(R.id.root_layout);

            ImageView avaterImage = helper.getView(R.id.ecg_chatui_avater);

            ImageView ecg_chatui_avater_frame = helper.getView(R.id.ecg_chatui_avater_frame);
            // The fixed leading rows get their special icons only on the friend fragment page.
            if ("FriendFragment".equals(fromWhere)){
                setSpecialHeaderResource(helper, friendHeader, avaterImage, ecg_chatui_avater_frame);
            }
        }
    }

    /**
     * 设置特殊的header资源id
     */
    private void setSpecialHeaderResource(BaseViewHolder baseViewHolder, TextView friendHeader, ImageView avaterImage, ImageView ecg_chatui_avater_frame) {
        // Icons are picked purely by adapter position, so this relies on the leading rows keeping
        // their order; a row not yet attached reports a negative position and only gets the final
        // text size change.
        int adapterPosition = baseViewHolder.getAdapterPosition();

        boolean hasAllianceConversation = ChatApiManager.getInstance().getConversationManager().hasAllianceConversation();
        // the leading positions are fixed entries (group, shield, alliance, world chat)
        if (((adapterPosition >= 0 && adapterPosition <= 2) || (adapterPosition == 3 && hasAllianceConversation))) {
            // These fixed rows lose the avatar frame and the job title that ordinary friend rows
            // can show.
            friendHeader.setTextSize(19);
            ecg_chatui_avater_frame.setVisibility(View.INVISIBLE);
            baseViewHolder.setGone(R.id.ecg_chatui_user_job_title_container, false);
        }

        getItem(adapterPosition);

        // Example: on a normal page with an alliance conversation, rows 0 to 3 get group, shield
        // list, alliance and world chat icons; on a page that is not normal, row 1 takes the
        // alliance icon, or the world icon when there is no alliance and the page is a game share.
        if (adapterPosition == 0) {
            avaterImage.setImageResource(R.drawable.ecgnc_icon_group_chat);
        } else if (adapterPosition == 1 && FriendListViewHelper.isFromNormalPage(fromPage)) {//Chat Shield
            avaterImage.setImageResource(R.drawable.ecgnc_icon_shield_list);
        } else if ((adapterPosition == 2 && FriendListViewHelper.isFromNormalPage(fromPage)) || (!FriendListViewHelper.isFromNormalPage(fromPage) && adapterPosition == 1)) {
            if (hasAllianceConversation) {
                avaterImage.setImageResource(R.drawable.ecgnc_icon_alliance_chat);
            } else {
                if (FriendListViewHelper.isFromGameShare(fromPage)){
                    avaterImage.setImageResource(R.drawable.ecgnc_icon_world_chat);
                }
            }
        } else if (((adapterPosition == 3 && FriendListViewHelper.isFromNormalPage(fromPage)) || (adapterPosition == 2 && FriendListViewHelper.isFromGameShare(fromPage))) && hasAllianceConversation) {
            avaterImage.setImageResource(R.drawable.ecgnc_icon_world_chat);
        }else{
            friendHeader.setTextSize(19);
        }
    }

    /**
     * 设置内容部分
     */
    private void setContentView(BaseViewHolder helper, IFriendView sectionItem) {
        // Rows without a friend, and friend rows of the group-like types in isStateOrAlliance,
        // show their own title; other friend rows show the alliance and user name from the friend
        // model.
        if (sectionItem.getFriend() == null || isStateOrAlliance(sectionItem)) {
            helper.setText(R.id.ecg_chatui_friends_item_title, sectionItem.getTitle());
        } else {
            helper.setText(R.id.ecg_chatui_friends_item_title, sectionItem.getFriend().getAllianceAndUserName());
        }
        TypeFaceUtil.setTypeface((TextView) helper.getView(R.id.ecg_chatui_friends_item_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        // The view model draws its own avatar into the container view.
        sectionItem.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));

        // Badge and job title are refreshed only when the friend carries extra info. Example:
        // official position 3 shows officialPositionIds[2], while 0 or 5 hides the badge.
        if (sectionItem.getFriend() != null && sectionItem.getFriend().getExtraInfo() != null) {
            int officialPosition = sectionItem.getFriend().getExtraInfo().getOfficialPosition();
            if (officialPosition >= 1 && officialPosition <= officialPositionIds.length) {
                helper.setVisible(R.id.ecg_chatui_user_official_rank, true);
                helper.setImageResource(R.id.ecg_chatui_user_official_rank, officialPositionIds[officialPosition - 1]);
            } else {
                helper.setGone(R.id.ecg_chatui_user_official_rank, false);
            }
            setJobTitle(helper, sectionItem);
        }


        if (sectionItem.getFriend() != null && sectionItem.getFriend().getExtraInfo() != null) {
            // A resource id of 0 or less means no mod type icon, so it is hidden; it is also
            // hidden for rows without a friend or extra info.
            int resource = FriendViewHelper.getModTypeResouce(sectionItem.getFriend().getExtraInfo());
            if (resource > 0) {
                helper.setGone(R.id.ecg_chatui_user_modType, true);
                helper.setImageResource(R.id.ecg_chatui_user_modType, resource);
            } else {
                helper.setGone(R.id.ecg_chatui_user_modType, false);
            }
        } else {
            helper.setGone(R.id.ecg_chatui_user_modType, false);
        }
    }

    /**
     * True for seven group-like view types, but only when the item has a friend; items without a
     * friend return false here and take the title path in setContentView anyway.
     */
    private boolean isStateOrAlliance(IFriendView sectionItem) {
        if (sectionItem == null || sectionItem.getFriend() == null) {
            return false;
        }
        return sectionItem.getType() == IFriendView.Type.CLAN
                || sectionItem.getType() == IFriendView.Type.STATE
                || sectionItem.getType() == IFriendView.Type.KVK
                || sectionItem.getType() == IFriendView.Type.CORPS
                || sectionItem.getType() == IFriendView.Type.TVT
                || sectionItem.getType() == IFriendView.Type.CAMP
                || sectionItem.getType() == IFriendView.Type.PLUNDER_LAND;
    }

    /**
     * 设置称谓
     */
    private void setJobTitle(BaseViewHolder helper, IFriendView sectionItem) {
        // jobKey is the title text key, while jobType is the icon key that selects background and
        // colours.
        String jobKey = sectionItem.getFriend().getExtraInfo().getJobTitle();
        String jobType = sectionItem.getFriend().getExtraInfo().getJobTitleIcon();//job String
        String jobName = "";
        // The title shows only when jobType is known to the active source: the local
        // NameView.titleMap when CDN resources are off, the JobTitleManager map when on; otherwise
        // the container is hidden and nothing else changes.
        if (!TextUtils.isEmpty(jobType)) {
            if (!SwitchManager.get().isCdnResourceEnable()) {
                if (!NameView.titleMap.containsKey(jobType)) {
                    helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
                    return;
                }
            } else {
                if (!JobTitleManager.getInstance().getJobTitleMap().containsKey(jobType)) {
                    helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
                    return;
                }
            }
        } else {
            helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
            return;
        }
        helper.setVisible(R.id.ecg_chatui_user_job_title_container, true);
        RelativeLayout view = (RelativeLayout) helper.getView(R.id.ecg_chatui_user_job_title_container);
        if (SwitchManager.get().isCdnResourceEnable()) {
            NameView.setJobTitleBackground(view, NameView.getJobTitleUrl(jobType));
        } else {
            // Local entries are arrays holding background, text colour and stroke colour resource
            // ids at indexes 0, 1 and 2, where -1 means keep the current value.
            int backRes = NameView.titleMap.get(jobType)[0];
            if (backRes != -1) {
                view.setBackground(mContext.getResources().getDrawable(backRes));
            }
        }
        OuterStrokeTextView jobTitleTextView = (OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title);
        if (!TextUtils.isEmpty(jobKey)) {
            jobTitleTextView.setVisibility(View.VISIBLE);
            jobName = jobKey;

            if (SwitchManager.get().isCdnResourceEnable()) {
                JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(jobType);
                // Colours are applied only when both strings are present; Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor) && !TextUtils.isEmpty(jobTitleColor.strokeColor)) {
                    int textColor = Color.parseColor(jobTitleColor.textColor);
                    int strokeColor = Color.parseColor(jobTitleColor.strokeColor);
                    jobTitleTextView.setTextColor(textColor);
                    jobTitleTextView.setOutlineColor(strokeColor);
                }
            } else {
                int textColor = NameView.titleMap.get(jobType)[1];
                int strokeColor = NameView.titleMap.get(jobType)[2];
                if (textColor != -1) {
                    int colorFont = mContext.getResources().getColor(textColor);
                    jobTitleTextView.setTextColor(colorFont);
                }
                if (strokeColor != -1) {
                    int colorFontStroke = mContext.getResources().getColor(strokeColor);
                    jobTitleTextView.setOutlineColor(colorFontStroke);
                }
            }
            // Stroke width is 0.5 dp converted to pixels for the current screen density.
            jobTitleTextView.setOutlineWidth(UILibUtils.dp2px(mContext, 0.5f));

            // The key is looked up in the game dialog text; when nothing comes back the view keeps
            // whatever text it showed before.
            String jobTitle = LanguageManager.getInstance().getDialogFromGame(jobName);
            if (!TextUtils.isEmpty(jobTitle)) {
                jobTitleTextView.setText(jobTitle);
            }
            TypeFaceUtil.setTypeface((TextView) helper.getView(R.id.ecg_chatui_user_job_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        } else {
            jobTitleTextView.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // With a title the container gets the fixed title width and height dimensions; without one
        // it wraps the icon background's width and keeps the fixed height.
        if (!TextUtils.isEmpty(jobName)) {
            jobTitleTextView.setVisibility(View.VISIBLE);
            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
        } else {
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
            jobTitleTextView.setVisibility(View.GONE);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置按钮部分
     */
    private void setButtonView(BaseViewHolder helper, IFriendView sectionItem) {
        // FriendViewHelper decides whether this row has an action button and supplies its label
        // and background.
        if (mHelper.hasButton(sectionItem)) {
            helper.setText(R.id.ecg_chatui_friends_item_button, mHelper.getButtonName(sectionItem));
            helper.setBackgroundRes(R.id.ecg_chatui_friends_item_button, mHelper.getButtonBackground(sectionItem));
            helper.getView(R.id.ecg_chatui_friends_item_button).setPadding(0, 0, 0, 0);
            // A fresh listener is set on every bind, so a click acts on the item bound last rather
            // than on a recycled row's earlier item.
            helper.setOnClickListener(R.id.ecg_chatui_friends_item_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(sectionItem);
                }
            });
            helper.setGone(R.id.ecg_chatui_friends_item_button, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_button, false);
        }
    }

    /**
     * 按钮点击事件，点击后执行相关动作
     */
    private void onButtonClick(IFriendView sectionItem) {
        // Each click flips the current state: a shielded friend is unshielded and vice versa, an
        // accepted request is refused and an unaccepted one accepted; other item types do nothing.
        if (sectionItem == null) {
            return;
        }
        if (sectionItem instanceof ShieldFriendItem) {
            ShieldFriendItem shieldFriendItem = (ShieldFriendItem) sectionItem;
            if (shieldFriendItem.isShield()) {
                shieldFriendItem.unShieldFriend();
            } else {
                shieldFriendItem.shieldFriend();
            }
        } else if (sectionItem instanceof NewFriendItem) {
            NewFriendItem newFriendItem = (NewFriendItem) sectionItem;
            if (newFriendItem.isAccept()) {
                newFriendItem.refuseFriend();
            } else {
                newFriendItem.acceptFriend();
            }
        }
    }

    /**
     * 设置选中部分
     */
    private void setChoiceView(final BaseViewHolder helper, IFriendView sectionItem) {
        // By operator precedence this reads (choice mode and normal page) or (not a normal page,
        // not the first row, and multiple mode on). Example: on a page that is not normal with
        // isMultiple false, no checkbox shows.
        if (mChoiceMode && FriendListViewHelper.isFromNormalPage(fromPage) ||
                (!FriendListViewHelper.isFromNormalPage(fromPage) && helper.getAdapterPosition() != 0 && isMultiple)) {
            // stable items are always shown as checked
            boolean isChecked = isStable(sectionItem) || isChoice(sectionItem);
            helper.setChecked(R.id.ecg_chatui_friends_item_choice, isChecked);
            // Once the limit is reached, unchecked boxes switch to the disabled background while
            // checked ones keep the normal background.
            if (hasReachMaxCount && !isChecked) {
                helper.setBackgroundRes(R.id.ecg_chatui_friends_item_choice, R.drawable.ecgnc_icon_check_box_can_not_check);
            } else {
                helper.setBackgroundRes(R.id.ecg_chatui_friends_item_choice, R.drawable.ecg_chatui_choice_bg);
            }
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, false);
        }
    }

    /**
     * Set by choiceItem and setHasReachMaxCount, cleared by cancelChooseFriend; it only changes
     * how unchecked boxes are drawn.
     */
    private boolean hasReachMaxCount = false;

    private boolean isMultiple = false;

    /**
     * Changing the mode redraws every row so checkboxes appear or disappear together.
     */
    public void setIsMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
        notifyDataSetChanged();
    }

    /**
     * 设置分割线
     */
    private void setDividerView(BaseViewHolder helper, IFriendView sectionItem) {
        helper.setGone(R.id.ecg_chatui_friends_item_divider, sectionItem.dividerEnable());
    }


    /**
     * Defaults to multiple choice on, no origin tag and page code 0.
     */
    public FriendSectionAdapter(Map<String, String> stableMap, int opType) {
        this(stableMap, true, opType);
    }

    public FriendSectionAdapter(Map<String, String> stableMap, boolean multipeChoice, int opType) {
        this(stableMap, multipeChoice, opType, null);
    }

    public FriendSectionAdapter(Map<String, String> stableMap, boolean multipeChoice, int opType, String fromWhere) {
        this(stableMap, multipeChoice, opType, fromWhere, 0);
    }

    /**
     * Page code handed to FriendListViewHelper to choose checkbox and icon behaviour; 0 unless
     * given.
     */
    private int fromPage = 0;

    public FriendSectionAdapter(Map<String, String> stableMap, boolean multipeChoice, int opType, String fromWhere, int fromPage) {
        // Friend rows use the item layout and headers the section layout; the list starts empty
        // until setNewData.
        super(R.layout.ecg_chatui_friend_item, R.layout.ecg_chatui_friend_item_section, new ArrayList<FriendSectionItem>());
        // The stable map is kept as given, not copied, so later changes by the caller change which
        // friends are locked.
        mStableMap = stableMap;
        // Insertion order is kept so getChoiceList returns friends in the order they were first
        // toggled.
        mChoiceMap = new LinkedHashMap<>();
        mChoiceMode = multipeChoice;
        this.opType = opType;
        this.fromWhere = fromWhere;
        this.fromPage = fromPage;
    }

    public boolean isChoiceMode() {
        return mChoiceMode;
    }

    public void choiceItem(int position) {
        choiceItem(position, false);
    }

    /**
     * Toggles the friend at the given position. Non-choice mode, a missing item, a row without a
     * friend id or a stable friend returns early and leaves hasReachMaxCount unchanged.
     */
    public void choiceItem(int position, boolean hasReachMaxCount) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem position:" + position);
        }
        FriendSectionItem sectionEntity = getItem(position);
        if (!isChoiceMode() || sectionEntity == null || !checkFriend(sectionEntity.t) || isStable(sectionEntity.t)) {
            return;
        }
        this.hasReachMaxCount = hasReachMaxCount;

        // single choice: drop previous selections first
        if (SwitchManager.get().isModifyFounderEnable() && opType == 5) {
            // Clearing before the toggle means the tapped friend always ends up selected, even if
            // it was selected before, since isChoice then reads false.
            clearChoiceMapCache();
        }
        // Example: an id not yet in the map reads as unselected, is stored as true, and the
        // listener then receives true.
        setChoice(sectionEntity.t, !isChoice(sectionEntity.t));
        notifyDataSetChanged();

        // The listener gets the new state read back from the map.
        if (mOnFriendChosenListener != null) {
            mOnFriendChosenListener.OnFriendChosen(sectionEntity.t, isChoice(sectionEntity.t));
        }
    }

    public void setHasReachMaxCount(boolean hasReachMaxCount) {
        this.hasReachMaxCount = hasReachMaxCount;
    }

    private void setChoice(final IFriendView sectionItem, final boolean choice) {
        if (!checkFriend(sectionItem)) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem friendId:" + sectionItem.getFriend().getFriendId() + ", choice:" + choice);
        }
        // Entries are overwritten rather than removed, so a cleared choice stays in the map mapped
        // to false.
        mChoiceMap.put(sectionItem.getFriend().getFriendId(), choice);
    }

    public boolean isChoice(IFriendView sectionItem) {
        if (!checkFriend(sectionItem) || mChoiceMap == null) {
            return false;
        }
        String friendId = sectionItem.getFriend().getFriendId();
        // An id counts as chosen only when present and mapped to true.
        return mChoiceMap.containsKey(friendId) && mChoiceMap.get(friendId);
    }

    private boolean isStable(IFriendView sectionItem) {
        if (!checkFriend(sectionItem) || mStableMap == null) {
            return false;
        }
        // these operation types never lock entries
        if (opType == 3
                || opType == 5
                || (opType == 7 && SwitchManager.get().isGroupInfoPermissionEnable())) {
            // For these operation types no friend is locked, so stable friends can be toggled like
            // any other.
            return false;
        }
        String friendId = sectionItem.getFriend().getFriendId();
        return mStableMap.containsKey(friendId);
    }

    private boolean checkFriend(IFriendView sectionItem) {
        // The friend id must be non-empty; rows failing this can never be chosen or stable.
        return null != sectionItem && null != sectionItem.getFriend() && !TextUtils.isEmpty(sectionItem.getFriend().getFriendId());
    }

    private void setOriginValue(List<FriendSectionItem> data) {
        // The previous copy is emptied before replacement, so a list earlier obtained from
        // getOriginValue becomes empty; null data yields an empty list rather than null.
        if (mOriginValue != null) {
            mOriginValue.clear();
        }
        if (data == null) {
            mOriginValue = new ArrayList<>();
        } else {
            mOriginValue = new ArrayList<>(data);
        }
    }

    /**
     * Returns ids mapped to true in map order; an empty or cleared map gives an empty list, never
     * null.
     */
    public ArrayList<String> getChoiceList() {
        ArrayList<String> friendIdList = new ArrayList<>();
        if (mChoiceMap == null || mChoiceMap.isEmpty()) {
            return friendIdList;
        }
        for (Map.Entry<String, Boolean> entry : mChoiceMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue()) {
                friendIdList.add(entry.getKey());
            }
        }
        return friendIdList;
    }

    public List<FriendSectionItem> getOriginValue() {
        return mOriginValue;
    }

    public void setOnFriendChosenListener(OnFriendChosenListener listener) {
        mOnFriendChosenListener = listener;
    }


    /**
     * Only ids already in the map are set to false; this also lifts the max count flag so
     * unchecked boxes show as enabled again.
     */
    public void cancelChooseFriend(IFriendView view) {
        if (view != null) {
            if (mChoiceMap != null && mChoiceMap.containsKey(view.getFriend().getFriendId())) {
                mChoiceMap.put(view.getFriend().getFriendId(), false);
                hasReachMaxCount = false;
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Drops every choice without redrawing, so rows keep their old checkboxes until the next
     * rebind.
     */
    public void clearChoiceMapCache() {
        if (mChoiceMap != null) {
            mChoiceMap.clear();
        }
    }

    /**
     * Told the friend and its new state after each toggle in choiceItem; cancelChooseFriend does
     * not call it.
     */
    public interface OnFriendChosenListener {
        void OnFriendChosen(IFriendView friend, boolean select);
    }

    private OnFriendChosenListener mOnFriendChosenListener;

    /**
     * Matches by case-insensitive substring of the friend name against the snapshot. Example:
     * query "ow" matches "Snow" and "Owl".
     */
    class FriendNameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "performFiltering constraint:" + constraint);
            }
            // A blank or whitespace-only query returns null, which publishResults takes as the
            // signal to show the full list again.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                List<FriendSectionItem> friends = new ArrayList<>();
                if (mOriginValue != null) {
                    for (FriendSectionItem item : mOriginValue) {
                        // Rows without a friend or with an empty name never match, so they are
                        // absent from any filtered result.
                        if (null != item && null != item.t
                                && null != item.t.getFriend()) {
                            IFriend f = item.t.getFriend();
                            if (!TextUtils.isEmpty(f.getName())) {
                                String name = f.getName();
                                if (name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    friends.add(item);
                                }
                            }
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.count = friends.size();
                results.values = friends;
                return results;
            }
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "publishResults constraint:" + constraint);
            }
            // Null results restore the snapshot; any exception during the restore is only logged.
            if (results == null) {
                try {
                    if (null != mData) {
                        replaceData(mOriginValue);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "" + e.getMessage());
                }
            } else {
                // Non-null results replace the shown rows with the matches, even when the match
                // list is empty.
                List<FriendSectionItem> friends = (List<FriendSectionItem>) results.values;
                if (null != friends) {
                    replaceData(friends);
                }
            }
        }
    }

}
