/*
 * Custom action bar for the chat screen that binds its child views by id once inflation finishes.
 * It then exposes setters that toggle their visibility, text and icons. It holds a full-screen bar
 * and a half-screen bar, and switchActionbar decides which one is shown. A single click listener
 * given to setOnClickListener is shared by the buttons. The translate button stays hidden whenever
 * ChatSDKManager reports mainland China or the manual auto-translate switch is on, whatever the
 * caller passes. Four quick taps on the centre title call uploadDB and, when a debug switch is on,
 * open a dialog with app, device, user and SDK data that can be copied.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.UserInfoDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import skin.support.constraint.SkinCompatConstraintLayout;

/**
 * 聊天界面的actionbar
 */
public class Actionbar extends SkinCompatConstraintLayout {

    private static final String TAG = "Actionbar";
    private FrameLayout mBackView;
    public ConstraintLayout mHalfScreenBackView;
    private ImageView mHalfScreenBackImageView;
    private View mChatActionbar;
    private TextView mTitleView;
    private TextView mCenterTitleView;
    /**
     * 半屏居中文本
     */
    private TextView mHalfCenterTitleView;
    private FrameLayout mAddView;
    private FrameLayout mDetailView;
    private FrameLayout mCreate;
    private FrameLayout mCloseView;
    private FrameLayout mFlTranslate;
    private ImageView mIvClose;
    private ImageView mTranslateNoView;
    private TextView mShareBtn;
    private FrameLayout mAddMenuList;
    private FrameLayout mGroupTips;

    /** 半屏actionbar */
    private ConstraintLayout mHalfScreenActionbar;
    private FrameLayout mHalfScreenActionbarClose;
    private FrameLayout mHalfScreenActionbarZoomOut;

    /** 全屏actionbar */
    private ConstraintLayout mFullScreenActionbar;
    /** 全屏-收起窗口 */
    private FrameLayout mFullScreenActionbarZoomIn;

    /** 用户配置频道 */
    private FrameLayout mUserConfigChannel;
    /** 半屏未读红点 */
    private ImageView mIvHalfUnreadIndicate;
    /**
     * Mirrors the last value passed to setHalfUnreadIndicate, even when the indicator view was not
     * found.
     */
    private boolean isShowUnread;

    public Actionbar(Context context) {
        super(context);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Actionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views exist only after inflation finishes. Every setter here therefore needs
     * onFinishInflate to have run first; before that the fields are null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        init();
    }

    private void init() {

    }

    /**
     * Each view is looked up by id within this bar's own layout, and an id that is not found
     * leaves its field null. Of all these fields, only the unread indicator is null-checked before
     * later use.
     */
    private void initView() {
        mBackView = (FrameLayout) findViewById(R.id.ecg_chatui_actionbar_back);
        mHalfScreenBackView = (ConstraintLayout) findViewById(R.id.ecg_chatui_actionbar_half_screen_back);
        mHalfScreenBackImageView = (ImageView) findViewById(R.id.ecg_chatui_actionbar_half_img_back);
        mTitleView = (TextView) findViewById(R.id.ecg_chatui_actionbar_title);
        mCenterTitleView = (TextView) findViewById(R.id.ecg_actionbar_center_title);
        mHalfCenterTitleView = (TextView) findViewById(R.id.ecg_actionbar_half_screen_center_title);
        mAddView = (FrameLayout) findViewById(R.id.ecg_chatui_actionbar_add);
        mDetailView = (FrameLayout) findViewById(R.id.ecg_chatui_actionbar_detail);
        mAddMenuList = (FrameLayout) findViewById(R.id.ecg_chatui_actionbar_add_menu_list);
        mCloseView = findViewById(R.id.ecg_chatui_actionbar_close);
        mTranslateNoView = (ImageView) findViewById(R.id.ecg_iv_auto_trans_no);
        mFlTranslate = (FrameLayout) findViewById(R.id.ecg_fl_auto_trans);
        mChatActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mIvClose = findViewById(R.id.ecg_actionbar_close_iv);
        mShareBtn = findViewById(R.id.ecg_chatui_actionbar_send);
        mCreate = findViewById(R.id.ecg_chatui_actionbar_create);
        mHalfScreenActionbar = findViewById(R.id.ecg_chatui_actionbar_half_screen);
        mFullScreenActionbar = findViewById(R.id.ecg_chatui_actionbar_top);
        mHalfScreenActionbarClose = findViewById(R.id.ecg_fl_half_srceen_close);
        mHalfScreenActionbarZoomOut = findViewById(R.id.ecg_chatui_actionbar_zoom_out);
        mFullScreenActionbarZoomIn = findViewById(R.id.ecg_chatui_actionbar_zoom_in);
        mUserConfigChannel = findViewById(R.id.ecg_chatui_actionbar_config_channel);
        mIvHalfUnreadIndicate = findViewById(R.id.ecg_half_unread_indicate);
        mGroupTips = findViewById(R.id.ecg_chatui_actionbar_group_tips);
    }

    /**
     * Sets only the left title. Unlike the CharSequence overload, it does not update the
     * half-screen centre title.
     */
    public void setTitle(@StringRes int titleId) {
        mTitleView.setText(titleId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        // Copies the same title to the half-screen bar so that both modes show it.
        setHalfCenterTitle(title);
    }

    /**
     * 设置聊天界面中间标题
     */
    public void setCenterTitle(CharSequence centerTitle) {
        // Showing the centre title hides the left title, so the two are not both visible after
        // this call.
        mCenterTitleView.setVisibility(VISIBLE);
        mTitleView.setVisibility(GONE);
        mCenterTitleView.setText(centerTitle);
        TypeFaceUtil.setTypeface(mCenterTitleView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    public String getHalfCenterTitle() {
        // Falls back to a localised string when the half-screen title text is null or empty.
        if (mHalfCenterTitleView.getText() == null || TextUtils.isEmpty(mHalfCenterTitleView.getText().toString())) {
            return LanguageManager.getLangKey("164322");
        } else {
            return mHalfCenterTitleView.getText().toString();
        }
    }

    public void setHalfUnreadIndicate(boolean show) {
        this.isShowUnread = show;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setHalfUnreadIndicate-isShow:" + show);
        }
        if (mIvHalfUnreadIndicate != null) {
            if (show) {
                mIvHalfUnreadIndicate.setVisibility(View.VISIBLE);
            } else {
                mIvHalfUnreadIndicate.setVisibility(View.GONE);
            }
        }
    }

    public boolean isShowUnread() {
        return isShowUnread;
    }

    public void setHalfCenterTitle(CharSequence centerTitle) {
        mHalfCenterTitleView.setVisibility(VISIBLE);
        mHalfCenterTitleView.setText(centerTitle);
        TypeFaceUtil.setTypeface(mHalfCenterTitleView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setAddEnable(boolean enable) {
        mAddView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAddMenuListEnable(boolean enable) {
        mAddMenuList.setVisibility(enable ? VISIBLE : GONE);
    }


    public void setCreateEnable(boolean enable) {
        mCreate.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setShareEnable(boolean enable) {
        mShareBtn.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setDetailEnable(boolean enable) {
        mDetailView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setCloseEnable(boolean enable) {
        mCloseView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setCloseViewDrawable(int id) {
        mIvClose.setImageResource(id);
    }

    /**
     * Tap counter and time of the first tap, used by continuousClick. Both go back to zero after
     * every fourth tap.
     */
    private int count = 0;
    private long firstClickTime;

    public void setAutoTranslateVisibility(boolean isShow) {
        // The region check takes priority over both the switch and the argument: in mainland China
        // the translate button stays hidden whatever isShow is.
        if (ChatSDKManager.getInstance().isMainlandChina()) {
            mFlTranslate.setVisibility(GONE);
        } else {
            if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
                mFlTranslate.setVisibility(GONE);
            } else {
                mFlTranslate.setVisibility(isShow ? VISIBLE : GONE);
            }
        }
    }

    /**
     * 聊天界面是否显示actionbar
     */
    public void setActionBarEnable(boolean visible) {
        mChatActionbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setGroupTipsEnable(boolean enable){
        mGroupTips.setVisibility(enable ? VISIBLE : GONE);
    }

    public TextView getShareBtn() {
        return mShareBtn;
    }

    /**
     * Besides the container, this sets the icon shown when translation is off. That icon is
     * INVISIBLE when translated, so it keeps its space, and VISIBLE otherwise. In mainland China
     * the icon is left unchanged.
     */
    public void setAutoTranslateEnable(boolean translated) {
        if (ChatSDKManager.getInstance().isMainlandChina()) {
            mFlTranslate.setVisibility(GONE);
        } else {
            if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
                mFlTranslate.setVisibility(GONE);
            } else {
                mFlTranslate.setVisibility(VISIBLE);
            }
            mTranslateNoView.setVisibility(translated ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Hides the add, detail, close and translate buttons. The create, share and menu-list buttons
     * keep their current state.
     */
    public void hideRightMenu() {
        mAddView.setVisibility(GONE);
        mDetailView.setVisibility(GONE);
        mCloseView.setVisibility(GONE);
        mFlTranslate.setVisibility(GONE);
    }

    /**
     * Only shows views and never hides them. With onlyShowDetail, the add button keeps whatever
     * visibility it already had.
     */
    public void showRightMenu(boolean onlyShowDetail) {

        if (onlyShowDetail) {
            mDetailView.setVisibility(VISIBLE);
        } else {
            mAddView.setVisibility(VISIBLE);
            mDetailView.setVisibility(VISIBLE);
        }

        if (ChatSDKManager.getInstance().isMainlandChina()) {
            mFlTranslate.setVisibility(GONE);
        } else {
            if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
                mFlTranslate.setVisibility(GONE);
            } else {
                mFlTranslate.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Does not call super, so the bar itself gets no click handler. The one listener is attached
     * to each button and must tell them apart by view id. The centre title is left out and keeps
     * its own tap handler.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mAddView.setOnClickListener(listener);
        mCreate.setOnClickListener(listener);
        mDetailView.setOnClickListener(listener);
        mBackView.setOnClickListener(listener);
        mHalfScreenBackView.setOnClickListener(listener);
        mCloseView.setOnClickListener(listener);
        mFlTranslate.setOnClickListener(listener);
        mAddMenuList.setOnClickListener(listener);
        mShareBtn.setOnClickListener(listener);
        mHalfScreenActionbarClose.setOnClickListener(listener);
        mHalfScreenActionbarZoomOut.setOnClickListener(listener);
        mFullScreenActionbarZoomIn.setOnClickListener(listener);
        mUserConfigChannel.setOnClickListener(listener);
        mGroupTips.setOnClickListener(listener);

        mCenterTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                continuousClick();
            }
        });

    }

    /**
     * Counts taps on the centre title. The window runs from the first tap to the fourth: taps at
     * 0, 1000, 2000 and 3500 ms give 3500 < 4000 and trigger the action, while a fourth tap at
     * 4200 ms does not. Either way both counters reset, so the next tap starts a new series.
     */
    private void continuousClick() {
        count++;
        if (count == 1) {
            firstClickTime = System.currentTimeMillis();
        }
        if (count == 4) {
            long secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 4000) {

                // The upload runs on every fast series. The dialog also needs the
                // debug_online_info switch and a current activity.
                ChatApiManager.getInstance().getFileTransfer().uploadDB(true);
                boolean debug = SwitchManager.get().isEnable("debug_online_info");
                if (ChatCommonManager.getInstance().getActivity() != null && debug) {
                    initDialog(ChatCommonManager.getInstance().getActivity());
                }

            }
            firstClickTime = 0;
            count = 0;
        }
    }

    public ImageView getmIvClose() {
        return mIvClose;
    }

    /**
     * Builds the text as key, full-width colon, JSON value and a blank line for each entry.
     * HashMap iteration does not keep insertion order, so the sections can appear in any order.
     */
    private void initDialog(Activity activity) {
        final UserInfoDialog dialog = new UserInfoDialog(activity);

        Map<String, Object> info = new HashMap<>();
        // An exception from any put skips the remaining entries and is ignored. Entries added
        // before it still appear in the dialog.
        try {
            info.put("appInfo", JSONHelper.toJson(AppHelper.getAppInfo(activity, ChatCommonManager.getInstance().getAppId())));
            info.put("deviceInfo", JSONHelper.toJson(DeviceHelper.getDeviceInfo(ChatCommonManager.getInstance().getDeviceId())));
            info.put("userInfo", JSONHelper.toJson(UserManager.getInstance().getCurrentUser()));
            info.put("sdkData", JSONHelper.toJson(new SDKInfo(2024100902)));
        } catch (Exception e) {

        }

        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, Object>> entries = info.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            builder.append(entry.getKey()).append("：").append(entry.getValue()).append("\n\n");
        }
        String message = builder.toString();

        dialog.setMessage(message)
                .setSingle(false).setOnClickBottomListener(new UserInfoDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                // The positive button copies exactly the text shown in the dialog to the clipboard
                // as plain text, then closes the dialog.
                ClipData mClipData = ClipData.newPlainText("ecksdk", message);
                // 将ClipData内容放到系统剪贴板里。
                clip.setPrimaryClip(mClipData);
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 切换actionbar，在全屏模式和非全屏模式下隐藏不同的actionbar
     * @param show true-全屏  false-半屏
     */
    public void switchActionbar(boolean show) {
        // Full-screen mode always uses the back icon. In half-screen mode, single chats use it
        // too, while other chats get the select icon that refreshHalfScreenBackImageView later
        // swaps for the unselect icon.
        if (show) {
            mFullScreenActionbar.setVisibility(VISIBLE);
            mHalfScreenActionbar.setVisibility(GONE);
            mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chatui_actionbar_back_id);
        } else {
            mFullScreenActionbar.setVisibility(GONE);
            mHalfScreenActionbar.setVisibility(VISIBLE);
            if (ChatFragmentManager.get().isSingleChat()) {
                mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chatui_actionbar_back_id);
            } else {
                mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chat_ui_half_select);
            }
        }
    }

    /**
     * Collapsed shows the unselect icon and expanded shows the select icon. It does not check
     * whether the bar is in half-screen mode.
     */
    public void refreshHalfScreenBackImageView(boolean isCollapsed) {
        if (isCollapsed) {
            mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chat_ui_half_unselect);
        } else {
            mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chat_ui_half_select);
        }
    }

    /**
     * 全屏actionbar显示或隐藏缩放键
     */
    public void showActionbarZoom(boolean isShow) {
        mFullScreenActionbarZoomIn.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 配置频道
     */
    public void showUserConfigChannel(boolean isShow) {
        mUserConfigChannel.setVisibility(isShow ? VISIBLE : GONE);
    }
}
