/*
 * Binds one text chat message into a list row and keeps its translation, selection and reply state
 * in step with the adapter. The public setMessageContent stores the item in textMessage, wires
 * clicks, picks a bubble background and margins, and renders the original or translated text. It
 * then posts a task that reads measured sizes to place the send-time label, the row's top margin,
 * the selection check box and the replied-message preview. The translate button starts an RxJava
 * request on the io scheduler; its result comes back on the main thread to re-render the row or to
 * report a failure event. Clicks and copy read the same textMessage and content view that the last
 * bind set.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.MyLinkMovementMethod;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Copy support comes from ClipboardManager.CopyListener, and getCopyContent supplies the visible
 * original text.
 */
public class MessageTextItemView extends MessageItemView implements ClipboardManager.CopyListener {

    private static final String TAG = "MessageTextItemView";
    /**
     * Used as both the event and the category name when a failed translation is reported through
     * the dot API.
     */
    private static final String TRANSLATE_TAG = "translate";
    private EmojiTextView mContentView;
    private View mMessageContainer;
    //用于设置合并显示的样式
    public LinearLayout mChatMessageItem;
    private RelativeLayout mMessageViewLayout;
    public View mContentContainer;
    private ImageView mTranslateView;
    //文本气泡下方的翻译布局
    private LinearLayout mTranslateContainer;//翻译结果展示布局
    //翻译内容
    private EmojiTextView mTranslateContent;
    /**
     * The last item bound by the public setMessageContent; the click listeners below read it, so
     * it is null until the first bind.
     */
    private TextMessageItem textMessage;
    //翻译提示
    private TextView mContentTipView;

    private TextView mTvWithdraw;
    /**
     * Pixel sizes are read once in init and reused on every bind. itemMarginTop and timeMarginTop
     * apply to rows that show a name, and marginTop applies to merged rows.
     */
    private int avatarMarginBottom;
    private int marginTop;
    private int itemMarginTop;
    private int timeMarginTop;

    public MessageTextItemView(Context context) {
        super(context);
    }

    public MessageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Child views can only be found once inflation has completed, so view lookup runs here rather
     * than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Converts the dimension resources to whole pixels once, so binding does no resource lookups
     * for these margins.
     */
    @Override
    protected void init() {
        super.init();
        avatarMarginBottom = getResources().getDimensionPixelSize(R.dimen.ecg_chat_avatar_marginBottom);
        marginTop = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_content_marginTop);
        itemMarginTop = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_item_marginTop);
        timeMarginTop = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_time_margin_top);
    }

    /**
     * Some fields assigned here, such as mTvSendTime, mChosenBtn and mRepliedMessage, are not
     * declared in this class. Assigning them gives the inherited selection, time and reply logic
     * its views.
     */
    private void initView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_text_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mContentTipView = findViewById(R.id.ecg_chatui_chat_message_content_tip);
        mTranslateView = findViewById(R.id.ecg_chatui_chat_message_translate);
        mTranslateContent = findViewById(R.id.ecg_chat_message_translate_content);
        mTranslateContainer = findViewById(R.id.ecg_message_translate_container);
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mChatMessageItem = findViewById(R.id.ecg_chatui_chat_message_item);

        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mTvSendTime = findViewById(R.id.ecg_chatui_chat_message_time);
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
        mRepliedMessage = findViewById(R.id.ecg_chatui_chat_replied_message);
    }

    /**
     * Exposes the bubble container, the same view that is passed as the anchor when a replied
     * message is clicked.
     */
    public View getContainer() {
        return mContentContainer;
    }

    /**
     * Non-text items are ignored and leave the row's previous content in place. For recalled
     * messages the withdraw notice replaces the message layout, yet binding still continues, so
     * the hidden layout also receives this item's state.
     */
    @Override
    public <T extends IMessageView> void setMessageContent(final T message) {
        if (!(message instanceof TextMessageItem)) {
            return;
        }
        if (message.isRecalled()) {
            //撤回的消息单独显示
            setRecallContent(mTvWithdraw, message.getMessage(), true);
            mTvWithdraw.setVisibility(View.VISIBLE);
            mMessageViewLayout.setVisibility(View.GONE);
        } else {
            mTvWithdraw.setVisibility(View.GONE);
            mMessageViewLayout.setVisibility(View.VISIBLE);
        }

        // Stored before the listeners are attached, because onClickListener and
        // onRepliedMessageClick read this field at click time rather than capturing the argument.
        textMessage = (TextMessageItem) message;
        // The shared long-click handler is retargeted to this view and message on each bind. It is
        // then attached to both the bubble and the text, so a long press on either one works.
        mMessageLongClick.setMessageItemView(this, textMessage.getMessage());
        mContentContainer.setOnLongClickListener(mMessageLongClick);
        mContentView.setOnLongClickListener(mMessageLongClick);
        mContentContainer.setOnClickListener(onClickListener);
        mContentView.setOnClickListener(onClickListener);
        //设置回复消息点击事件
        if (SwitchManager.get().isReplyMessageEnable()) {
            mRepliedMessage.setOnClickListener(onRepliedMessageClick);
        }
        setPersonalBubble(mMessageContainer, message, textMessage.getMessage().getSender());
        // Special messages get the platform link movement method so spans inside them respond to
        // taps. Other messages keep whatever movement method the text view already has.
        if (textMessage.isSpecialMessage()) {
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        //设置翻译相关的显示
        setTranslateUI(textMessage);
        if (mContentContainer != null) {
            //设置气泡样式
            if (message.isReceive()) {
                if (message.isShowName() && message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left));
                } else if (message.isShowName()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_top));
                } else if (message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_bottom));
                } else {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_center));
                }
            } else {
                if (message.isShowName() && message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right));
                } else if (message.isShowName()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_top));
                } else if (message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_bottom));
                } else {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_center));
                }
            }
        }

        // Rows that show an avatar reserve avatarMarginBottom of bottom padding in the bubble
        // container. Other rows get 0, which also resets the padding on a reused view.
        if (message.isShowAvatar()) {
            mMessageContainer.setPadding(0, 0, 0, avatarMarginBottom);
        } else {
            mMessageContainer.setPadding(0, 0, 0, 0);
        }
        setContainerLayoutParams(message);
        // 布局完成后再根据尺寸更新时间、外边距、选中状态和回复消息的显示
        this.post(new Runnable() {
            @Override
            public void run() {
                // The local chatAdapter here is taken from the RecyclerView parent and shadows the
                // field of the same name. The time label is only touched when the switch is on and
                // the row sits in a ChatAdapter.
                if (SwitchManager.get().isShowMessageTimeEnable() && getParent() instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) getParent();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null && adapter instanceof ChatAdapter) {
                        ChatAdapter chatAdapter = (ChatAdapter) adapter;
                        String showTimeMessageId = chatAdapter.getShowTimeMessageId();
                        // The time is shown only on the one message whose id equals the adapter's
                        // showTimeMessageId, which onClickListener toggles. An empty id hides the
                        // time on every row.
                        if (!TextUtils.isEmpty(showTimeMessageId) && message.getMessage() != null && showTimeMessageId.equals(message.getMessage().getMessageId())) {
                            mTvSendTime.setVisibility(VISIBLE);
                            mTvSendTime.setText(message.getUTCTimeTip());

                        } else {
                            mTvSendTime.setVisibility(GONE);
                        }

                        // When the time is visible on a row that shows an avatar, the avatar gets
                        // bottom padding equal to the label's measured height, so this must run
                        // after measurement. Otherwise the padding is reset to 0, so a reused view
                        // does not keep an old offset.
                        mAvatarView.setPadding(0, 0, 0, (mTvSendTime.getVisibility() == VISIBLE && message.isShowAvatar()) ? mTvSendTime.getMeasuredHeight() : 0);
                    }
                }
                // The cast requires the message item view to be the row root laid out directly by
                // the RecyclerView.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mChatMessageItem.getLayoutParams();
                UserExtraInfo extraInfo = message.getMessage().getSender().getExtraInfo();
                // A negative top margin pulls this row up by the amount the avatar is taller than
                // the bubble. For example, with an avatar height of 100, a bubble container height
                // of 60 and a marginTop of 8, a sender without a custom bubble gets 60 - 100 + 8 =
                // -32, and one whose messageBubbleId is 1 or more gets -40.
                if (message.isSetItemNegativeTop()) {
                    if (mAvatarView.getHeight() > mMessageContainer.getHeight()) {
                        params.setMargins(0, (extraInfo != null && extraInfo.getMessageBubbleId() >= 1) ? mMessageContainer.getHeight() - mAvatarView.getHeight() : (mMessageContainer.getHeight() - mAvatarView.getHeight()) + marginTop, 0, 0);
                        mChatMessageItem.setLayoutParams(params);
                    } else {
                        // When the avatar is not taller than the bubble there is nothing to pull
                        // up, so the normal merge margin applies.
                        computeMergeItemMarginTop(params, marginTop, extraInfo, message);
                    }
                } else {
                    computeMergeItemMarginTop(params, marginTop, extraInfo, message);
                }
                //选中状态显示
                if (SwitchManager.get().isSelectMessageEnable()) {
                    setChosenState(message);
                }
                //回复消息显示
                if (SwitchManager.get().isReplyMessageEnable()) {
                    // The reply preview is derived from the underlying message object on every
                    // bind, and a null result hides the preview.
                    MessageInfo repliedMessageInfo = MessageItemViewHelper.getRepliedMessageInfo(message.getMessage().getMessage());
                    if (repliedMessageInfo != null) {
                        // 消息未撤回
                        if (repliedMessageInfo.getRecalled() == 0) {
                            String repliedMessageContent = MessageHelper.getMessageContent(repliedMessageInfo);
                            mRepliedMessage.setText(repliedMessageContent);
                        } else {//消息已撤回
                            mRepliedMessage.setText(LanguageManager.getLangKey("105458"));
                        }
                        mRepliedMessage.setVisibility(View.VISIBLE);
                    } else {
                        mRepliedMessage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Hides the check box whenever there is no adapter or no usable message id, since selection is
     * keyed by id. In select mode, once the adapter reports it has reached its maximum, unchosen
     * rows show the disabled box, while chosen rows still show their checked state.
     */
    @Override
    protected <T extends IMessageView> void setChosenState(T item) {
        if (chatAdapter == null || item == null || item.getMessage() == null || TextUtils.isEmpty(item.getMessage().getMessageId())) {
            mLlChosenStateContainer.setVisibility(GONE);
            return;
        }
        if (chatAdapter.isSelectMode()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlChosenStateContainer.getLayoutParams();
            // Bottom padding is added only on rows that show an avatar, like the extra bottom
            // padding on the bubble container.
            mLlChosenStateContainer.setPadding(0, 0, 0, item.isShowAvatar() ? (int) getResources().getDimension(R.dimen.ecg_chatui_message_choose_state_bottom_size) : 0);
            mLlChosenStateContainer.setLayoutParams(layoutParams);
            mLlChosenStateContainer.setVisibility(View.VISIBLE);
            if (chatAdapter.hasReachedMax() && !chatAdapter.isChosen(item.getMessage().getMessageId())) {
                mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecgnc_icon_check_box_can_not_check));
            } else {
                mChosenBtn.setChecked(chatAdapter.isChosen(item.getMessage().getMessageId()));
                mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_choice_bg));
            }
        } else {
            mLlChosenStateContainer.setVisibility(GONE);
        }
    }

    /**
     * After the inherited selection handling, the message id and its inner object are passed to
     * the adapter. The cast requires that inner object to be a MessageInfo.
     */
    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }

    /**
     * Rows without an avatar get a side margin equal to the avatar frame size: a left margin for
     * received messages and a right margin for sent ones. Rows with an avatar get 0 on that side.
     * Only one side is set per call.
     */
    private <T extends IMessageView> void setContainerLayoutParams(T message) {
        if (mMessageContainer != null && message != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessageContainer.getLayoutParams();
            if (message.isReceive()) {
                if (message.isShowAvatar()) {
                    layoutParams.leftMargin = 0;
                } else {
                    layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
                }
            } else {
                if (message.isShowAvatar()) {
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
                }
            }
            mMessageContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rows that show a name get timeMarginTop when a time tip is shown and itemMarginTop
     * otherwise. Other rows get marginTop, or 0 when the sender's messageBubbleId is 1 or more.
     * The marginTop parameter always receives the field of the same name.
     */
    private <T extends IMessageView> void computeMergeItemMarginTop(RecyclerView.LayoutParams params, int marginTop, UserExtraInfo extraInfo, T message) {
        if (message.isShowName()) {
            if (message.showTimeTip()) {
                params.setMargins(0, timeMarginTop, 0, 0);
            } else {
                params.setMargins(0, itemMarginTop, 0, 0);
            }
        } else {
            params.setMargins(0, (extraInfo != null && extraInfo.getMessageBubbleId() >= 1) ? 0 : marginTop, 0, 0);
        }
        mChatMessageItem.setLayoutParams(params);
    }

    //设置翻译的显示状态
    private void setTranslateUI(TextMessageItem message) {
        // Both branches render the text through the private TextMessageItem overload. Only
        // messages that are untranslated, or that cannot be translated, also have the translate
        // button's handler passed in.
        if (message.isTranslateEnable()) {
            // 已翻译
            if (message.isTranslated()) {
                setMessageContent(message);
            } else {
                setOriginContent(message);
            }
        } else {
            setOriginContent(message);
        }
    }

    //显示原文并设置翻译按钮的点击事件
    private void setOriginContent(TextMessageItem textMessage) {
        // Because the argument is a TextMessageItem, Java resolves this call to the private
        // overload rather than the public generic one, so listeners and layout are not redone.
        setMessageContent(textMessage);
        setTranslateView(textMessage, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When manual opening of auto-translate is switched on, tapping translate also
                // stores auto_translate as true and updates the action bar's auto-translate
                // toggle. Channel types in the list take the action bar from the main chat
                // fragment, and other channels use the current fragment only if it is a
                // BaseFragment.
                if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
                    SPUtil.setBoolean("auto_translate", true);
                    Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
                    if (nowFragment != null) {
                        Actionbar actionbar = null;
                        ChannelType channelType = textMessage.getMessage().getChannelType();
                        if (channelType == ChannelType.ALLIANCE || channelType == ChannelType.COUNTRY || channelType == ChannelType.BATTLEFIELD_KVK || channelType == ChannelType.BATTLEFIELD_CORPS
                                || channelType == ChannelType.BATTLEFIELD_TVT || channelType == ChannelType.PLUNDER_LAND || channelType == ChannelType.BATTLEFIELD_CAMP) {
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                actionbar = chatMainFragment.getmActionbar();
                            }
                        } else if (nowFragment instanceof BaseFragment) {
                            actionbar = ((BaseFragment) nowFragment).getmActionbar();
                        }
                        // With chat optimization on, the toggle is set to false, and otherwise it
                        // is set to true. A missing action bar simply skips this step.
                        if (SwitchManager.get().isChatOptimizationEnable()) {
                            if (actionbar != null) {
                                actionbar.setAutoTranslateEnable(false);//自动翻译选中状态
                            }
                        } else if (actionbar != null) {
                            actionbar.setAutoTranslateEnable(true);
                        }
                    }
                }
                // An already translated message is only re-rendered; otherwise a translation
                // request is started.
                if (textMessage.isTranslated()) {
                    setMessageContent(textMessage);
                } else {
                    translate(textMessage);
                }
            }
        });
    }

    //设置翻译按钮
    private void setTranslateView(TextMessageItem textMessage, View.OnClickListener onClickListener) {
        // A null listener leaves any earlier listener in place. When translation is disabled the
        // button becomes INVISIBLE, so it keeps its space. In the enabled case visibility is not
        // changed here and is left to the private setMessageContent.
        if (mTranslateView == null) {
            return;
        }
        if (textMessage.isTranslateEnable()) {
            if (onClickListener != null) {
                mTranslateView.setOnClickListener(onClickListener);
            }
        } else {
            mTranslateView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Received messages end in one of three states: translation and button hidden, translation
     * shown with the button hidden, or no translation yet, where the button shows only if
     * translating is enabled. Sent messages hide both. Any exception is logged, and the remaining
     * updates of that call are skipped.
     */
    private void setMessageContent(TextMessageItem message) {
        try {
            Spannable messageText = message.getMessageContent();
            mContentView.setOnTouchListener(MyLinkMovementMethod.getInstance());
            // A null content is shown as empty text, so the view never keeps the previous row's
            // text.
            mContentView.setText(messageText == null ? "" : messageText);
            if (message.isReceive()) {//接收到的消息
                if (mTranslateContainer != null) {
                    Spannable translateText = message.getTranslateContent();
                    if (ChatSDKManager.getInstance().isMainlandChina() || TextUtils.equals(messageText, translateText)) {//大陆用户或译文与原文相同时不显示译文
                        mTranslateContainer.setVisibility(View.GONE);
                        mTranslateView.setImageDrawable(null);
                        mTranslateView.setVisibility(View.INVISIBLE);
                    } else if (!TextUtils.isEmpty(translateText)) {//显示译文
                        mTranslateContent.setOnTouchListener(MyLinkMovementMethod.getInstance());
                        mTranslateContent.setText(translateText);
                        mTranslateContainer.setVisibility(View.VISIBLE);
                        mTranslateView.setVisibility(View.INVISIBLE);
                        mTranslateView.setImageDrawable(null);
                    } else {//没有译文时按是否可翻译显示翻译按钮
                        mTranslateContainer.setVisibility(View.GONE);
                        if (!message.isTranslateEnable()) {
                            mTranslateView.setVisibility(View.INVISIBLE);
                            mTranslateView.setImageDrawable(null);
                        } else {
                            mTranslateView.setVisibility(VISIBLE);
                            mTranslateView.setImageResource(R.drawable.ecgnc_icon_translate_animation_btn);
                        }
                    }
                }
                //翻译提示
                if (mContentTipView != null) {
                    // The tip's visibility follows the tip text alone, and an empty or null tip
                    // hides it.
                    String translateTip = message.getTranslateTip();
                    if (TextUtils.isEmpty(translateTip)) {
                        mContentTipView.setVisibility(View.GONE);

                    } else {
                        mContentTipView.setText(translateTip);
                        mContentTipView.setVisibility(View.VISIBLE);
                    }
                }
            } else {//发出的消息不显示翻译
                if (mTranslateContainer != null) {
                    mTranslateContainer.setVisibility(View.GONE);
                }
                if (mTranslateView != null) {
                    mTranslateView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "setMessageContent e: " + e.getMessage());
        }
    }

    /**
     * The request is subscribed on the io scheduler and observed on the main thread, so both
     * callbacks can touch views. startTime, in epoch milliseconds, is taken before subscribing and
     * is sent with any failure report. A false result neither updates the row nor reports a
     * failure.
     */
    private void translate(TextMessageItem textMessage) {
        long startTime = System.currentTimeMillis();
        Single<Boolean> single = textMessage.translate();
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            setMessageContent(textMessage);
                            // After this row is re-rendered, a refresh starting at the first
                            // visible position is posted to the RecyclerView. The cast requires
                            // its layout manager to be a LinearLayoutManager.
                            if (getParent() instanceof RecyclerView) {
                                RecyclerView recyclerView = (RecyclerView) getParent();
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (chatAdapter != null) {
                                            int firstItem = layoutManager.findFirstVisibleItemPosition();
                                            int lastItem = layoutManager.findLastVisibleItemPosition();
                                            chatAdapter.notifyItemRangeChanged(firstItem, lastItem + 1);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        failDot(startTime, e);
                    }
                });

    }

    /**
     * Reports only when the translate dot flag is on. User and server ids are added only when a
     * current user exists, and network type and state only when an active network is found.
     */
    private void failDot(long startTime, Throwable throwable) {
        if (ChatApiManager.getInstance().getDot().isTranslateDotEnable()) {
            Map<String, Object> param = new HashMap<>();
            if (UserManager.getInstance().getCurrentUser() != null) {
                param.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                param.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            param.put("appId", ChatCommonManager.getInstance().getAppId());
            // The time field carries the request start time passed in from translate, not the
            // moment of failure.
            param.put("time", startTime);
            param.put("description", throwable != null ? throwable.getMessage() : "");
            param.put("domain", ChatConstUrl.getTranslateUrl());
            // Failures during the network lookup are swallowed, so the report is still sent, just
            // without the network fields.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    param.put("netType", networkInfo.getType());
                    param.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {
            }
            // TRANSLATE_TAG fills both name arguments, and null is passed as the third argument.
            ChatApiManager.getInstance().getDot().dotError(TRANSLATE_TAG, TRANSLATE_TAG, null, param);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + param.toString());
            }
        }
    }

    //点击消息切换是否显示发送时间
    private OnClickListener onClickListener = new OnClickListener() {
        // Tapping a bubble toggles the adapter's single showTimeMessageId. For example, tapping
        // message A while B's time is shown switches the id to A, and tapping A again clears it to
        // null. Nothing changes if the adapter or the message is missing.
        @Override
        public void onClick(View view) {
            if (chatAdapter != null && textMessage != null && textMessage.getMessage() != null) {
                if (TextUtils.isEmpty(chatAdapter.getShowTimeMessageId()) || !chatAdapter.getShowTimeMessageId().equals(textMessage.getMessage().getMessageId())) {
                    chatAdapter.setShowTimeMessageId(textMessage.getMessage().getMessageId());
                } else {
                    chatAdapter.setShowTimeMessageId(null);
                }
            }
        }
    };

    //点击回复的消息
    private View.OnClickListener onRepliedMessageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands the replied-message click to the helper with the bubble container as the view
            // to act on. It relies on textMessage having been set by a bind.
            MessageItemViewHelper.onRepliedMessageClick(getContext(), textMessage.getMessage(), mContentContainer);
        }
    };

    /**
     * Returns the original text from the content view, not the translation, and returns an empty
     * string when there is no content view.
     */
    @Override
    public CharSequence getCopyContent() {
        if (mContentView != null) {
            return mContentView.getText();
        } else {
            return "";
        }
    }

}
