/*
 * Binds one chat message to a list row. Subclasses fill in the message body through
 * setMessageContent, and this class fills the shared parts: time tip, avatar and title, send
 * spinner and retry icon, error tip, multi-select checkbox and an optional bubble skin. setMessage
 * runs on each bind and stores the message view and adapter in fields. onClick, setChosenState and
 * onInterceptTouchEvent read those fields later, so they only act on a row that has been bound.
 * Bubble skins come either from skin resources or from Glide downloads whose address
 * getBubbleSkinUrl builds, and a switch chooses between a per-slot path and an all-at-once path.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.NetHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import io.reactivex.subjects.Subject;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

/**
 * Implements OnClickListener so one instance handles taps on both the avatar and the whole row;
 * setPlayer registers it on both at every bind.
 */
public abstract class MessageItemView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MessageItemView";
    /**
     * One instance per row, created with the view and reused across every rebind.
     */
    protected final MessageLongClick mMessageLongClick = new MessageLongClick();
    protected TextView mTimeTipView;
    protected AvatarView mAvatarView;
    protected NameView mTitleView;
    protected ImageView mSendFailView;
    protected ProgressBar mSendProgress;
    protected TextView mErrorTipView;
    /**
     * Message view from the last bind; it is null until setMessage runs, and an avatar tap
     * dereferences it.
     */
    protected IMessageView mMessageView;

    /**
     * Adapter from the last bind; onClick, setChosenState and onInterceptTouchEvent all treat a
     * null adapter as not being in select mode.
     */
    protected ChatAdapter chatAdapter;
    /**
     * Nothing in this class looks up the container or the checkbox, so both stay null unless a
     * subclass assigns them, and setChosenState does nothing while either is null.
     */
    protected LinearLayout mLlChosenStateContainer;
    protected CheckBox mChosenBtn;
    protected TextView mTvSendTime;
    protected EmojiTextView mRepliedMessage;//回复内容

    /**
     * Top margin in pixels for the content container while a top bubble image is visible; read
     * once in init.
     */
    private int skinMarginTop;

    /**
     * Bottom margin in pixels used in place of any skin when the message holds only emojis.
     */
    private int onlyEmojiMarginBottom;

    /**
     * Minimum container width in pixels, applied while a top or bottom bubble image is visible.
     */
    private int skinMinWidth;

    /**
     * Every constructor calls init after super, so the three dimension fields are ready before
     * inflation finishes and before the first bind.
     */
    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This method is overridable: a subclass override that skips super.init leaves all three
     * dimensions at 0, which removes the skin top margin, the emoji bottom margin and the skin
     * minimum width.
     */
    protected void init() {
        skinMarginTop = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_content_skin_marginTop);
        onlyEmojiMarginBottom = getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_only_emoji_marginBottom);
        skinMinWidth = getResources().getDimensionPixelSize(R.dimen.ecg_chat_bubble_skin_min_width);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Children inflated from XML exist only after inflation, so they are looked up here. Any of
     * them is null if the layout lacks that id, which is why later code null-checks the time tip,
     * progress, fail and error views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView() {
        mTimeTipView = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_time_tip);
        mAvatarView = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_avater_container);
        mTitleView = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_title);
        mErrorTipView = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_error_tip);
        mSendFailView = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_fail);
        mSendProgress = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_progressbar);
    }

    /**
     * An avatar tap shows the sender through the bound message view and hides the chat frame
     * layout. When the switch is on, it also reports the chat UI status through the UnityManager
     * API with arguments 0 and 0f. A tap on the row itself only acts in select mode.
     */
    @Override
    public void onClick(View v) {
        if (v == mAvatarView) {
            mMessageView.showPlayer();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onClick-chatFrameLayout:" + ChatFragmentManager.get().getChatFrameLayout());
            }
            ChatFragmentManager.get().hideChatFrameLayout();
            if(SwitchManager.get().isNotifyGameChatUIStatus()){
                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
            }
        } else if (v == this) {
            // Outside select mode a tap on the row is ignored here.
            if (chatAdapter != null && chatAdapter.isSelectMode()) {
                // 多选状态
                onMessageItemViewSelected();
                return;
            }
        }
    }

    /**
     * Empty hook for subclasses, so select-mode taps do nothing unless it is overridden.
     */
    protected void onMessageItemViewSelected() {

    }

    /**
     * 设置消息的展示内容
     *
     * @param o
     * @param <T>
     */
    public abstract <T extends IMessageView> void setMessageContent(T o);

    /**
     * The order of steps matters. setPlayer writes the title, which may then be replaced below for
     * sent messages, and avatar and title visibility is decided last so it overrides anything the
     * setters changed. A null message view returns before any field is updated, so the row keeps
     * the previous bind's state.
     */
    public <T extends IMessageView> void setMessage(Subject<IMessage> sendStateListener, T iMessageView, ChatAdapter chatAdapter) {
        if (iMessageView == null) {
            return;
        }
        mMessageView = iMessageView;
        this.chatAdapter = chatAdapter;

        // The time tip view is optional in the layout.
        if (mTimeTipView != null) {
            setTimeTip(iMessageView);
        }

        setNewMessageTip(iMessageView);
        setMessageContent(iMessageView);
        setPlayer(iMessageView);
        setSendState(sendStateListener, iMessageView);
        setErrorTip(iMessageView);

        if (iMessageView.isShowAvatar()) {
            mAvatarView.setVisibility(VISIBLE);
        } else {
            mAvatarView.setVisibility(GONE);
        }
        // Received messages only toggle the title's visibility; the text written by setPlayer
        // stays.
        if (iMessageView.isReceive()) {
            if (iMessageView.isShowName()) {
                mTitleView.setVisibility(VISIBLE);
            } else {
                mTitleView.setVisibility(GONE);
            }

        } else {
            // 如果显示名字
            if (iMessageView.isShowName()) {
                // For sent messages that show a name, the title is rewritten with an empty name
                // plus the sender's job title and icon, which replaces what setPlayer set. If the
                // sender's extra info is missing, the whole title is hidden.
                if (iMessageView.getMessage() != null && iMessageView.getMessage().getSender() != null && iMessageView.getMessage().getSender().getExtraInfo() != null) {
                    mTitleView.setVisibility(VISIBLE);
                    UserExtraInfo userExtraInfo = iMessageView.getMessage().getSender().getExtraInfo();
                    mTitleView.setName("", null, false, userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), -1, userExtraInfo);
                } else {
                    mTitleView.setVisibility(GONE); // 头衔找不到用户的 不显示名字
                }
            } else {
                mTitleView.setVisibility(GONE);
            }
        }
    }

    /**
     * Attaches the avatar and registers this view as the click listener for avatar and row, then
     * writes the title. The name format depends on the channel type. Season id, alliance tag and
     * commander color are applied only when the sender's extra info is present.
     */
    protected <T extends IMessageView> void setPlayer(T iMessageView) {

        iMessageView.setAvatar(mAvatarView);
        mAvatarView.setOnClickListener(this);
        setOnClickListener(this);

        IMessage iMessage = iMessageView.getMessage();

        // -1 means no season. It stays -1 unless the switch is on and the extra info's season id
        // parses to a positive integer: "12" gives 12, while "0" or an empty string keeps -1.
        int seasonId = -1;
        if (iMessage != null && iMessageView.getMessage().getSender() != null && iMessageView.getMessage().getSender().getExtraInfo() != null) {
            UserExtraInfo userExtraInfo = iMessageView.getMessage().getSender().getExtraInfo();
            boolean validSeasonId = SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(userExtraInfo.getSeasonId()) && Integer.parseInt(userExtraInfo.getSeasonId()) > 0;
            if (validSeasonId) {
                seasonId = Integer.parseInt(userExtraInfo.getSeasonId());
            }

            // Changes the shared extra info object before setName reads it. In the alliance
            // channel the tag position is 1 when the sender is the current user and 0 otherwise;
            // every other channel hides the tag.
            if (iMessageView.getMessage().getChannelType() == ChannelType.ALLIANCE) {
                userExtraInfo.setAllianceTagPosition(UserManager.getInstance().isCurrentUser(iMessageView.getMessage().getSender().getFriendId()) ? 1 : 0);
                userExtraInfo.setShowAllianceTag(true);
            } else {
                userExtraInfo.setShowAllianceTag(false);
            }

            // 跨服指挥官
            if (SwitchManager.get().isBattleCommanderEnable()) {
                // While the commander switch is off, the color fields of the extra info are not
                // touched and keep whatever an earlier bind left there. The config color is looked
                // up by the channel value as a decimal string.
                String commanderNameColor = ChatApiManager.getInstance().getConfigManager().getConfig().getCommanderNameColorByChannel(iMessageView.getMessage().getChannelType().value() + "");
                // Commander color applies only to the TVT and plunder-land channels, and only when
                // the config returns a non-empty color for the channel.
                if (!TextUtils.isEmpty(commanderNameColor) && (iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_TVT || iMessageView.getMessage().getChannelType() == ChannelType.PLUNDER_LAND)) {
                    userExtraInfo.setNeedCommanderColor(true);
                    userExtraInfo.setBattleCommanderNameColor(commanderNameColor);
                } else {
                    userExtraInfo.setNeedCommanderColor(false);
                    // The fallback is the packed color int written as a decimal string, so the
                    // field holds either the config's color string or that number.
                    userExtraInfo.setBattleCommanderNameColor(getResources().getColor(R.color.ecg_chatui_conversation_name_text_color) + "");
                }
            }

            // Season id reaches setName only for alliance, KVK and the default branch; TVT,
            // plunder land, corps and camp always pass -1. Name formats: alliance uses the plain
            // name; KVK and camp use server id, alliance and name; TVT and plunder land use server
            // id and name; corps and all others use alliance and name.
            if (iMessageView.getMessage().getChannelType() == ChannelType.ALLIANCE) {
                mTitleView.setName(iMessageView.getName(), iMessageView.getVip(), iMessageView.isSVip(), userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), FriendViewHelper.getModTypeResouce(userExtraInfo), seasonId, userExtraInfo);
            } else if (iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_KVK) {
                mTitleView.setName(iMessageView.getSeverIdAllianceAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), FriendViewHelper.getModTypeResouce(userExtraInfo), seasonId, userExtraInfo);
            } else if (iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_TVT) {
                mTitleView.setName(iMessageView.getSeverIdAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), FriendViewHelper.getModTypeResouce(userExtraInfo), -1, userExtraInfo);
            } else if (iMessageView.getMessage().getChannelType() == ChannelType.PLUNDER_LAND) {
                mTitleView.setName(iMessageView.getSeverIdAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), FriendViewHelper.getModTypeResouce(userExtraInfo), -1, userExtraInfo);
            } else if (iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CORPS) {
                mTitleView.setName(iMessageView.getAllianceAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), FriendViewHelper.getModTypeResouce(userExtraInfo), -1, userExtraInfo);
            } else if (iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CAMP) {
                mTitleView.setName(iMessageView.getSeverIdAllianceAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), FriendViewHelper.getModTypeResouce(userExtraInfo), -1, userExtraInfo);
            } else {
                mTitleView.setName(iMessageView.getAllianceAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), userExtraInfo.getJobTitle(), userExtraInfo.getJobTitleIcon(), FriendViewHelper.getModTypeResouce(userExtraInfo), seasonId, userExtraInfo);
            }
        } else {
            // Without extra info, the shorter setName overload is used, with no job title, mod
            // type or season. Here camp and corps share the KVK format, unlike the branch above. A
            // null message leaves the title text from the previous bind.
            if (iMessageView.getMessage() != null) {
                if (iMessageView.getMessage().getChannelType() == ChannelType.ALLIANCE) {
                    mTitleView.setName(iMessageView.getName(), iMessageView.getVip(), iMessageView.isSVip(), -1);
                } else if (iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_KVK || iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CORPS || iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CAMP) {
                    mTitleView.setName(iMessageView.getSeverIdAllianceAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), -1);
                } else if (iMessageView.getMessage().getChannelType() == ChannelType.BATTLEFIELD_TVT) {
                    mTitleView.setName(iMessageView.getSeverIdAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), -1);
                } else if (iMessageView.getMessage().getChannelType() == ChannelType.PLUNDER_LAND) {
                    mTitleView.setName(iMessageView.getSeverIdAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), -1);
                } else {
                    mTitleView.setName(iMessageView.getAllianceAndUserName(), iMessageView.getVip(), iMessageView.isSVip(), -1);
                }
            }
        }
    }

    /**
     * Empty hook called on every bind, before the content is set.
     */
    protected <T extends IMessageView> void setNewMessageTip(T iMessageView) {
    }

    /**
     * When showTimeTip is true, a null or empty tip still makes the label visible, with empty
     * text.
     */
    protected <T extends IMessageView> void setTimeTip(T iMessageView) {
        if (iMessageView.showTimeTip()) {
            mTimeTipView.setText(!TextUtils.isEmpty(iMessageView.getTimeTip()) ? iMessageView.getTimeTip() : "");
            mTimeTipView.setVisibility(View.VISIBLE);
        } else {
            mTimeTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Received messages hide both indicators. Sent messages show the spinner for state 1 and the
     * retry icon for state 2; any other state hides both. INVISIBLE rather than GONE keeps their
     * space, so the bubble does not shift as the state changes.
     */
    protected <T extends IMessageView> void setSendState(final Subject<IMessage> sendStateListener, final T message) {
        try {
            if (message.isReceive()) {
                if (mSendProgress != null) {
                    mSendProgress.setVisibility(View.INVISIBLE);
                }

                if (mSendFailView != null) {
                    mSendFailView.setVisibility(View.INVISIBLE);
                }
            } else {
                int state = message.getState();

                if (mSendProgress != null) {
                    mSendProgress.setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
                }

                if (mSendFailView != null) {
                    mSendFailView.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
                }

                // The retry listener is replaced on every bind and captures this bind's message,
                // so a recycled row retries the message it currently shows.
                if (mSendFailView != null) {
                    mSendFailView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "resendMessage" + message.getMessage().getMessageId());
                            }
                            //增加消息重发功能 先判断网络状态
                            ChatCommonManager.getInstance().getTransport().checkConnectStatus();

                            // The transport's connection check runs first, even when the tap then
                            // stops here with the localized offline toast and leaves the message
                            // state unchanged.
                            if(!NetHelper.isNetworkConnected()){
                                ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chat002"));
                                return;
                            }

                            ((MessageInfo) message.getMessage().getMessage()).setStatus(1);
                            // The status is set to 1 before emitting, so a rebind after the
                            // emission draws the spinner instead of the retry icon. Subscribers to
                            // the subject receive the wrapped message and carry out the resend.
                            sendStateListener.onNext(message.getMessage());
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception thrown while binding the send state is swallowed; it is reported
            // through the dot channel only when that switch is on.
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot(TAG, "setSendState", e.getMessage());
            }
        }
    }

    /**
     * The error tip shows only for state 2, the same state that shows the retry icon, and only
     * when the tip text is non-null.
     */
    protected <T extends IMessageView> void setErrorTip(T iMessageView) {
        if (mErrorTipView == null)
            return;
        CharSequence errorTip = iMessageView.getErrorTip();
        if (errorTip != null && iMessageView.getState() == 2) {
            mErrorTipView.setText(errorTip);
            mErrorTipView.setVisibility(View.VISIBLE);
        } else {
            mErrorTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the recall notice. The current user's own messages get a localized prefix and other
     * messages get the sender's name, each followed by the recall text. The edit phrase, if found
     * inside that text, is treated as running to the end of the string.
     */
    protected void setRecallContent(TextView textView, IMessage iMessage, boolean showEdit) {
        String recallContent = LanguageManager.getLangKey("message_recall");
        String tipPart = LanguageManager.getLangKey("105347");
        String editContent = LanguageManager.getLangKey("message_edit");
        String senderId = iMessage.getSender().getFriendId();
        String senderName = iMessage.getSender().getName();
        boolean isMine = UserManager.getInstance().isCurrentUser(senderId);
        String tipText;
        if (isMine) {/*自己发送*/
            tipText = tipPart + " " + recallContent;
        } else {
            tipText = senderName + " " + recallContent;
        }
        int startIndex;
        int endIndex;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tipText);
        // indexOf returns -1 when the edit phrase is not in the text, and then neither the span
        // nor the deletion happens, so the full text shows. Example: in a 20-character text whose
        // edit phrase starts at 14, the range 14..20 becomes clickable or is deleted.
        startIndex = tipText.indexOf(editContent);
        endIndex = stringBuilder.toString().length();
        //判断设置的是否是自己的编辑 并且根据是否开启编辑、是否可编辑
        if (iMessage.isCanEdit() && isMine && showEdit) {
            // A ClickableSpan only receives taps once LinkMovementMethod is set; it is set even
            // when the phrase is not found.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            RecallClickableSpan clickableSpan = new RecallClickableSpan(iMessage);
            if (startIndex >= 0 && endIndex >= startIndex) {
                stringBuilder.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (startIndex >= 0 && endIndex >= startIndex) {
                stringBuilder.delete(startIndex, endIndex);
            }
        }
        textView.setText(stringBuilder);

    }

    //更换个性气泡
    protected void setPersonalBubble(View customView, IMessageView iMessageView, IFriend iFriend) {
        // Applies the sender's bubble skin to customView only while the dynamic
        // head-box-and-bubble switch is on. The reuse-fix switch picks the per-slot path or the
        // older path that waits for all three images.
        if (customView == null || iMessageView == null || iFriend == null || iFriend.getFriend() == null) {
            return;
        }
        if (!SwitchManager.get().isGetHeadBoxAndMessageBubbleDynamic()) {
            return;
        }
        // This cast requires the friend's object to be a UserInfo.
        UserExtraInfo userExtraInfo = ((UserInfo) iFriend.getFriend()).getExtra();
        if(SwitchManager.get().isMessageBubbleReuseFixEnable()){
            setBubbleSkinNew(iMessageView, userExtraInfo, customView);
        }else{
            setBubbleSkin(iMessageView, userExtraInfo, customView);
        }
    }

    /**
     * Per-slot path: each of the three slots loads and is applied on its own, so a visible slot
     * does not wait for the others.
     */
    private void setBubbleSkinNew(IMessageView iMessageView, UserExtraInfo userExtraInfo, View customView) {
        ImageView ivBubbleTop = customView.findViewById(R.id.ecg_chat_message_content_bubble_top);
        ImageView ivBubbleBottom = customView.findViewById(R.id.ecg_chat_message_content_bubble_bottom);
        ImageView ivBubbleLeftBottom = customView.findViewById(R.id.ecg_chat_message_content_bubble_left_bottom);
        View messageContentContainer = customView.findViewById(R.id.ecg_chatui_chat_message_content_container);
        Space spaceTop = customView.findViewById(R.id.space_bubble_top);
        Space spaceBottom = customView.findViewById(R.id.space_bubble_bottom);
        Space spaceLeftBottom = customView.findViewById(R.id.space_bubble_left_bottom);

        ConstraintLayout.LayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) messageContentContainer.getLayoutParams();
        // No skin is shown when there is no extra info, or when the bubble id is below 1 and no
        // mod-type bubble drawable exists for this side. In that case all slots are hidden and the
        // margins and minimum width are reset, so a recycled row loses its earlier skin.
        if (userExtraInfo == null || (userExtraInfo.getMessageBubbleId() < 1 && FriendViewHelper.getModTypeMessageBubbleResouce(userExtraInfo, iMessageView.isLeft()) == null)) {
            ivBubbleTop.setVisibility(GONE);
            ivBubbleBottom.setVisibility(GONE);
            ivBubbleLeftBottom.setVisibility(GONE);
            messageContentContainer.setMinimumWidth(0);

            spaceTop.setVisibility(GONE);
            spaceBottom.setVisibility(GONE);
            spaceLeftBottom.setVisibility(GONE);
            marginLayoutParams.setMargins(0, 0, 0, 0);
            messageContentContainer.setLayoutParams(marginLayoutParams);

        } else {

            // Emoji-only messages drop the skin even when one is set, and use the emoji bottom
            // margin in place of the skin top margin.
            if (iMessageView.getMessage() != null && iMessageView.getMessage().isOnlyEmojis()) {
                ivBubbleTop.setVisibility(GONE);
                ivBubbleBottom.setVisibility(GONE);
                ivBubbleLeftBottom.setVisibility(GONE);
                messageContentContainer.setMinimumWidth(0);

                spaceTop.setVisibility(GONE);
                spaceBottom.setVisibility(GONE);
                spaceLeftBottom.setVisibility(GONE);
                marginLayoutParams.setMargins(0, 0, 0, onlyEmojiMarginBottom);
                messageContentContainer.setLayoutParams(marginLayoutParams);
                return;
            }

            // CDN names use the icon prefix and bundled skins use the skin prefix. With the opt
            // switch on and no rotation, a side suffix is added: bubble id 7 on the left gives
            // ecgnc_icon_bubble_top_left_7. Otherwise one name such as ecgnc_icon_bubble_top_7
            // serves both sides and is mirrored for the right side.
            if(SwitchManager.get().isCdnResourceEnable()){
                String topSkinName;
                String bottomSkinName;
                String bottomLeftSkinName;
                if(!SwitchManager.get().isMessageBubbleOptEnable()){
                    topSkinName = "ecgnc_icon_bubble_top_" + userExtraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_icon_bubble_bottom_" + userExtraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + userExtraInfo.getMessageBubbleId();
                }else{
                    if(!userExtraInfo.isMessageBubbleNeedRotation()){
                        String leftRight = iMessageView.isLeft() ? "left_":"right_" ;
                        topSkinName = "ecgnc_icon_bubble_top_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_icon_bubble_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                    }else{
                        topSkinName = "ecgnc_icon_bubble_top_" + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_icon_bubble_bottom_" + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + userExtraInfo.getMessageBubbleId();
                    }
                }
                // Flags 1, 2 and 3 mark the top, bottom and left-bottom slots. In
                // setTargetImageView only flag 1 touches the margins, and only flags 1 and 2 touch
                // the minimum width. The last argument selects a download instead of a skin
                // resource.
                refreshBubbleSkinNew(topSkinName,ivBubbleTop,iMessageView, userExtraInfo, spaceTop, marginLayoutParams, messageContentContainer,1,true);
                refreshBubbleSkinNew(bottomSkinName,ivBubbleBottom,iMessageView, userExtraInfo, spaceBottom, marginLayoutParams, messageContentContainer,2,true);
                refreshBubbleSkinNew(bottomLeftSkinName,ivBubbleLeftBottom,iMessageView, userExtraInfo, spaceLeftBottom, marginLayoutParams, messageContentContainer,3,true);

            }else{
                String topSkinName;
                String bottomSkinName;
                String bottomLeftSkinName;
                if(!SwitchManager.get().isMessageBubbleOptEnable()){
                    topSkinName = "ecgnc_chat_bubble_skin_top_" + userExtraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + userExtraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + userExtraInfo.getMessageBubbleId();
                }else {
                    if(!userExtraInfo.isMessageBubbleNeedRotation()){
                        String leftRight = iMessageView.isLeft() ? "left_":"right_" ;
                        topSkinName = "ecgnc_chat_bubble_skin_top_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                    }else{
                        topSkinName = "ecgnc_chat_bubble_skin_top_" + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + userExtraInfo.getMessageBubbleId();
                    }
                }
                refreshBubbleSkinNew(topSkinName,ivBubbleTop,iMessageView, userExtraInfo, spaceTop, marginLayoutParams, messageContentContainer,1,false);
                refreshBubbleSkinNew(bottomSkinName,ivBubbleBottom,iMessageView, userExtraInfo, spaceBottom, marginLayoutParams, messageContentContainer,2,false);
                refreshBubbleSkinNew(bottomLeftSkinName,ivBubbleLeftBottom,iMessageView, userExtraInfo, spaceLeftBottom, marginLayoutParams, messageContentContainer,3,false);
            }
        }
    }

    /**
     * Sets the mirroring for one slot, then picks its drawable. In GM mode the top slot gets the
     * mod-type drawable and the other slots are hidden. Otherwise the resource path looks the skin
     * name up directly, and the download path fills the slot when Glide calls back.
     */
    private void refreshBubbleSkinNew(String bubbleSkinName, ImageView bubbleImageView, IMessageView iMessageView, UserExtraInfo userExtraInfo, Space targetSpace, ConstraintLayout.LayoutParams marginLayoutParams, View messageContentContainer,int flag,boolean bubbleOpt) {
        // GM mode needs both mod GM flag 2 and the GM bubble switch.
        boolean isGMFlag = (userExtraInfo.getModGMFlag() == 2 && SwitchManager.get().isMessageBubbleGMFlagEnable());

        boolean isValidBubble;
        // isValidBubble means mirror horizontally. Left rows never mirror. Right rows mirror every
        // slot except the top slot in GM mode. With the opt switch on, right rows mirror only when
        // the skin needs rotation, because otherwise right-side artwork is loaded.
        if (iMessageView.isLeft()) {
            isValidBubble = false;
        }else{
            if(SwitchManager.get().isMessageBubbleOptEnable()){
                //如果是右侧  需要判断是否要旋转图片 需要旋转为true None GM图不需要旋转
                if(userExtraInfo.isMessageBubbleNeedRotation()){
                    if(flag == 1){
                        if(isGMFlag){
                            isValidBubble = false;
                        }else{
                            isValidBubble = true;
                        }
                    }else{
                        isValidBubble = true;
                    }
                }else{
                    isValidBubble = false;
                }

            } else {
                if(flag == 1 ){
                    //GM
                    if(isGMFlag){
                        isValidBubble = false;
                    }else{
                        isValidBubble = true;
                    }
                }else{
                    isValidBubble = true;
                }
            }
        }
        //如果是右侧
        if (isValidBubble) {
            // RotationY 180 flips the image around its vertical axis. Resetting it to 0 in the
            // other branch clears the flip on a recycled row that was mirrored before.
            if (bubbleImageView != null) {
                bubbleImageView.setRotationY(180);
            }

        } else {
            if (bubbleImageView != null) {
                bubbleImageView.setRotationY(0);
            }
        }

        //如果是GM
        if(isGMFlag){
            if(flag == 1){
                setTargetImageView(bubbleImageView, FriendViewHelper.getModTypeMessageBubbleResouce(userExtraInfo, iMessageView.isLeft()), targetSpace, flag, marginLayoutParams, messageContentContainer);
            }else{
                setTargetImageView(bubbleImageView, null, targetSpace, flag,marginLayoutParams, messageContentContainer);
            }
        }else{
            // Resource lookup happens at once, and a null drawable hides the slot.
            if(!bubbleOpt){
                setTargetImageView(bubbleImageView, SkinCompatResources.getDrawable(ContextUtil.getAppContext(), bubbleSkinName), targetSpace, flag,marginLayoutParams, messageContentContainer);
            }else{
                // The URL comes from getBubbleSkinUrl, which returns an empty string when no
                // template is configured.
                final String bubbleUrl = getBubbleSkinUrl(bubbleSkinName);

                if (!TextUtils.isEmpty(bubbleUrl)) {
                    // The tag records the latest URL requested for this image view, so a late
                    // result from an earlier bind can be recognized; empty URLs are not recorded.
                    bubbleImageView.setTag(bubbleUrl);
                }
                Glide.with(this).load(bubbleUrl).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // If the row was rebound to another bubble in the meantime, the tag no
                        // longer matches and the slot is hidden instead of showing the stale
                        // image.
                        if (bubbleUrl.equals(bubbleImageView.getTag().toString())) {
                            setTargetImageView(bubbleImageView, resource, targetSpace, flag,marginLayoutParams, messageContentContainer);
                        } else {
                            setTargetImageView(bubbleImageView, null, targetSpace, flag,marginLayoutParams, messageContentContainer);
                        }

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load hides the slot and, for the top slot, also resets the
                        // container margins to 0.
                        super.onLoadFailed(errorDrawable);
                        //failed
                        setTargetImageView(bubbleImageView, null, targetSpace,flag, marginLayoutParams, messageContentContainer);

                    }
                });
            }
        }

    }

    /**
     * Shows the slot and its spacer when a drawable is present and hides both otherwise. The
     * minimum width is only ever raised here, never reset to 0, so hiding the top and bottom slots
     * leaves whatever minimum width the container already had.
     */
    private void setTargetImageView(ImageView bubbleImageView, Drawable dr, Space space, int flag, ConstraintLayout.LayoutParams marginLayoutParams, View messageContentContainer) {
        if(bubbleImageView != null && dr != null){
            bubbleImageView.setVisibility(View.VISIBLE);
            bubbleImageView.setImageDrawable(dr);
            space.setVisibility(View.VISIBLE);
        }else{
            space.setVisibility(GONE);
            bubbleImageView.setVisibility(GONE);
        }

        // All three slots share one LayoutParams object, so only the top slot's call sets the
        // margins; the bottom slots leave them as they are.
        if(flag == 1 && dr != null){
            marginLayoutParams.setMargins(0, skinMarginTop, 0, 0);
            messageContentContainer.setLayoutParams(marginLayoutParams);
        }else if(flag == 1){
            marginLayoutParams.setMargins(0, 0, 0, 0);
            messageContentContainer.setLayoutParams(marginLayoutParams);
        }

        // Images in the left-bottom slot never change the minimum width.
        if((flag == 1 || flag ==2 ) && dr != null){
            messageContentContainer.setMinimumWidth(skinMinWidth);
        }
    }

    /**
     * Older path: gathers all three drawables and applies them together in refreshBubbleSkin, so
     * the slots change at once instead of one by one.
     */
    private void setBubbleSkin(IMessageView iMessageView, UserExtraInfo userExtraInfo, View customView) {
        // One-element arrays let the anonymous Glide targets store results in locals, which Java
        // requires to be effectively final.
        final Drawable[] topDrawable = {null};
        final Drawable[] bottomDrawable = {null};
        final Drawable[] bottomLeftDrawable = {null};
        ImageView ivBubbleTop = customView.findViewById(R.id.ecg_chat_message_content_bubble_top);
        ImageView ivBubbleBottom = customView.findViewById(R.id.ecg_chat_message_content_bubble_bottom);
        ImageView ivBubbleLeftBottom = customView.findViewById(R.id.ecg_chat_message_content_bubble_left_bottom);
        View messageContentContainer = customView.findViewById(R.id.ecg_chatui_chat_message_content_container);

        Space spaceTop = customView.findViewById(R.id.space_bubble_top);
        Space spaceBottom = customView.findViewById(R.id.space_bubble_bottom);
        Space spaceLeftBottom = customView.findViewById(R.id.space_bubble_left_bottom);

        ConstraintLayout.LayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) messageContentContainer.getLayoutParams();

        // Same no-skin rule as the per-slot path; everything is hidden and reset for a recycled
        // row.
        if (userExtraInfo == null || (userExtraInfo.getMessageBubbleId() < 1 && FriendViewHelper.getModTypeMessageBubbleResouce(userExtraInfo, iMessageView.isLeft()) == null)) {
            ivBubbleTop.setVisibility(GONE);
            ivBubbleBottom.setVisibility(GONE);
            ivBubbleLeftBottom.setVisibility(GONE);
            messageContentContainer.setMinimumWidth(0);

            spaceTop.setVisibility(GONE);
            spaceBottom.setVisibility(GONE);
            spaceLeftBottom.setVisibility(GONE);
            marginLayoutParams.setMargins(0, 0, 0, 0);
            messageContentContainer.setLayoutParams(marginLayoutParams);

        } else {

            if (iMessageView.getMessage() != null && iMessageView.getMessage().isOnlyEmojis()) {
                ivBubbleTop.setVisibility(GONE);
                ivBubbleBottom.setVisibility(GONE);
                ivBubbleLeftBottom.setVisibility(GONE);
                messageContentContainer.setMinimumWidth(0);

                spaceTop.setVisibility(GONE);
                spaceBottom.setVisibility(GONE);
                spaceLeftBottom.setVisibility(GONE);
                marginLayoutParams.setMargins(0, 0, 0, onlyEmojiMarginBottom);
                messageContentContainer.setLayoutParams(marginLayoutParams);
                return;
            }

            String topSkinName;
            String bottomSkinName;
            String bottomLeftSkinName;
            // Skin names follow the same scheme as the per-slot path: the icon prefix for CDN
            // downloads, plus a left_ or right_ suffix only when the opt switch is on and no
            // rotation is needed.
            if (SwitchManager.get().isCdnResourceEnable()) {
                if(!SwitchManager.get().isMessageBubbleOptEnable()){
                    topSkinName = "ecgnc_icon_bubble_top_" + userExtraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_icon_bubble_bottom_" + userExtraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + userExtraInfo.getMessageBubbleId();

                }else{
                    if(!userExtraInfo.isMessageBubbleNeedRotation()){
                        String leftRight;
                        if(iMessageView.isLeft()){
                            leftRight = "left_";
                        }else{
                            leftRight = "right_";
                        }
                        topSkinName = "ecgnc_icon_bubble_top_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_icon_bubble_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                    }else{
                        topSkinName = "ecgnc_icon_bubble_top_" + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_icon_bubble_bottom_" + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + userExtraInfo.getMessageBubbleId();
                    }
                }

                // 三张图都加载完成（成功或失败）后再统一刷新
                final int[] completeFlag = {0};

                // completeFlag counts finished loads, whether they succeed or fail, and the
                // callback that brings it to 3 runs refreshBubbleSkin with all three results in
                // any arrival order. Example: top fails, left-bottom succeeds, then bottom
                // succeeds; bottom's callback sees 3 and refreshes with a null top.
                Glide.with(this).load(getBubbleSkinUrl(topSkinName)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        topDrawable[0] = resource;
                        completeFlag[0] += 1;
                        if (completeFlag[0] == 3) {
                            refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, iMessageView, userExtraInfo, spaceTop, spaceBottom, spaceLeftBottom, marginLayoutParams, messageContentContainer);

                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A null entry marks a missing image, and refreshBubbleSkin hides that
                        // slot.
                        topDrawable[0] = null;
                        completeFlag[0] += 1;
                        if (completeFlag[0] == 3) {
                            refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, iMessageView, userExtraInfo, spaceTop, spaceBottom, spaceLeftBottom, marginLayoutParams, messageContentContainer);
                        }
                    }
                });
                Glide.with(this).load(getBubbleSkinUrl(bottomSkinName)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        bottomDrawable[0] = resource;
                        completeFlag[0] += 1;
                        if (completeFlag[0] == 3) {
                            refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, iMessageView, userExtraInfo, spaceTop, spaceBottom, spaceLeftBottom, marginLayoutParams, messageContentContainer);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        bottomDrawable[0] = null;
                        completeFlag[0] += 1;
                        if (completeFlag[0] == 3) {
                            refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, iMessageView, userExtraInfo, spaceTop, spaceBottom, spaceLeftBottom, marginLayoutParams, messageContentContainer);
                        }
                    }
                });
                Glide.with(this).load(getBubbleSkinUrl(bottomLeftSkinName)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        bottomLeftDrawable[0] = resource;
                        completeFlag[0] += 1;
                        if (completeFlag[0] == 3) {
                            refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, iMessageView, userExtraInfo, spaceTop, spaceBottom, spaceLeftBottom, marginLayoutParams, messageContentContainer);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        bottomLeftDrawable[0] = null;
                        completeFlag[0] += 1;
                        if (completeFlag[0] == 3) {
                            refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, iMessageView, userExtraInfo, spaceTop, spaceBottom, spaceLeftBottom, marginLayoutParams, messageContentContainer);
                        }
                    }
                });
            } else {

                if(!SwitchManager.get().isMessageBubbleOptEnable()){
                    topSkinName = "ecgnc_chat_bubble_skin_top_" + userExtraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + userExtraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + userExtraInfo.getMessageBubbleId();

                }else {

                    if(!userExtraInfo.isMessageBubbleNeedRotation()){
                        String leftRight;
                        if(iMessageView.isLeft()){
                            leftRight = "left_";
                        }else{
                            leftRight = "right_";
                        }
                        topSkinName = "ecgnc_chat_bubble_skin_top_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + leftRight + userExtraInfo.getMessageBubbleId();
                    }else{
                        topSkinName = "ecgnc_chat_bubble_skin_top_" + userExtraInfo.getMessageBubbleId();
                        bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + userExtraInfo.getMessageBubbleId();
                        bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + userExtraInfo.getMessageBubbleId();
                    }
                }
                // The bundled path resolves all three drawables at once and refreshes immediately;
                // any null drawable hides its slot.
                topDrawable[0] = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), topSkinName);
                bottomDrawable[0] = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), bottomSkinName);
                bottomLeftDrawable[0] = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), bottomLeftSkinName);
                refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, iMessageView, userExtraInfo, spaceTop, spaceBottom, spaceLeftBottom, marginLayoutParams, messageContentContainer);
            }
        }
    }

    /**
     * 统一气泡获取路径
     *
     * @param iconImageName
     */
    public static String getBubbleSkinUrl(String iconImageName) {
        // The config template is used when both the config and its bubble icon exist; otherwise
        // the constant URL is used, and an empty template gives an empty result. The placeholder
        // is replaced by the name: template base/{iconImageName}.png with ecgnc_icon_bubble_top_7
        // gives base/ecgnc_icon_bubble_top_7.png. A null name replaces the placeholder with
        // nothing.
        String iconUrl = "";
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null && ChatApiManager.getInstance().getConfigManager().getConfig().getMessageBubbleIcon() != null) {
            iconUrl = ChatApiManager.getInstance().getConfigManager().getConfig().getMessageBubbleIcon().getUrl();
        } else {
            iconUrl = ChatConstUrl.getMessageBubbleIconUrl();
        }

        if (TextUtils.isEmpty(iconUrl)) {
            return "";
        }

        return iconUrl.replace("{iconImageName}", iconImageName == null ? "" : iconImageName);
    }

    /**
     * Applies the three drawables at once: first the mirroring, then each slot's visibility, then
     * the container's top margin and minimum width.
     */
    private void refreshBubbleSkin(Drawable topDrawable, Drawable bottomDrawable, Drawable bottomLeftDrawable, ImageView ivBubbleTop, ImageView ivBubbleBottom, ImageView ivBubbleLeftBottom, IMessageView iMessageView, UserExtraInfo userExtraInfo, Space spaceTop, Space spaceBottom, Space spaceLeftBottom, ConstraintLayout.LayoutParams marginLayoutParams, View messageContentContainer) {

        boolean isGMFlag = (userExtraInfo.getModGMFlag() == 2 && SwitchManager.get().isMessageBubbleGMFlagEnable());

        // In GM mode the top slot shows the mod-type drawable and the loaded top image is not
        // used; the bottom slots still use their own drawables.
        Drawable modTypeMessageBubbleResouce = null;
        if (isGMFlag) {
            modTypeMessageBubbleResouce = FriendViewHelper.getModTypeMessageBubbleResouce(userExtraInfo, iMessageView.isLeft());

        } else {
            modTypeMessageBubbleResouce = topDrawable;
        }
        //气泡是否左右转动
        if (iMessageView.isLeft()) {
            if (ivBubbleTop != null) {
                ivBubbleTop.setRotationY(0f);
            }
            if (ivBubbleBottom != null) {
                ivBubbleBottom.setRotationY(0f);
            }
            if (ivBubbleLeftBottom != null) {
                ivBubbleLeftBottom.setRotationY(0f);
            }
        } else {
            if (SwitchManager.get().isMessageBubbleOptEnable()) {
                if (userExtraInfo.isMessageBubbleNeedRotation()) {
                    if (ivBubbleTop != null) {
                        if (isGMFlag) {
                            ivBubbleTop.setRotationY(0f);
                        } else {
                            ivBubbleTop.setRotationY(180f);
                        }
                    }
                    if (ivBubbleBottom != null) {
                        ivBubbleBottom.setRotationY(180f);
                    }
                    if (ivBubbleLeftBottom != null) {
                        ivBubbleLeftBottom.setRotationY(180f);
                    }
                } else {
                    if (ivBubbleTop != null) {
                        ivBubbleTop.setRotationY(0f);
                    }
                    if (ivBubbleBottom != null) {
                        ivBubbleBottom.setRotationY(0f);
                    }
                    if (ivBubbleLeftBottom != null) {
                        ivBubbleLeftBottom.setRotationY(0f);
                    }
                }

            } else {
                if (ivBubbleTop != null) {
                    if (isGMFlag) {
                        ivBubbleTop.setRotationY(0f);
                    } else {
                        ivBubbleTop.setRotationY(180f);
                    }

                }
                if (ivBubbleBottom != null) {
                    ivBubbleBottom.setRotationY(180f);
                }
                if (ivBubbleLeftBottom != null) {
                    ivBubbleLeftBottom.setRotationY(180f);
                }
            }
        }

        if (ivBubbleTop != null) {
            //皮肤TOP drawable存在时
            if (modTypeMessageBubbleResouce != null) {
                ivBubbleTop.setVisibility(View.VISIBLE);
                ivBubbleTop.setImageDrawable(modTypeMessageBubbleResouce);
                spaceTop.setVisibility(View.VISIBLE);
                // The top margin follows the top image: the skin margin while it shows, 0 while it
                // is hidden.
                marginLayoutParams.setMargins(0, skinMarginTop, 0, 0);
                messageContentContainer.setLayoutParams(marginLayoutParams);
            } else {
                //top无皮肤 静默
                ivBubbleTop.setVisibility(GONE);
                spaceTop.setVisibility(GONE);
                marginLayoutParams.setMargins(0, 0, 0, 0);
                messageContentContainer.setLayoutParams(marginLayoutParams);
            }
        }

        if (ivBubbleBottom != null) {
            //皮肤bottom drawable存在时
            if (bottomDrawable != null) {
                ivBubbleBottom.setVisibility(View.VISIBLE);
                spaceBottom.setVisibility(View.VISIBLE);
                ivBubbleBottom.setImageDrawable(bottomDrawable);
            } else {
                //皮肤bottom无皮肤 静默
                ivBubbleBottom.setVisibility(GONE);
                spaceBottom.setVisibility(GONE);
            }

        }

        if (ivBubbleLeftBottom != null) {

            //皮肤left drawable存在时
            if (bottomLeftDrawable != null) {
                ivBubbleLeftBottom.setVisibility(View.VISIBLE);
                spaceLeftBottom.setVisibility(View.VISIBLE);
                ivBubbleLeftBottom.setImageDrawable(bottomLeftDrawable);
            } else {
                //皮肤left无皮肤 静默
                ivBubbleLeftBottom.setVisibility(GONE);
                spaceLeftBottom.setVisibility(GONE);
            }
        }

        // The minimum width depends only on the top and bottom images; a row with only a
        // left-bottom image gets minimum width 0.
        if (modTypeMessageBubbleResouce == null && bottomDrawable == null) {
            messageContentContainer.setMinimumWidth(0);

        } else {

            messageContentContainer.setMinimumWidth(skinMinWidth);
        }
    }

    //标记是否处于多选状态 设置checkbox的显示
    protected <T extends IMessageView> void setChosenState(T message) {
        // Needs both checkbox views and an adapter; without them the container keeps its current
        // visibility.
        if (mLlChosenStateContainer == null || mChosenBtn == null || chatAdapter == null) {
            return;
        }
        // A message without an id cannot be tracked as chosen, so its checkbox container is
        // hidden.
        if (chatAdapter == null || message == null
                || message.getMessage() == null
                || TextUtils.isEmpty(message.getMessage().getMessageId())) {
            mLlChosenStateContainer.setVisibility(GONE);
            return;
        }
        // chatAdapter不会为空,上面做了判断处理
        if (chatAdapter.isSelectMode()) {
            mLlChosenStateContainer.setVisibility(VISIBLE);
            // Once the adapter reports its maximum, unchosen rows get the can-not-check background
            // and their checked state is left untouched. Chosen rows, and all rows below the
            // maximum, show the normal background with the checked state taken from the adapter.
            if (chatAdapter.hasReachedMax() && !chatAdapter.isChosen(message.getMessage().getMessageId())) {
                mChosenBtn.setBackground(getResources().getDrawable(com.lanvetor.chatui.sdk.R.drawable.ecgnc_icon_check_box_can_not_check));
            } else {
                mChosenBtn.setChecked(chatAdapter.isChosen(message.getMessage().getMessageId()));
                mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_choice_bg));
            }
        } else {
            mLlChosenStateContainer.setVisibility(GONE);
        }
    }

    //多选状态下拦截子view的触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // In select mode every touch is taken from the children, so links, the avatar and the
        // content do not react. The event reaches this row's own click handling, and onClick then
        // takes its select-mode branch.
        return chatAdapter != null ? chatAdapter.isSelectMode() : false;
    }

}
