/*
 * Holds one channel's conversation for a chat page: onQueryData settles the channel id, enters the
 * conversation once, then loads channel info and the conversation on an io thread, and show hands
 * the result to updateConversation on the main thread if the page still shows that channel.
 * updateConversation rebuilds the rows, restores the draft once, refreshes the input bar and
 * pinned message and picks a scroll position. Sends, resends, recordings and image picks go
 * through mConversation and then query again. Subscriptions go into mDisposable, and red-packet
 * callbacks are added in initData and removed in onDestroyView.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.dialog.SendImageDialog;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.FriendAtChoiceView;
import com.dalrolio.ecg.chatui.view.TopMsgView;
import com.dalrolio.ecg.chatui.view.emoji.EmojiPanel;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.InputView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the chat screens share: the messages of one channel (ChatAdapter) with older pages loaded
 * on scrolling up, the input with sending, the @-mention chooser, the pinned message, red packets
 * in the list, sending an image or a voice message, and the emoji panel. Subclasses give the
 * layout and the channel.
 */
public abstract class BaseChatFragment extends BaseFragment implements View.OnClickListener, TopMsgView.TopMsgClickCallBack,
        RedPackageManager.OnRedPackageCallback, RedPackageManager.OnRedPackagePositionCallback {
    private static final String TAG = "BaseChatFragment";
    /**
     * onActivityResult and onRequestPermissionsResult tell their requests apart by these codes.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;

    /**
     * The channel shown now; onQueryData may replace it with queryChannelId's answer after leaving
     * the old one.
     */
    protected String mChannelId;
    protected ChannelType mChannelType;
    /**
     * Null until the first query answers and again whenever the channel changes; sending,
     * resending, drafts and the input bar do nothing while it is null.
     */
    protected IConversation mConversation;
    /** The channel entered (the game told of it); a query may run again before the first answers. */
    private String mEnteredChannelId;
    /**
     * True while the @-mention chooser is shown; back closes it first.
     */
    public boolean isShowFriendAtChoice = false;

    protected ChatAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    protected InputView mInputView;
    private FriendAtChoiceView mFriendAtChoiceView;
    /**
     * The channel the @ chooser was last loaded for, so members are loaded again only when the
     * channel changes.
     */
    private String mAtChoiceChannelId;
    private TopMsgView mTopMsgView;
    private TextView mEmptyTip;
    private TextView mNewMessageTip;
    private TextView mRedPackageTip;
    private TextView mMuteTip;
    private View mInputBar;
    private View mImageButton;
    private TextView mVoiceButton;
    private View mEmojiButton;
    private EmojiPanel mEmojiPanel;
    /**
     * Non-null only between a started recording and stopRecord, which uses it to tell whether a
     * recording runs.
     */
    private MediaRecorder mRecorder;
    /**
     * Temp file in the cache directory; deleted when the recording is too short or fails to start.
     */
    private File mVoiceFile;
    /**
     * A row's resend tap comes here (MessageItemView.setSendState).
     */
    private final Subject<IMessage> mSendStateSubject = PublishSubject.create();
    /**
     * Stops a second older-page query from starting while one runs; show clears it on success and
     * on error.
     */
    private boolean mLoadingMore = false;
    /**
     * Whether the draft was restored for the current conversation; drafts are saved only after
     * that, so a page whose conversation never loaded doesn't overwrite the stored draft with its
     * empty input.
     */
    private boolean mDraftShown = false;
    /**
     * When set, the next text sent is a reply to it.
     */
    private MessageInfo mReplyMessage;
    /**
     * Both the position flag and a count above zero are needed for the red-packet tip
     * (updateRedPackageTip).
     */
    private boolean mRedPackageTipEnable = true;
    private int mRedPackageNum = 0;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Saved state wins over arguments, so a recreated page keeps a channel it moved to after
        // it was created.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            mChannelId = args.getString(ID);
            // A missing type falls back to DEFAULT.
            mChannelType = ChannelType.fromInt(args.getInt(TYPE, ChannelType.DEFAULT.value()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mChannelId);
        // A null type is saved as DEFAULT, matching the fallback when restoring.
        outState.putInt(TYPE, mChannelType == null ? ChannelType.DEFAULT.value() : mChannelType.value());
    }

    /**
     * The channel the page shows now; a public channel's id follows the user (alliance, battlefield).
     */
    protected String queryChannelId() {
        return mChannelId;
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.ecg_chatui_chat_list);
        mEmptyTip = view.findViewById(R.id.ecg_chatui_chat_empty_tip);
        mNewMessageTip = view.findViewById(R.id.ecg_chatui_chat_new_message_tip);
        mRedPackageTip = view.findViewById(R.id.ecg_chatui_chat_red_package_tip);
        mMuteTip = view.findViewById(R.id.ecg_chatui_chat_mute_tip);
        mInputBar = view.findViewById(R.id.ecg_chatui_chat_input_bar);
        mImageButton = view.findViewById(R.id.ecg_chatui_chat_image_btn);
        mVoiceButton = view.findViewById(R.id.ecg_chatui_chat_voice_btn);
        mEmojiButton = view.findViewById(R.id.ecg_chatui_chat_emoji_btn);
        mEmojiPanel = view.findViewById(R.id.ecg_chatui_chat_emoji_panel);
        mInputView = view.findViewById(R.id.ecg_chatui_input_view);
        mFriendAtChoiceView = view.findViewById(R.id.ecg_chatui_friend_at_choice);
        mTopMsgView = view.findViewById(R.id.ecg_chatui_top_msg_view);
        TextView sendView = view.findViewById(R.id.ecg_chatui_chat_send);
        sendView.setText(LanguageManager.getLangKey(LanguageKey.KEY_SEND));
        mNewMessageTip.setText(LanguageManager.getLangKey(LanguageKey.KEY_NEW_MESSAGE));
        mMuteTip.setText(LanguageManager.getLangKey(LanguageKey.KEY_MUTE_TITLE));
        // One click handler for all of these; onClick tells them apart by id.
        for (View v : new View[]{sendView, mImageButton, mNewMessageTip, mRedPackageTip, mEmptyTip, mEmojiButton}) {
            v.setOnClickListener(this);
        }
        mEmojiPanel.setInputView(mInputView);
        mVoiceButton.setText(LanguageManager.getLangKey(LanguageKey.NAME_RECORD_AUDIO));
        // Press and hold: down starts recording, up or cancel stops it with the held time in whole
        // seconds, e.g. a 2.7 s hold gives 2 and a 0.9 s hold gives 0, which stopRecord drops as
        // too short.
        mVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopRecord((int) ((event.getEventTime() - event.getDownTime()) / 1000));
                }
                // Consuming every event, the down included, is what makes the up and cancel arrive
                // here.
                return true;
            }
        });
        mTopMsgView.setTopMsgClickCallBack(this);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ChatAdapter(mSendStateSubject, ChatApiManager.getInstance().getConfigManager().getConfig().getMaxSelectChannelCount());
        mRecyclerView.setAdapter(mAdapter);
        // a voice message's row tells the game, which plays it
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                IMessage message = mAdapter.getItem(position).getMessage();
                // Only voice rows react; their content is passed to the game unchanged.
                if (message.getType() == IMessage.Type.AUDIO) {
                    UnityManager.get().getAPI().showGameUI(UnityFunAPI.CHAT_VOICE_CLICK, message.getContent());
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up to the first row loads the next older page; reaching the last row
                // hides the new-message tip.
                if (dy < 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    loadMoreMessage();
                }
                if (isAtBottom()) {
                    mNewMessageTip.setVisibility(View.GONE);
                }
            }
        });
        // Any whole-list change refreshes the share button's label and chosen count.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateShareButton();
            }
        });

        // Typing "@" in a channel whose members can be mentioned opens the chooser.
        mInputView.mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reacts only when exactly one character, an "@", was inserted, so deleting or
                // pasting longer text that contains one doesn't open the chooser.
                if (count == 1 && s.charAt(start) == '@' && isAtEnable()) {
                    showFriendAtChoice();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {
        // The conversation manager announces channel ids with changes; only this page's current
        // channel triggers a reload, on the main thread.
        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getChatSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object channelId) {
                        if (channelId != null && channelId.equals(mChannelId)) {
                            onQueryData();
                        }
                    }
                }));
        mDisposable.add(mSendStateSubject.subscribe(new Consumer<IMessage>() {
            @Override
            public void accept(IMessage message) {
                // A resend tap before the conversation loads is ignored; otherwise the list
                // reloads to show the new send state.
                if (mConversation != null) {
                    mConversation.resendMessage(message);
                    onQueryData();
                }
            }
        }));
        // Removed again in onDestroyView; the manager calls back with red-packet counts, the tip's
        // position flag and statuses.
        RedPackageManager.getInstance().addOnRedPackageCallback(this);
        RedPackageManager.getInstance().addOnRedPackagePositionCallback(this);
    }

    @Override
    public void onDestroyView() {
        // Saved first, while mConversation and mInputView are still set.
        saveDraft();
        RedPackageManager.getInstance().removeOnRedPackageCallback(this);
        RedPackageManager.getInstance().removeOnRedPackagePostionCallback(this);
        if (!TextUtils.isEmpty(mChannelId)) {
            ChatApiManager.getInstance().getConversationManager().quitConversation(mChannelId, mChannelType);
        }
        // Cleared so a recreated view enters the conversation again on its first query.
        mEnteredChannelId = null;
        super.onDestroyView();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Pages without a tab report CUSTOM; the game learns the tab, the channel id and the
        // channel type shown.
        ChatTab tab = getChatTab() != null ? getChatTab() : ChatTab.CUSTOM;
        UnityManager.get().getAPI().notifyCurrentChatTab(tab.value(), mChannelId, mChannelType.value());
        updateShareButton();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        saveDraft();
        // Select mode ends on hide, so a page shown again starts with a plain list.
        if (mAdapter != null && mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(false);
        }
    }

    /**
     * Loads the channel's messages again (first show, new or changed messages, a send).
     */
    @Override
    protected void onQueryData() {
        // Does nothing before initView has made the adapter.
        if (mAdapter == null) {
            return;
        }
        String channelId = queryChannelId();
        if (!TextUtils.equals(channelId, mChannelId)) {
            // the user moved to another alliance or battlefield: leave the old channel
            if (!TextUtils.isEmpty(mChannelId)) {
                ChatApiManager.getInstance().getConversationManager().quitConversation(mChannelId, mChannelType);
            }
            mChannelId = channelId;
            // Dropping the conversation and the draft flag makes the next answer restore the new
            // channel's draft, and blocks saving the old input into the new channel until then.
            mConversation = null;
            mDraftShown = false;
        }
        // No channel to show: list and input give way to the empty tip, which on an alliance page
        // offers joining one.
        if (TextUtils.isEmpty(mChannelId)) {
            showEmpty(true);
            return;
        }
        showEmpty(false);
        // Entered once per channel, although the page queries many times.
        if (!mChannelId.equals(mEnteredChannelId)) {
            mEnteredChannelId = mChannelId;
            ChatApiManager.getInstance().getConversationManager().enterConversation(mChannelId, mChannelType);
        }
        // Copied into finals so the io-thread callables use this call's channel even if the fields
        // change meanwhile.
        final String queried = mChannelId;
        final ChannelType type = mChannelType;
        // a chat never used before (a first private chat) gets its channel here
        show(Single.fromCallable(new Callable<ChannelInfoWrapper>() {
            @Override
            public ChannelInfoWrapper call() {
                return ChannelManager.getInstance().getChannelInfoWrapper(queried, type);
            }
        }).flatMap(new Function<ChannelInfoWrapper, SingleSource<IConversation>>() {
            @Override
            public SingleSource<IConversation> apply(ChannelInfoWrapper wrapper) {
                return ChatApiManager.getInstance().getConversationManager().querySingleConversation(queried, type);
            }
        }), false);
    }

    /**
     * Scrolled to the top: the next page of older messages joins the list, the first row shown
     * staying in place.
     */
    private void loadMoreMessage() {
        // Skipped while a page loads, before the first load, or when the conversation has no more
        // history.
        if (mLoadingMore || mConversation == null || !mConversation.hasMoreData()) {
            return;
        }
        mLoadingMore = true;
        // Page size comes from the config's history count; the answer is the whole conversation,
        // and updateConversation keeps the view in place.
        show(ChatApiManager.getInstance().getConversationManager().querySingleMoreMessage(mChannelId, mChannelType,
                ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryCount()), true);
    }

    /**
     * Runs the query off the main thread and shows its conversation, if the page still shows that
     * channel.
     */
    private void show(Single<IConversation> query, final boolean olderPage) {
        // Remembered when the query starts; an answer for a channel the page has since left is
        // dropped.
        final String queried = mChannelId;
        query.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversation>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked with the fragment's other subscriptions so it can be disposed
                        // with them.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversation conversation) {
                        // Reset before the channel check, so a dropped answer still frees
                        // older-page loading.
                        mLoadingMore = false;
                        if (queried.equals(mChannelId)) {
                            updateConversation(conversation, olderPage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingMore = false;
                        // Errors are only logged; the list keeps what it showed.
                        SDKLog.w(TAG, "query " + mChannelType + " " + queried + ": " + e);
                    }
                });
    }

    private void updateConversation(IConversation conversation, boolean olderPage) {
        mConversation = conversation;
        // These are read before the data is replaced and decide the scroll below: first load,
        // whether the user was at the bottom, the old row count and the old last message id.
        boolean firstLoad = mAdapter.getData().isEmpty();
        boolean atBottom = isAtBottom();
        int oldCount = mAdapter.getData().size();
        String lastId = oldCount > 0 ? mAdapter.getData().get(oldCount - 1).getMessage().getMessageId() : null;

        List<IMessageView> list = wrap(conversation.getMessages());
        mAdapter.setNewData(list);

        // The draft is restored once per conversation and only into an empty input, so text typed
        // before the load is kept.
        if (!mDraftShown) {
            mDraftShown = true;
            if (conversation.hasDraft() && mInputView.getTextEditable().length() == 0) {
                mInputView.getTextEditable().append(conversation.getDraft());
            }
        }
        updateInputBar();
        updateTopMessage();

        // First match wins: a red packet opened from the game; an older page, where all new rows
        // are on top, e.g. 20 rows growing to 35 puts row 15, the row shown before, at the top;
        // the last row on first load, when at the bottom, or when the last message is the user's
        // own; else the new-message tip, if the last message changed.
        int last = list.size() - 1;
        String redEnvelopeMsgId = RedPackageManager.getInstance().getRedEnvelopeMsgId();
        int redEnvelopePosition = indexOf(list, redEnvelopeMsgId);
        if (redEnvelopePosition >= 0) {
            // opened from the game's red packet: show that message
            mLayoutManager.scrollToPositionWithOffset(redEnvelopePosition, 0);
            // Cleared after use so later reloads don't jump back to it.
            RedPackageManager.getInstance().clearRedEnvelopeMsgIdCache();
        } else if (olderPage) {
            // Never below 0 if the new list is shorter than the old one.
            mLayoutManager.scrollToPositionWithOffset(Math.max(0, list.size() - oldCount), 0);
        } else if (last >= 0 && (firstLoad || atBottom || !list.get(last).isReceive())) {
            mRecyclerView.scrollToPosition(last);
        } else if (last >= 0 && lastId != null && !lastId.equals(list.get(last).getMessage().getMessageId())) {
            mNewMessageTip.setVisibility(View.VISIBLE);
        }

        // Auto translate is a stored user setting, read on every load.
        if (SPUtil.getBoolean("auto_translate")) {
            autoMultiTranslate();
        }
        // Marked read only when the user actually sees the page.
        if (isShownToUser() && conversation.hasUnread()) {
            conversation.markAsRead();
        }
        // The subclass hook runs last, after rows, input bar and scroll are set.
        onConversationUpdate(conversation);
    }

    /**
     * The list's rows; a time line shows over a message sent longer than the configured interval
     * after the one before it.
     */
    private List<IMessageView> wrap(List<IMessage> messages) {
        // The config interval is multiplied by 1000, e.g. 300 becomes 300000; with millisecond
        // message times, messages 301 s apart get a time line on the later one and messages 300 s
        // apart do not.
        long interval = ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000L;
        List<IMessageView> list = new ArrayList<>(messages.size());
        long lastTime = 0;
        for (IMessage message : messages) {
            IMessageView item = MessageItem.wrap(message);
            // Every row on these pages shows avatar and name.
            item.setShowAvatar(true);
            item.setShowName(true);
            // The first row always shows its time.
            item.setShowTimeTip(list.isEmpty() || message.getTime() - lastTime > interval);
            lastTime = message.getTime();
            list.add(item);
        }
        return list;
    }

    /**
     * Finds a row by the server UUID of its MessageInfo; rows holding other message objects never
     * match, and an empty id gives -1 at once.
     */
    private static int indexOf(List<IMessageView> list, String serverUUID) {
        if (!TextUtils.isEmpty(serverUUID)) {
            for (int i = 0; i < list.size(); i++) {
                Object message = list.get(i).getMessage().getMessage();
                if (message instanceof MessageInfo && serverUUID.equals(((MessageInfo) message).getServerUUID())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shown, and for a tab page its main screen too (a chat opened over it hides the main screen).
     */
    private boolean isShownToUser() {
        return isFragmentShow() && (getParentFragment() == null || getParentFragment().isVisible());
    }

    private boolean isAtBottom() {
        int count = mAdapter.getItemCount();
        // An empty list counts as at the bottom, and so does a last row that is only partly
        // visible.
        return count == 0 || mLayoutManager.findLastVisibleItemPosition() >= count - 1;
    }

    /**
     * The conversation was loaded again (title, unread count on a tab).
     */
    protected void onConversationUpdate(IConversation conversation) {
    }

    private void showEmpty(boolean empty) {
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyTip.setVisibility(empty ? View.VISIBLE : View.GONE);
        mInputBar.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            // Clears the rows and the pinned message so nothing from a left channel stays on
            // screen.
            mAdapter.setNewData(new ArrayList<IMessageView>());
            mTopMsgView.close();
            // The alliance tip invites joining, which a tap on it asks the game to do (onClick);
            // other pages show the general empty text.
            mEmptyTip.setText(LanguageManager.getLangKey(mChannelType == ChannelType.ALLIANCE
                    ? LanguageKey.KEY_JOIN_ALLIANCE : LanguageKey.EMPTY_MESSAGE_TIP));
        }
    }

    /**
     * A muted channel shows the mute line instead of the input; the image button shows where the
     * config lets the channel type send images, the voice button where it lets it send voice and
     * the game has unlocked it, the emoji button where emojis are on (once the channel is loaded).
     */
    public void updateInputBar() {
        // Voice and emoji flags come from the loaded conversation; before it loads the bar is left
        // as it was.
        if (mConversation == null) {
            return;
        }
        ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
        // Capabilities are looked up by the channel type's string form.
        boolean mute = CapabilityHelper.isMute(mChannelType.toString());
        mInputBar.setVisibility(mute ? View.GONE : View.VISIBLE);
        mMuteTip.setVisibility(mute ? View.VISIBLE : View.GONE);
        mImageButton.setVisibility(config.isSendImageEnable(mChannelType.toString()) ? View.VISIBLE : View.GONE);
        mVoiceButton.setVisibility(mConversation.isVoiceEnable() && ChatUIManager.get().isVoiceBtnEnable() ? View.VISIBLE : View.GONE);
        mEmojiButton.setVisibility(mConversation.isEmojiEnable() ? View.VISIBLE : View.GONE);
    }

    private void updateTopMessage() {
        // With the switch off, or a controller that isn't a channel wrapper, the pinned view is
        // left untouched.
        if (!SwitchManager.get().isTopMsgEnable() || !(mConversation.getChannelController() instanceof ChannelInfoWrapper)) {
            return;
        }
        ChannelInfoWrapper wrapper = (ChannelInfoWrapper) mConversation.getChannelController();
        TopMsgInfo topMsgInfo = wrapper.channelInfo == null ? null : wrapper.channelInfo.getTopMsg();
        mTopMsgView.setChannelId(mChannelId);
        if (topMsgInfo != null && topMsgInfo.getMsg() != null) {
            mTopMsgView.show(topMsgInfo);
        } else if (mTopMsgView.isShow()) {
            mTopMsgView.close();
        }
    }

    @Override
    public void scrollToTopMsg(String serverUUID) {
        // Works only for a row already loaded; an older message not paged in yet isn't found and
        // nothing happens.
        int position = indexOf(mAdapter.getData(), serverUUID);
        if (position >= 0) {
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ecg_chatui_chat_send) {
            sendText();
        } else if (id == R.id.ecg_chatui_chat_image_btn) {
            // Any image type from a content picker; the result arrives in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else if (id == R.id.ecg_chatui_chat_new_message_tip) {
            mNewMessageTip.setVisibility(View.GONE);
            mRecyclerView.scrollToPosition(Math.max(0, mAdapter.getItemCount() - 1));
        } else if (id == R.id.ecg_chatui_chat_red_package_tip) {
            // Scrolls to the first red packet row and also opens the game's red packet list.
            scrollToRedPackage();
            UnityManager.get().getAPI().showGameUI(UnityFunAPI.RED_PACKETLIST, "");
        } else if (id == R.id.ecg_chatui_chat_empty_tip && mChannelType == ChannelType.ALLIANCE) {
            UnityManager.get().getAPI().joinAlliance();
        } else if (id == R.id.ecg_chatui_chat_emoji_btn) {
            mEmojiPanel.toggle();
        }
    }

    private void sendText() {
        String text = mInputView.getTextEditable().toString().trim();
        // Input of only whitespace counts as empty and only shows a tip.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey(LanguageKey.KEY_CHAT_MESSAGE_INPUT_EMPTY));
            return;
        }
        // Without a loaded conversation the text stays in the input.
        if (mConversation == null) {
            return;
        }
        if (mReplyMessage != null) {
            // A reply doesn't pass the input's @ list; the reply state and hint are cleared after
            // it.
            mConversation.sendMessage(text, null, null, mReplyMessage);
            setReplyMessage(null);
        } else {
            // The @ list is copied because the input is cleared right after.
            mConversation.sendMessage(text, new ArrayList<IInputContent>(mInputView.getAtList()));
        }
        mInputView.clear();
        hideFriendAtChoice();
        // Reloads so the message just sent shows.
        onQueryData();
    }

    /** The next message sent answers this one (null: none); the input says whom it answers. */
    public void setReplyMessage(MessageInfo message) {
        mReplyMessage = message;
        mInputView.mInputEditText.setHint(message == null ? "" : LanguageManager.getLangKey(LanguageKey.REPLY_TO, message.getContent()));
    }

    private void saveDraft() {
        if (mConversation != null && mInputView != null && mDraftShown) {
            mConversation.saveDraft(mInputView.getTextEditable().toString(), new ArrayList<IInputContent>(mInputView.getAtList()));
        }
    }

    /**
     * The picked image is shown in the confirm dialog first; confirming sends it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled picker or a result without a uri end here.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        final SendImageDialog dialog = new SendImageDialog(getActivity());
        dialog.setDialogType(SendImageDialog.DIALOG_TYPE_IMAGE)
                .setDialogContent(LanguageManager.getLangKey(LanguageKey.TIP_IMAGE))
                .setImgUrl(uri.toString())
                .setPositive(LanguageManager.getLangKey(LanguageKey.SEND))
                .setNegative(LanguageManager.getLangKey(LanguageKey.KEY_CANCEL))
                .setOnButtonClickListener(new SendImageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // The page may have changed channel while the dialog was open; with no
                        // conversation nothing is sent.
                        if (mConversation != null) {
                            mConversation.sendPicture(uri, 0, 0);
                            onQueryData();
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Holding the voice button records from the microphone, the game's sound paused meanwhile;
     * without the microphone permission it is asked for instead, and nothing while the game
     * locks voice.
     */
    private void startRecord() {
        if (!ChatUIManager.get().isVoiceBtnEnable()) {
            return;
        }
        // Asks for the permission and returns; the user must press again after granting, as
        // onRequestPermissionsResult only shows a tip on denial.
        if (getActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        mRecorder = new MediaRecorder();
        try {
            mVoiceFile = File.createTempFile("voice", ".amr", getActivity().getCacheDir());
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getPath());
            mRecorder.prepare();
        } catch (IOException e) {
            SDKLog.w(TAG, "record: " + e);
            // A failed prepare frees the recorder and leaves mRecorder null, so the next up does
            // nothing.
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // Game sound is paused only after prepare succeeds, and restored on every later path: a
        // failed start below or stopRecord.
        UnityManager.get().getAPI().notifyPauseGameSound();
        try {
            mRecorder.start();
        } catch (RuntimeException e) {
            SDKLog.w(TAG, "record: " + e);
            mRecorder.release();
            mRecorder = null;
            // The empty file is removed as well.
            mVoiceFile.delete();
            UnityManager.get().getAPI().notifyRestoreGameSound();
            return;
        }
        // The label shows the send wording while recording; stopRecord puts the record label back.
        mVoiceButton.setText(LanguageManager.getLangKey(LanguageKey.NAME_SEND_RECORD_AUDIO));
    }

    /**
     * Letting go sends the recording (of that many seconds); a recording under a second is
     * dropped with a tip.
     */
    private void stopRecord(int seconds) {
        // An up with no recording running (permission asked, voice locked, failed start) does
        // nothing.
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was recorded
            seconds = 0;
        }
        // Released in every case and nulled so a second up is ignored.
        mRecorder.release();
        mRecorder = null;
        mVoiceButton.setText(LanguageManager.getLangKey(LanguageKey.NAME_RECORD_AUDIO));
        UnityManager.get().getAPI().notifyRestoreGameSound();
        // E.g. 0 seconds after a failed stop or a hold under a second: the file is deleted and
        // nothing is sent.
        if (seconds < 1) {
            mVoiceFile.delete();
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey(LanguageKey.TIP_AUDIO_RECORD_DURATION_TOO_SHORT));
        } else if (mConversation != null) {
            mConversation.sendVoice(mVoiceFile.getPath(), seconds);
            onQueryData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty results, as from a cancelled request, count as denied.
        if (requestCode == REQUEST_RECORD_AUDIO && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey(LanguageKey.REQUEST_AUDIO_PERMISSION_TIP));
        }
    }

    private boolean isAtEnable() {
        // Alliance, group and alliance management group always allow @; other types only when
        // their capability supports an @ user list.
        return mChannelType == ChannelType.ALLIANCE || mChannelType == ChannelType.GROUP
                || mChannelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP
                || CapabilityHelper.isChannelSupportAtUserList(mChannelType.value());
    }

    private void showFriendAtChoice() {
        if (!TextUtils.equals(mAtChoiceChannelId, mChannelId)) {
            // loads the members once per channel and filters them by what follows the "@"
            mAtChoiceChannelId = mChannelId;
            mFriendAtChoiceView.setConversation(mChannelId, mChannelType, mInputView);
            mFriendAtChoiceView.setHeaderViewVisibility();
        }
        mFriendAtChoiceView.setVisibility(View.VISIBLE);
        isShowFriendAtChoice = true;
    }

    public void hideFriendAtChoice() {
        // Null check because this may run before initView.
        if (mFriendAtChoiceView != null) {
            mFriendAtChoiceView.setVisibility(View.GONE);
        }
        isShowFriendAtChoice = false;
    }

    /**
     * Translates the shown messages that auto-translate covers and are not translated yet.
     */
    public void autoMultiTranslate() {
        if (mAdapter == null) {
            return;
        }
        // Iterates a snapshot of the rows; each row that auto-translate covers and that isn't
        // translated yet translates on an io thread.
        for (final IMessageView item : new ArrayList<>(mAdapter.getData())) {
            if (item.isAutoTranslateEnable() && item.isTranslateEnable() && !item.isTranslated()) {
                mDisposable.add(item.translate().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean translated) {
                                // the list may hold new rows for the same messages by now
                                if (translated) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                SDKLog.w(TAG, "autoMultiTranslate: " + e);
                            }
                        }));
            }
        }
    }

    /**
     * The bar that belongs to this page: its own, or the main screen's for a tab page.
     */
    protected Actionbar getChatActionbar() {
        return mActionbar;
    }

    /**
     * The bar's share button picks messages to forward: the first tap starts choosing, the next
     * forwards the chosen ones (none chosen: stops choosing).
     */
    @Override
    protected void onShare() {
        // The first tap only turns select mode on.
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            return;
        }
        List<MessageInfo> chosen = mAdapter.getChosenMessages();
        // Select mode ends before switching, whether or not anything was chosen.
        mAdapter.setSelectMode(false);
        if (!chosen.isEmpty()) {
            // The friend list gets the chosen messages to forward them.
            ChatFragmentManager.switchFragmentFromBaseChat(this, FriendFragment.newInstance(2, chosen), mChannelType);
        }
    }

    private void updateShareButton() {
        Actionbar actionbar = getChatActionbar();
        // Only the fragment on top, with forwarding switched on, changes the bar; otherwise the
        // bar is left as it is.
        if (actionbar == null || mAdapter == null || !SwitchManager.get().isForwardMessageOpEnable()
                || ChatFragmentManager.get().getNowFragment() != this) {
            return;
        }
        actionbar.setShareEnable(true);
        // In select mode the label carries the chosen count, e.g. the forward text followed by "
        // (3)" for three chosen messages.
        actionbar.getShareBtn().setText(mAdapter.isSelectMode()
                ? LanguageManager.getLangKey(LanguageKey.FORWARD) + " (" + mAdapter.getChosenMessages().size() + ")"
                : LanguageManager.getLangKey(LanguageKey.MUTILPLE_FORWARD));
    }

    private void scrollToRedPackage() {
        List<IMessageView> data = mAdapter.getData();
        // Goes to the first red packet row from the top, the oldest loaded; nothing happens when
        // none is loaded.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getMessage().getType() == IMessage.Type.RED_PACKAGE) {
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /**
     * Left empty: this page acts only on the status map.
     */
    @Override
    public void onRedPackageUI(String json, String id, int status) {
    }

    /**
     * New states of red packets (server id to status): the rows of this channel show them.
     */
    @Override
    public void onRedPackageUI(Map<String, Integer> statusMap) {
        if (mAdapter == null) {
            return;
        }
        for (IMessageView item : mAdapter.getData()) {
            Object message = item.getMessage().getMessage();
            // Only MessageInfo rows with app extras take a status, matched by server UUID; rows
            // missing from the map keep theirs.
            if (message instanceof MessageInfo && ((MessageInfo) message).getAppExtra() != null) {
                Integer status = statusMap.get(((MessageInfo) message).getServerUUID());
                if (status != null) {
                    ((MessageInfo) message).getAppExtra().setStatus(status);
                }
            }
        }
        // One full refresh after all statuses are set.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRedPackageNum(int num) {
        mRedPackageNum = num;
        updateRedPackageTip();
    }

    @Override
    public void onRedPackagePosition(boolean show) {
        mRedPackageTipEnable = show;
        updateRedPackageTip();
    }

    private void updateRedPackageTip() {
        // Callbacks may arrive before initView has found the tip.
        if (mRedPackageTip == null) {
            return;
        }
        // Shown only when the position flag allows, the count is above zero and the switch is on;
        // the text is set even while hidden, e.g. the red-packet text followed by " 3".
        boolean show = mRedPackageTipEnable && mRedPackageNum > 0 && SwitchManager.get().isRedPackageEnable();
        mRedPackageTip.setVisibility(show ? View.VISIBLE : View.GONE);
        mRedPackageTip.setText(LanguageManager.getLangKey(LanguageKey.KEY_RED_PACKAGE) + " " + mRedPackageNum);
    }
}
