/*
 * Renders an image chat message: sizes the image box from the photo's reported dimensions, then
 * loads the picture with Glide from the message's local path, a cached thumbnail file or the
 * thumbnail URL. Failed loads are reported through failDot. For outgoing messages an upload
 * listener on the MessageInfo drives the progress bar and is cleared on detach. The view also
 * wires the click preview, the long-click menu, the recalled-message layout and selection.
 * initView runs from onFinishInflate and must finish before setMessageContent, which uses the
 * views and glideOptions it sets, while init supplies the size bounds used by setImgParams.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.CustomSimpleTarget;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ImageMessageItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageImageItemView extends MessageItemView {

    private static final String TAG = "MessageImageItemView";

    /**
     * Passed as both the event and category argument of dotError for every image-load failure
     * report.
     */
    private static final String LOAD_IMG_TAG = "load_img";

    private ProgressBar uploadProgressBar;
    private View mContentContainer;
    private ImageView mContentView;
    private RequestOptions glideOptions;
    /**
     * Pixel bounds set in init from 120x180 dp (max) and 50x50 dp (min); setImgParams scales each
     * photo's box to fit between them.
     */
    private int maxImageWidth;
    private int maxImageHeight;
    private int minImageWidth;
    private int minImageHeight;
    private TextView mTvWithdraw;
    private View mMessageViewLayout;

    /**
     * Kept from the latest setMessageContent call so the click listener and
     * onMessageItemViewSelected act on the message currently bound to this recycled view.
     */
    private ImageMessage imageMessage;
    private PhotoInfo photoInfo;

    public MessageImageItemView(Context context) {
        super(context);
    }

    public MessageImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // The dp values are converted to pixels so they can be compared directly with the photo
        // sizes and layout params in setImgParams.
        maxImageWidth = UILibUtils.dp2px(getContext(), 120);
        maxImageHeight = UILibUtils.dp2px(getContext(), 180);
        minImageWidth = UILibUtils.dp2px(getContext(), 50);
        minImageHeight = UILibUtils.dp2px(getContext(), 50);
    }

    /**
     * 初始化view
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    private void initView() {
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        // 上传进度条
        uploadProgressBar = (ProgressBar) findViewById(R.id.ecg_chatui_chat_upload_picture_progressbar);
        // The default message image serves as both placeholder and error drawable, so a failed
        // load still leaves a visible picture.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ecgnc_chat_ui_message_default_image).error(R.drawable.ecgnc_chat_ui_message_default_image);
        // The corner radius comes from a dimension resource and is cast to int, dropping any
        // fraction of a pixel.
        glideOptions = options.transform(new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.ecg_chatui_chat_image_message_round_size)));
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
    }

    /**
     * Binds one list item; items that are not ImageMessageItem, or that do not wrap an
     * ImageMessage, return early and leave the previous content and listeners in place.
     */
    @Override
    public <T extends IMessageView> void setMessageContent(T iMessageView) {
        if (iMessageView == null || !(iMessageView instanceof ImageMessageItem)) {
            return;
        }
        ImageMessageItem messageItem = (ImageMessageItem) iMessageView;
        if (!(messageItem.getMessage() instanceof ImageMessage)) {
            return;
        }
        imageMessage = (ImageMessage) messageItem.getMessage();
        MessageInfoExtra messageInfoExtra = imageMessage.getAppExtra();
        // Reset first so a message without photo info does not reuse the previous item's photo for
        // the click preview.
        photoInfo = null;
        if (messageInfoExtra != null && messageInfoExtra.getPhotoInfo() != null) {
            photoInfo = messageInfoExtra.getPhotoInfo();

            // Must run before the override call below, which reads the width and height that
            // setImgParams writes into the layout params.
            setImgParams(messageItem, photoInfo);

            final long start = System.currentTimeMillis();
            final String localFileName;

            // Decodes to the computed box size, e.g. 120x60 for a wide photo, rather than the
            // source resolution.
            glideOptions.override(mContentView.getLayoutParams().width, mContentView.getLayoutParams().height);
            // When isValid() is true the local path is loaded. Otherwise the thumbnail is tried,
            // first as a cached file named by the MD5 of its URL and then from the URL.
            if (imageMessage.isValid()) {
                Glide.with(mContentView).load(imageMessage.getLocalPath()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Each listener returns false so Glide still applies the error drawable
                        // after the failure has been reported.
                        failDot(e, start, "", imageMessage.getLocalPath());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(glideOptions).into(mContentView);
            } else {
                // No file name can be derived from an empty thumbnail URL; the null then sends
                // control to the branch that hands the URL straight to Glide.
                String localFileName1 = null;
                if (!TextUtils.isEmpty(photoInfo.getPhotoThumbUrl())) {
                    localFileName1 = EncryptHelper.md5(photoInfo.getPhotoThumbUrl());
                }
                localFileName = localFileName1;
                if (!TextUtils.isEmpty(localFileName)) {// 先加载本地的缩略图
                    // The cache file lives in the file-transfer image directory under the MD5
                    // name, so the same URL always maps to the same file.
                    File imageFile = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), localFileName);
                    if (imageFile.exists()) {
                        Glide.with(mContentView).load(imageFile).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                failDot(e, start, "", localFileName);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(glideOptions).into(mContentView);
                    } else {
                        // With no cached file, the thumbnail is loaded from its URL for display.
                        Glide.with(mContentView).load(photoInfo.getPhotoThumbUrl()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                failDot(e, start, "", photoInfo != null ? photoInfo.getPhotoThumbUrl() : "");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(glideOptions).into(mContentView);
                        // A separate download-only request for the same URL hands the fetched file
                        // to CustomSimpleTarget, apart from the display request above.
                        Glide.with(mContentView).load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
                    }
                } else {
                    // Same URL load and download as the cache-miss branch, used when no cache name
                    // could be formed.
                    Glide.with(mContentView).load(photoInfo.getPhotoThumbUrl()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            failDot(e, start, "", photoInfo != null ? photoInfo.getPhotoThumbUrl() : "");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).apply(glideOptions).into(mContentView);
                    Glide.with(mContentView).load(photoInfo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photoInfo.getPhotoThumbUrl()));
                }
            }
            // Runs after any of the loads above; a new into() on the same ImageView makes Glide
            // drop the earlier request, so error code 1000000 always ends with the default image.
            if (imageMessage.getErrorCode() == 1000000) {
                Glide.with(mContentView).load(R.drawable.ecgnc_chat_ui_message_default_image).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        failDot(e, start, imageMessage.getErrorCode() + "", "");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(glideOptions).into(mContentView);
            }
        }
        // Set on every bind, even without photo info. The click reads the photoInfo field at click
        // time and does nothing while it is null.
        mContentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoInfo != null) {
                    new PhotoPreviewView(getContext(), photoInfo, imageMessage.getLocalPath()).show(mContentContainer);
                }
            }
        });

        // Reached even when the message has no photo info, so the recall state and upload progress
        // are still applied.
        addRecallListener(iMessageView, imageMessage);
        addUploadListener(imageMessage, messageItem);

        // Selection state is only refreshed when the select-message switch is on.
        if (SwitchManager.get().isSelectMessageEnable()) {
            setChosenState(iMessageView);
        }
    }

    /**
     * Builds and sends an error report for a failed image load when load-image reporting is
     * enabled. "time" holds the load start timestamp passed in, not a duration, and "domain"
     * carries the path or URL that failed.
     */
    private void failDot(Exception exception, long loadStartTime, String extra, String domain) {
        if (ChatApiManager.getInstance().getDot().isLoadImgDotEnable()) {
            Map<String, Object> dotParams = new HashMap<>();
            // User id and server id are added only when a current user exists, so a report can
            // lack them.
            if (UserManager.getInstance().getCurrentUser() != null) {
                dotParams.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                dotParams.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            dotParams.put("appId", ChatCommonManager.getInstance().getAppId());
            dotParams.put("time", loadStartTime);
            dotParams.put("extra", extra);
            dotParams.put("domain", domain);
            if (null != exception) {
                dotParams.put("description", exception.getMessage());
            }
            // Network lookup failures are swallowed, so the report is still sent, just without
            // netType and netStatus. Those two fields are also left out when there is no active
            // network.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + info);
                }
                if (info != null) {

                    dotParams.put("netType", info.getType());
                    dotParams.put("netStatus", info.getState());
                }
            } catch (Exception e) {
            }

            ChatApiManager.getInstance().getDot().dotError(LOAD_IMG_TAG, LOAD_IMG_TAG, null, dotParams);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + dotParams.toString());
            }
        }
    }

    /**
     * Controls the progress bar only for outgoing messages in state 1 and hides it in every other
     * case.
     */
    private void addUploadListener(final ImageMessage imageMessage, final ImageMessageItem messageItem) {
        final MessageInfo msgInfo = imageMessage.getMessage();
        try {
            if (uploadProgressBar != null && msgInfo != null) {
                if (!messageItem.isReceive() && imageMessage.getState() == 1) {
                    uploadProgressBar.setVisibility(View.VISIBLE);
                    // Stored progress is applied only when it lies within 0 to 100, on a fixed
                    // maximum of 100.
                    if (msgInfo.getCurrentPicUploadProgress() >= 0 && msgInfo.getCurrentPicUploadProgress() <= 100) {
                        uploadProgressBar.setMax(100);
                        uploadProgressBar.setProgress((int) msgInfo.getCurrentPicUploadProgress());
                    }
                    // A listener is registered only if none is set on this MessageInfo.
                    // onDetachedFromWindow clears it, so a later view bound to the same message
                    // can register its own.
                    if (null == msgInfo.getUploadListener()) {
                        // Callbacks post to the UI thread via runOnUiThread, so the view's context
                        // must be an Activity.
                        final FileTransferAdapter uploadListener = new FileTransferAdapter() {
                            @Override
                            public void onTransferProgress(final long totalLength, final long msgId) {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadProgressBar.setVisibility(View.VISIBLE);
                                        // The first callback argument becomes the bar maximum and
                                        // the second the current progress; both are cast to int.
                                        uploadProgressBar.setMax((int) totalLength);
                                        uploadProgressBar.setProgress((int) msgId);
                                    }
                                });

                            }

                            @Override
                            public void onTransferComplete(String id, String url) {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onTransferError(final String message, String messageId) {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadProgressBar.setVisibility(View.GONE);
                                        // On an upload error the send spinner is hidden and the
                                        // failure marker shown, in addition to hiding the progress
                                        // bar.
                                        mSendProgress.setVisibility(View.INVISIBLE);
                                        mSendFailView.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(message) && "image is not safe".equals(message)) { // 图片消息不安全时，会返回“image is not safe”错误码
                                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670597"));
                                        }
                                    }
                                });
                            }
                        };
                        msgInfo.setPictureUploadListener(uploadListener);
                    }
                } else {
                    // Received messages and messages in any state other than 1 get no upload
                    // progress bar.
                    uploadProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // Exceptions while setting up the bar are only reported when the progress-bar
            // thread-bug switch is on; otherwise they are ignored.
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot("MessageImageItemView", "addUploadListener", ex.getMessage());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onDetachedFromWindow");
        }
        // Clears the upload listener so the MessageInfo stops calling back into this detached
        // view.
        if (checkMessage()) {
            ImageMessage imageMessage = (ImageMessage) mMessageView.getMessage();
            MessageInfo messageInfo = imageMessage.getMessage();
            if (messageInfo != null) {
                messageInfo.setPictureUploadListener(null);
            }
        }
    }

    /**
     * Guards the cast in onDetachedFromWindow against a missing or non-image message.
     */
    private boolean checkMessage() {
        return mMessageView != null && mMessageView.getMessage() != null && mMessageView.getMessage() instanceof ImageMessage;
    }

    private void setImgParams(ImageMessageItem messageItem, PhotoInfo info) {
        // A zero width or height is treated as the maximum, so a photo without size info takes the
        // scaling path for a full-size box; the layout below divides these same values.
        int iw = info.getPhotoWidth() == 0 ? maxImageWidth : info.getPhotoWidth();
        int ih = info.getPhotoHeight() == 0 ? maxImageHeight : info.getPhotoHeight();

        float scaleRadio = 1.0f;
        // Example with max 120x180: a 600x300 photo gives max(300/180, 600/120) = 5, so the box
        // becomes 120x60. A zero size falls back to 120 or 180 and, with the other side in range,
        // gives a ratio of 1.
        if (ih > maxImageHeight || iw > maxImageWidth) {//先判断长宽是否大于设定的最大长宽
            scaleRadio = Math.max(ih / (float) maxImageHeight, iw / (float) maxImageWidth);
        } else if (ih < minImageHeight || iw < minImageWidth) {//再判断长宽是否小于设定的最小长宽
            // Example with min 50x50: a 20x40 photo gives min(40/50, 20/50) = 0.4, so the box
            // grows to 50x100. Using min makes the smaller side reach the minimum.
            scaleRadio = Math.min(ih / (float) minImageHeight, iw / (float) minImageWidth);
        }

        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        // The int casts truncate, so a computed 59.9 becomes 59.
        lp.width = (int) (iw / scaleRadio);
        lp.height = (int) (ih / scaleRadio);
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG, "scaleRadio:"+scaleRadio + ", iw:"+info.getPhotoWidth()+", ih:"+info.getPhotoHeight()+", w:"+lp.width+", h:"+lp.height);
        }
        mContentView.setLayoutParams(lp);

        try {
            if (!messageItem.isReceive()) {
                if (uploadProgressBar != null) {
                    ViewGroup.LayoutParams pLp = uploadProgressBar.getLayoutParams();
                    // For sent messages the progress bar is made 10 dp narrower than the image box
                    // computed above.
                    pLp.width = lp.width - UILibUtils.dp2px(getContext(), 10);
                    uploadProgressBar.setLayoutParams(pLp);
                }
            }
        } catch (Exception ex) {
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot("MessageImageItemView", "setImgParams", ex.getMessage());
            }
        }
    }

    /**
     * Attaches the long-click handler to the content container and swaps between the recall text
     * and the normal message layout.
     */
    private <T extends IMessageView> void addRecallListener(final T codeIMessageView, final ImageMessage imageMessage) {

        mMessageLongClick.setMessageItemView(MessageImageItemView.this, imageMessage);
        mContentContainer.setOnLongClickListener(mMessageLongClick);
        // A recalled message hides the whole message layout and shows only the recall text;
        // otherwise the reverse, since recycled views may hold either state.
        if (codeIMessageView.isRecalled()) {
            setRecallContent(mTvWithdraw, codeIMessageView.getMessage(), false);
            mTvWithdraw.setVisibility(VISIBLE);
            mMessageViewLayout.setVisibility(GONE);
        } else {
            mTvWithdraw.setVisibility(GONE);
            mMessageViewLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // The selection is forwarded only when a message is bound with a non-empty id and an
        // adapter is set.
        if (imageMessage != null && !TextUtils.isEmpty(imageMessage.getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(imageMessage.getMessageId(), imageMessage.getMessage());
        }
    }
}
