/*
 * Shows a pinned ("top") chat message as a banner with the sender's name, the text, an optional
 * photo thumbnail, who pinned it, and controls to jump to it, collapse or expand it, or unpin it.
 * Callers hand a TopMsgInfo to show(TopMsgInfo), which keeps one current pin and replaces it only
 * with a newer one. It then calls showTopMsgPop, which runs setData on the UI thread, applies the
 * stored collapse flag and finally shows or hides the banner depending on full-screen mode.
 * setData also rebinds every click listener to the new message. Unpinning goes to the channel API
 * on an IO thread and its result is only logged.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.CustomSimpleTarget;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The child views are looked up only in the constructor that takes attributes. The context must be
 * an Activity, because show, close and showTopMsgPop cast it to one.
 */
public class TopMsgView extends FrameLayout {

    private static final String TAG = "TopMsgView";
    /**
     * The status values are written by show and close through setStatus; the field starts at 0,
     * which matches neither constant.
     */
    public static final int STATUS_CLOSE = 0x01;
    public static final int STATUS_OPEN = 0x02;

    /**
     * A single fixed key means topMsgInfoMap holds at most one entry: the pin currently displayed.
     */
    private static final String TOP_MSG_KEY = "topMsgInfo";

    private Context mContext;
    private View mMenuView;
    private String channelId;
    private ImageView mImgTopMsgCollapse;
    protected LinearLayout mllContainer;
    private ImageView mImgAvatar;
    private EmojiTextView mTvTopMsg;

    private LinearLayout mLlTopMsgX;
    /**
     * Read and written inside the synchronized block of show(TopMsgInfo). Nothing in this class
     * removes the entry once it is stored.
     */
    private ConcurrentHashMap<String, TopMsgInfo> topMsgInfoMap = new ConcurrentHashMap<>();

    protected LinearLayout mLlTopMsgExpand;

    protected LinearLayout mLlTopMsgCollapase;
    protected ImageView mImgTopMsgExpand;
    private int status = 0;

    /**
     * Only recorded by setCollapse; showTopMsgPop reads it to choose between collapse() and
     * expand().
     */
    private boolean isCollapse;

    private boolean isShow = false;

    private TopMsgClickCallBack topMsgClickCallBack;

    protected TextView mTvTopMsgBy;

    public TopMsgView(Context context) {
        super(context);
    }

    public TopMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // mMenuView is this banner itself.
        mMenuView = inflate(getContext(), R.layout.ecg_chatui_top_msg, this);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mImgTopMsgCollapse = mMenuView.findViewById(R.id.img_top_msg_collapse);
        mllContainer = mMenuView.findViewById(R.id.ll_container);

        mImgAvatar = mMenuView.findViewById(R.id.img_avatar);
        mTvTopMsg = mMenuView.findViewById(R.id.tv_top_msg);
        mTvTopMsgBy = mMenuView.findViewById(R.id.tv_top_msg_by);
        mLlTopMsgX = mMenuView.findViewById(R.id.ll_top_msg_x);
        mLlTopMsgExpand = mMenuView.findViewById(R.id.ll_top_msg_expand);
        mLlTopMsgCollapase = mMenuView.findViewById(R.id.ll_top_msg_collapse);
        mImgTopMsgExpand = mMenuView.findViewById(R.id.img_top_msg_expand);
    }

    /**
     * Returns early when the info or its message is null. Otherwise it fills the views, replaces
     * every click listener so each captures this messageInfo, and always ends by calling show().
     */
    public void setData(final TopMsgInfo topMsgInfo) {
        if (topMsgInfo == null || topMsgInfo.getMsg() == null) {
            return;
        }
        String topBy = topMsgInfo.getTopBy();
        final MessageInfo messageInfo = topMsgInfo.getMsg();
        // show type 5 carries a photo thumbnail, show type 1 has none
        if (messageInfo.getShowType() == 5){
            mImgAvatar.setVisibility(VISIBLE);
            loadImage(messageInfo,mImgAvatar);
        }else if (messageInfo.getShowType() == 1){
            mImgAvatar.setVisibility(GONE);
        }

        // Name and content both default to empty; with no sender name and content "hi", the text
        // reads ":hi".
        String senderName = "";
        if (messageInfo.getSenderInfo() != null &&
                !TextUtils.isEmpty(messageInfo.getSenderInfo().getUserName())){
            senderName = messageInfo.getSenderInfo().getUserName();
        }
        String content = "";
        if (!TextUtils.isEmpty(messageInfo.getContent())){
            content = messageInfo.getContent();
        }

        mTvTopMsg.setText(senderName+":"+content);

        // When topBy is empty, both the "pinned by" line and the unpin button keep whatever state
        // the previous call left.
        if (!TextUtils.isEmpty(topBy)){
            if (UserManager.getInstance().getUser(topBy) != null &&
                    !TextUtils.isEmpty(UserManager.getInstance().getUser(topBy).getUserName())){
                String userName = UserManager.getInstance().getUser(topBy).getUserName();

                // The localized template is filled with the user's name. The span colours only the
                // first occurrence, and only if the name survives formatting: a 4-character name
                // found at index 7 gets the span [7, 11).
                String key = LanguageManager.getInstance().getDialogFromGame("chatTopTips004");
                String value = LanguageManager.getLangKey(key,userName);
                SpannableString ss = new SpannableString(value);
                if (value.contains(userName)){
                    int startIndex = value.indexOf(userName);
                    int endIndex = startIndex + userName.length();
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff661b"));
                    ss.setSpan(colorSpan,startIndex,endIndex,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                mTvTopMsgBy.setText(ss);
            }

            // The unpin button appears only when UserManager allows pinning for this channel type
            // and id. channelType must be non-null here, because toString() is called on it.
            ChannelType channelType = messageInfo.getChannelType();
            String toId = messageInfo.getChannelId();
            boolean isTopMsgEnable = UserManager.getInstance().isTopMsgEnable(channelType.toString(),toId);
            if (isTopMsgEnable){
                mLlTopMsgX.setVisibility(VISIBLE);
            }else {
                mLlTopMsgX.setVisibility(GONE);
            }
        }

        // The switch decides which view receives the jump click: only the expanded row, or the
        // whole banner (mMenuView is this view).
        if (SwitchManager.get().isAtAllWithTopTipsBugFixEnable()) {
            mLlTopMsgCollapase.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topMsgClickCallBack != null) {
                        topMsgClickCallBack.scrollToTopMsg(messageInfo.getServerUUID());
                    }
                }
            });
        }else {
            mMenuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topMsgClickCallBack != null) {
                        topMsgClickCallBack.scrollToTopMsg(messageInfo.getServerUUID());
                    }
                }
            });
        }


        // In one-to-one chats, the target is the other party: the sender when the message is not
        // ours, otherwise the receiver. Other channel types use the channelId field, so
        // setChannelId must be called before this is clicked.
        mLlTopMsgX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageInfo.getChannelType() == ChannelType.SINGLE){
                    if (!MessageInfoHelper.isSelfMessage(messageInfo)){
                        cannelTopMsg(messageInfo.getServerUUID(),messageInfo.getSenderUserId(),messageInfo.getChannelType());
                    }else {
                        cannelTopMsg(messageInfo.getServerUUID(),messageInfo.getReceiverUserId(),messageInfo.getChannelType());
                    }
                }else {
                    cannelTopMsg(messageInfo.getServerUUID(),channelId,messageInfo.getChannelType());
                }

            }
        });

        // Besides swapping the rows, this stores isCollapse = 1 on the cached channel info, but
        // only if ChannelManager has a wrapper with channel info for this channel.
        mImgTopMsgCollapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
                ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(),messageInfo.getChannelType());
                if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null){
                    channelInfoWrapper.channelInfo.setIsCollapse(1);
                }
            }
        });

        mImgTopMsgExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
                ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(),messageInfo.getChannelType());
                if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null){
                    channelInfoWrapper.channelInfo.setIsCollapse(0);
                }
            }
        });

        // showTopMsgPop may call close() right after this, so the banner's final visibility is
        // decided there.
        show();
    }

    /**
     * Does nothing without photo info. When the thumbnail URL is present, its MD5 names a file in
     * the image directory. If that file exists it is loaded from disk. Otherwise the URL is loaded
     * into the view and also passed to a separate download request whose target is a
     * CustomSimpleTarget built with that URL.
     */
    private void loadImage(MessageInfo messageInfo,ImageView imageView) {
        if (messageInfo.getAppExtra() == null || messageInfo.getAppExtra().getPhotoInfo() == null) {
            return;
        }
        PhotoInfo photoInfo = messageInfo.getAppExtra().getPhotoInfo();

        RequestOptions options = RequestOptions
                .placeholderOf(R.drawable.ecgnc_chat_ui_message_default_image)
                .error(R.drawable.ecgnc_chat_ui_message_default_image)
                .transform(new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.ecg_chatui_chat_image_message_round_size)));


        // md5Str stays null when there is no thumbnail URL, which sends control to the final else
        // branch with that same empty URL.
        String md5Str = null;
        if (!TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
            md5Str = EncryptHelper.md5(photoInfo.getPhotoThumbUrl());
        }

        if (!TextUtils.isEmpty(md5Str)) {
            File file = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), md5Str);
            if (file.exists()) {
                Glide.with(imageView).load(file).apply(options).into(imageView);
            } else {
                Glide.with(imageView).load(photoInfo.getPhotoThumbUrl()).apply(options).into(imageView);
                Glide.with(imageView).load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
            }

        } else {
            Glide.with(imageView).load(photoInfo.getPhotoThumbUrl()).apply(options).into(imageView);
            Glide.with(imageView).load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
        }
    }


    /**
     * The flags and visibility change before the activity check, so they are updated even when the
     * activity is finishing; only the slide-in animation is skipped then.
     */
    public void show() {
        isShow = true;
        setStatus(STATUS_OPEN);
        this.setVisibility(View.VISIBLE);
        mllContainer.setVisibility(View.VISIBLE);
        // The cast throws ClassCastException if the context is not an Activity; the null check
        // only covers a null context.
        Activity parentActivity = (Activity) mContext;
        if (parentActivity == null || parentActivity.isFinishing()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.push_bottom_in);
        this.setAnimation(animation);
    }

    /**
     * Mirrors show(): the state is always updated, and the slide-out animation is attached only
     * while the activity is alive.
     */
    public void close() {
        setStatus(STATUS_CLOSE);
        isShow = false;
        this.setVisibility(View.GONE);
        mllContainer.setVisibility(View.GONE);
        Activity parentActivity = (Activity) mContext;
        if (parentActivity == null || parentActivity.isFinishing()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(parentActivity, R.anim.push_bottom_out);
        this.setAnimation(animation);
    }

    /**
     * Only records the flag; it takes effect on the next showTopMsgPop.
     */
    public void setCollapse(boolean collapse) {
        isCollapse = collapse;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Collapsed means the compact row (with the expand icon) is visible and the full row is
     * hidden; expand() does the reverse.
     */
    public void collapse() {
        mLlTopMsgExpand.setVisibility(View.VISIBLE);
        mLlTopMsgCollapase.setVisibility(View.GONE);
    }

    public void expand() {
        mLlTopMsgExpand.setVisibility(View.GONE);
        mLlTopMsgCollapase.setVisibility(View.VISIBLE);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Changes only the flag, not the view's visibility or status.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Posting to the UI thread lets show(TopMsgInfo) be called from any thread. Outside
     * full-screen mode this ends in close(), so the data is bound but the banner stays hidden.
     */
    public void showTopMsgPop(final TopMsgInfo topMsgInfo) {
        if (getContext() == null) {
            return;
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(topMsgInfo);
                if (isCollapse) {
                    collapse();
                } else {
                    expand();
                }

                if (ChatFragmentManager.get().isFullScreen()){
                    show();
                }else {
                    close();
                }
            }
        });

    }

    /**
     * Null is ignored. A new pin replaces the stored one only if its topTime is strictly greater:
     * with a stored 100, a new 100 is dropped, while 150 closes the banner and shows the new pin.
     * Synchronizing on the view keeps the check and the put together.
     */
    public void show(TopMsgInfo topMsgInfo) {
        synchronized (TopMsgView.this) {

            if (topMsgInfo != null) {
                if (topMsgInfoMap.isEmpty()) {
                    topMsgInfoMap.put(TOP_MSG_KEY, topMsgInfo);
                    showTopMsgPop(topMsgInfo);
                } else {
                    TopMsgInfo oldTopMsgInfo = topMsgInfoMap.get(TOP_MSG_KEY);
                    if (oldTopMsgInfo != null) {
                        long oldTopTime = oldTopMsgInfo.getTopTime();
                        if (topMsgInfo.getTopTime() > oldTopTime) {
                            topMsgInfoMap.put(TOP_MSG_KEY, topMsgInfo);
                            close();
                            showTopMsgPop(topMsgInfo);
                        }
                    }else {
                        topMsgInfoMap.put(TOP_MSG_KEY, topMsgInfo);
                        showTopMsgPop(topMsgInfo);
                    }
                }
            }
        }
    }

    /**
     * The blocking channel call runs on an IO thread. true is emitted only if the call returns
     * without throwing, and any exception reaches the error consumer. The banner itself is not
     * changed here, and the subscription is not kept.
     */
    public void cannelTopMsg(final String serverUUid,final String channelId,final ChannelType channelType) {
        Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                ChatApiManager.getInstance().getChannelOp().cannelTopMsg(serverUUid,channelId,channelType);
                emitter.onSuccess(true);
            }
        });

        single.subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // Success is logged only when debug logging is enabled; errors are always logged.
                if (SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG,"cannelTopMsg result:"+success);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                SDKLog.d(TAG,"cannelTopMsg error:"+throwable);
            }
        });
    }

    public void setTopMsgClickCallBack(TopMsgClickCallBack callBack){
        this.topMsgClickCallBack = callBack;
    }

    /**
     * The host implements this to scroll its message list to the pinned message, identified by its
     * server UUID.
     */
    public interface TopMsgClickCallBack {
        void scrollToTopMsg(String serverUUID);
    }
}
