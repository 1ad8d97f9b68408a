/*
 * Shows the channel members that can be mentioned with "@" while typing in a chat input, with a
 * header row that mentions everyone. Only the AttributeSet constructor inflates the layout and
 * builds the adapter, and setConversation must then supply the channel and the InputView before
 * the list or its listeners are used. setConversation runs the member query that matches the
 * channel type on an IO thread. The result comes back on the main thread, is filtered and sorted
 * by wrap, and is handed to the adapter by updateRecyclerView. Text typed after the last "@"
 * drives the adapter's filter. Choosing a row or the header goes through hideChoice, which strips
 * that typed text, inserts the mention into the InputView and asks the current chat fragment to
 * hide this view.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.AtFriendAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupInfo;
import com.dalrolio.ecg.chatui.adapter.SectionDecoration;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.InputView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendAtChoiceView extends FrameLayout {

    private static final String TAG = "FriendAtChoiceView";
    /**
     * Holds the member rows and the filter state (isInFilter and the original unfiltered values)
     * that hideChoice and updateRecyclerView read.
     */
    private AtFriendAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    /**
     * Converts a queried group into member rows for the group branches of addDisposable.
     */
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    /**
     * Keeps the latest friend list passed to setFriendList, which every non-group query callback
     * reads straight back.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    private String mChannelId;
    /**
     * Decides which member query runs, whether the "all" header is visible and whether rank
     * section headers are drawn.
     */
    private ChannelType mChannelType;
    /**
     * Set by setConversation and used by both click handlers and hideChoice, so no row can be
     * handled before setConversation has run.
     */
    private InputView inputView;
    private View mHeaderView;
    private TextView mTVAtAll;

    /**
     * This constructor neither inflates the layout nor calls initView, so mAdapter and
     * mRecyclerView stay null.
     */
    public FriendAtChoiceView(Context context) {
        super(context);
    }

    public FriendAtChoiceView(Context context, AttributeSet attr) {
        super(context, attr);
        inflate(getContext(), R.layout.ecg_chatui_friend_at, this);
        initView();
    }

    /**
     * Each call starts a new member query for the given channel and installs a text listener on
     * the input view.
     */
    public void setConversation(String channelId, ChannelType channelType, InputView inputView) {
        mChannelId = channelId;
        mChannelType = channelType;
        this.inputView = inputView;
        // initView built the adapter while mChannelType was still null, so the real type has to be
        // pushed to it here.
        mAdapter.setChannelType(mChannelType);
        addDisposable();

        inputView.setOnTextChangeListener(new InputView.OnTextChangeListener() {
            @Override
            public void onTextChange(CharSequence  text) {
                Filter filter = mAdapter.getFilter();
                int selEndIndex = inputView.mInputEditText.getSelectionEnd();
                // Searches backward from the cursor, so only the "@" closest before the cursor
                // counts. For example, with "hi @bo" and the cursor at 6 this returns 3, and the
                // filter text becomes "bo".
                int beginIndex = text.toString().lastIndexOf("@", selEndIndex);

                // The pre-increment moves past the "@" before the comparison, so the cursor
                // directly after "@" gives an empty filter string, while a missing "@" (-1)
                // filters nothing.
                if (beginIndex >= 0 && selEndIndex >= ++beginIndex) {
                    String filterName = text.toString().substring(beginIndex, selEndIndex);
                    if(SDKLog.isDebugLoggable()){
                        SDKLog.d(TAG, "onTextChange filterName: " + filterName);
                    }
                    if (TextUtils.isEmpty(text.toString())) {
                        filter.filter(null);
                    }
                    else{
                        filter.filter(filterName);
                    }
                }
            }
        });
    }

    private void initView() {
        // The header is inflated without a parent and registered as an adapter header, so it
        // scrolls as the first row of the list.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_friend_at_header, null);
        mRecyclerView = findViewById(R.id.ecg_recyclerview_friend_at);
        mTVAtAll = mHeaderView.findViewById(R.id.ecg_tv_friend_at_all);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AtFriendAdapter(mChannelType);
        mAdapter.addHeaderView(mHeaderView);
        mRecyclerView.setAdapter(mAdapter);

        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideChoice runs first so the typed filter text is removed before the mention is
                // inserted at the cursor.
                hideChoice();
                // The everyone-mention uses id "-1" and the same localized label that the header
                // shows.
                MessageAtUserInfo atPersonInfo = new MessageAtUserInfo("-1",
                        LanguageManager.getLangKey("176020"), 1 );
                inputView.addAtPersonInfo(atPersonInfo, 2);
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                hideChoice();
                List data = (List) mAdapter.getData();
                // The position is checked against the adapter's current, possibly filtered, data.
                // An out-of-range click still closes the view but inserts nothing.
                if (position < data.size()) {
                    IFriendView friendView = (IFriendView) data.get(position);
                    // The friend payload is cast to UserInfo to read the display name stored in
                    // the mention.
                    MessageAtUserInfo atPersonInfo = new MessageAtUserInfo(friendView.getFriend().getFriendId(),
                                                                           ((UserInfo) friendView.getFriend().getFriend()).getUserName());
                    inputView.addAtPersonInfo(atPersonInfo, 2);
                }
            }
        });
    }

    /**
     * Reads mChannelType, so it gives the intended result only after setConversation. COUNTRY
     * channels hide the "all" header and every other type shows it.
     */
    public void setHeaderViewVisibility(){
        if(mAdapter.getHeaderLayout()==null){
            return;
        }
        if(ChannelType.COUNTRY==mChannelType){
            mAdapter.getHeaderLayout().setVisibility(GONE);
        }else{
            mAdapter.getHeaderLayout().setVisibility(VISIBLE);
        }
    }
    private void hideChoice() {
        // Only while the adapter reports an active filter is the text between the last "@" and the
        // cursor deleted, and the "@" itself stays. For example, "hi @bo" with the cursor at 6
        // deletes range 4–6 and leaves "hi @".
        if (mAdapter.isInFilter) {
            // delete the filter text typed after the last @
            int selectionEnd = inputView.mInputEditText.getSelectionEnd();
            int startIndex = inputView.mInputEditText.getText().toString().lastIndexOf("@", selectionEnd);
            if (startIndex >= 0 && selectionEnd >= ++startIndex) {
                inputView.getTextEditable().delete(startIndex,  selectionEnd);
            }
            mAdapter.isInFilter = false;
        }
        // The choice view is closed only when the current fragment is a BaseChatFragment;
        // otherwise it is left as is.
        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        if(fragment instanceof BaseChatFragment){
            ((BaseChatFragment)fragment).hideFriendAtChoice();
        }
    }

    /**
     * At most one query runs, chosen by channel type. The battlefield and plunder types also need
     * channel capability support and their switch. Any other type runs no query and keeps the
     * previous list, but the header typeface is still set.
     */
    private void addDisposable() {
        final String all = LanguageManager.getLangKey("176020");
        if (ChannelType.ALLIANCE == mChannelType) {// alliance member list
            ChatApiManager.getInstance().getFriendManager().queryAllianceMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList iFriendList) {
                            mHelper.setFriendList(iFriendList);
                            // filter and sort by alliance rank
                            final List<IFriendView> list = wrap(mHelper.getFriendList());
                            // The count in the header is taken after wrap, so the current user and
                            // untitled entries are excluded. For example, 12 titled members
                            // including yourself show "(11)".
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    });
        } else if (ChannelType.GROUP == mChannelType
                || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == mChannelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {// group (personal and alliance management group) member list
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IGroup>() {
                        @Override
                        public void accept(IGroup iGroup) {
                            // filter and sort group members by alliance rank
                            List<IFriendView> groupMemberList = wrap(mGroupViewHelper.getMembers(iGroup));
                            mTVAtAll.setText(all + "(" + groupMemberList.size() + ")");
                            updateRecyclerView(groupMemberList);
                        }
                    });
        } else if(ChannelType.BATTLEFIELD_KVK == mChannelType &&
                CapabilityHelper.isChannelSupportAtUserList(mChannelType.value()) &&
                SwitchManager.get().isQueryKVKMemberListEnable()){// kvk member list
            ChatApiManager.getInstance().getFriendManager().queryKVKMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList iFriendList) {
                            mHelper.setFriendList(iFriendList);
                            // filter and sort by alliance rank
                            final List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    });
        } else if(ChannelType.BATTLEFIELD_CORPS == mChannelType &&
                CapabilityHelper.isChannelSupportAtUserList(mChannelType.value()) &&
                SwitchManager.get().isQueryCorpsMemberListEnable()){// corps member list
            ChatApiManager.getInstance().getFriendManager().queryCorpsMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList iFriendList) {
                            mHelper.setFriendList(iFriendList);
                            // filter and sort by alliance rank
                            final List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    });
        } else if(ChannelType.BATTLEFIELD_TVT == mChannelType &&
                CapabilityHelper.isChannelSupportAtUserList(mChannelType.value()) &&
                SwitchManager.get().isQueryTVTMemberListEnable()){// tvt member list
            ChatApiManager.getInstance().getFriendManager().queryTVTMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList iFriendList) {
                            mHelper.setFriendList(iFriendList);
                            // filter and sort by alliance rank
                            final List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    });
        } else if(ChannelType.PLUNDER_LAND == mChannelType &&
                CapabilityHelper.isChannelSupportAtUserList(mChannelType.value()) &&
                SwitchManager.get().isPlunderLandEnable()){// plunder member list
            ChatApiManager.getInstance().getFriendManager().queryPlunderMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList iFriendList) {
                            mHelper.setFriendList(iFriendList);
                            // filter and sort by alliance rank
                            final List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    });
        }
        // Runs for every channel type, whether or not a query was started.
        TypeFaceUtil.setTypeface(mTVAtAll, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    private void updateRecyclerView(List<IFriendView> list){
        try {
            // An empty result returns early, leaving the adapter's previous rows in place.
            if (null == list || list.size() == 0) {
                return;
            }
            // The rank decoration is attached only while the adapter holds no original values, and
            // only for ALLIANCE channels.
            if (null == mAdapter.getOriginValue() || mAdapter.getOriginValue().size() == 0) {
                if (ChannelType.ALLIANCE == mChannelType) {
                    SectionDecoration.GroupInfoCallback groupListener = new SectionDecoration.GroupInfoCallback() {
                        @Override
                        public GroupInfo getGroupInfo(int position) {
                            // 获取当前的Item所属的Group，以便装饰
                            if (position < 0 || position >= list.size()) {
                                return null;
                            }
                            int rank = list.get(position).getFriend().getAllianceRank();
                            // Row 0 is compared against rank 0. For example, ranks [5,4,4] mark
                            // rows 0 and 1 as group starts ("R5", "R4") but not row 2.
                            int lastRank = 0;
                            if (position > 0) {
                                lastRank = list.get(position - 1).getFriend().getAllianceRank();
                            }
                            GroupInfo rangeInfo = new GroupInfo(rank, "R" + rank);
                            // 并且判断该Item是否是所属Group的第一个，以便绘制Header
                            rangeInfo.setFirstViewInGroup(rank == lastRank ? false : true);
                            return rangeInfo;
                        }
                    };
                    mRecyclerView.addItemDecoration(new SectionDecoration(getContext(), groupListener, mAdapter));
                }
            }

            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "updateRecyclerView-list.size: " + list.size());
            }
            mAdapter.setNewData(list);
        } catch (Exception err) {
            SDKLog.e(TAG, "updateRecyclerView err: ", err);
        }
    }

    // drop entries without a title and the current user, then sort by alliance rank, highest first
    private List<IFriendView> wrap(List<IFriendView> oriList) {
        List<IFriendView> sortedList = new ArrayList<>();
        IFriendView iFriendView = null;
        for (int i = 0; i < oriList.size(); i++) {
            iFriendView = oriList.get(i);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "iFriendView.getTitle:" + iFriendView.getTitle());
            }
            // Keeps entries that are non-null, have a non-empty title and are not the logged-in
            // user.
            if (null != iFriendView && !TextUtils.isEmpty(iFriendView.getTitle())
                    && !UserManager.getInstance().isCurrentUser(iFriendView.getFriend().getFriendId())) {
                sortedList.add(iFriendView);
            }
        }

        // Collections.sort is stable, so members of equal rank keep the order the query returned.
        Collections.sort(sortedList, new MyComparator());
        return sortedList;
    }

    /**
     * Orders by alliance rank, highest first, by comparing rhs to lhs. For example, ranks 5 and 3
     * give Integer(3).compareTo(5) = -1, so 5 sorts first. Boxed compareTo avoids overflow from
     * subtraction.
     */
    public class MyComparator implements Comparator<IFriendView> {

        @Override
        public int compare(IFriendView lhs, IFriendView rhs) {
            Integer a = lhs.getFriend().getAllianceRank();
            return Integer.valueOf(rhs.getFriend().getAllianceRank()).compareTo(a);
        }
    }
}
