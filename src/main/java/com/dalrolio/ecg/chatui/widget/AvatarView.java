/*
 * Stacks four image layers into one avatar: a background, the picture and a frame from the
 * inflated layout, and a badge. Callers either show a user (default picture, dynamic frame,
 * commander badge) or a fixed icon, which resets the decorations. The view keeps only the last
 * default picture as state.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.lanvetor.chatui.sdk.R;

import skin.support.content.res.SkinCompatResources;

/**
 * An avatar: background, picture, frame (head box) and a bottom-right badge over the picture.
 */
public class AvatarView extends FrameLayout {
    private ImageView mBgView;
    private ImageView mAvatarView;
    private ImageView mFrameView;
    private ImageView mRightBottomView;
    /**
     * The picture last shown by setDefaultAvatar; getDefaultAvatar returns it, user picture until
     * a group default is chosen.
     */
    private int mDefaultAvatar = R.drawable.ecgnc_icon_default_avatar;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before the inflate so the background sits under the picture and frame in drawing
        // order.
        mBgView = new ImageView(context);
        addView(mBgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_avatar_view, this, true);
        mAvatarView = findViewById(R.id.ecg_chatui_avater);
        mFrameView = findViewById(R.id.ecg_chatui_avater_frame);
        mRightBottomView = new ImageView(context);
        // The badge is added last, so it draws over the frame, sized square from the dimension
        // resource at the bottom right.
        int badge = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_avatar_badge_size);
        addView(mRightBottomView, new LayoutParams(badge, badge, android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM));
        // Hidden until setRightBottom or setRightBottomVisibility shows it.
        mRightBottomView.setVisibility(INVISIBLE);
    }

    public ImageView getAvatarView() {
        return mAvatarView;
    }

    public ImageView getFrameView() {
        return mFrameView;
    }

    public ImageView getBgView() {
        return mBgView;
    }

    public int getDefaultAvatar() {
        return mDefaultAvatar;
    }

    public void setRightBottomVisibility(int visibility) {
        mRightBottomView.setVisibility(visibility);
    }

    public void setDefaultAvatar() {
        setDefaultAvatar(false);
    }

    /** Shows the default picture of a user, or of a group (without a frame). */
    public void setDefaultAvatar(boolean group) {
        // Stored before drawing so getDefaultAvatar matches what is shown.
        mDefaultAvatar = group ? R.drawable.ecgnc_icon_group_chat : R.drawable.ecgnc_icon_default_avatar;
        setGroupAvatarBackground(group);
        mAvatarView.setImageResource(mDefaultAvatar);
    }

    public void setGroupAvatarBackground(boolean group) {
        if (group) {
            mBgView.setImageResource(R.drawable.ecgnc_group_avatar_bg);
            mBgView.setVisibility(VISIBLE);
        } else {
            mBgView.setImageDrawable(null);
            mBgView.setVisibility(INVISIBLE);
        }
    }

    /** The head box chosen by the user (headBoxImageId), from the skin resources; none hides the frame. */
    public void setDynamicAvatarFrame(UserExtraInfo extra) {
        // Id 0 for no extra or a head box id below 1. For id 3 the skin lookup asks for drawable
        // "ecgnc_avatar_frame_3". A lookup giving 0 also ends in the hide branch.
        int resId = extra == null || extra.getHeadBoxImageId() < 1 ? 0
                : SkinCompatResources.getResourceId(getContext(), "ecgnc_avatar_frame_" + extra.getHeadBoxImageId(), "drawable");
        if (resId > 0) {
            mFrameView.setImageResource(resId);
            mFrameView.setVisibility(VISIBLE);
        } else {
            // The drawable is cleared, not just hidden, so a reused view drops the previous user's
            // frame.
            mFrameView.setImageDrawable(null);
            mFrameView.setVisibility(INVISIBLE);
        }
    }

    /** The commander (fund) badge at the bottom right. */
    public void setRightBottom(UserExtraInfo extra) {
        if (extra != null && extra.isCommander()) {
            mRightBottomView.setImageResource(R.drawable.ecgnc_icon_commander);
            mRightBottomView.setVisibility(VISIBLE);
        } else {
            mRightBottomView.setVisibility(INVISIBLE);
        }
    }

    /** A fixed icon (channel, entry row) in place of a user's picture. */
    public void setIconResource(int resId) {
        // Background, frame and badge are all reset, so an icon never keeps decorations left by a
        // user shown earlier in the same view.
        setGroupAvatarBackground(false);
        mFrameView.setVisibility(INVISIBLE);
        mRightBottomView.setVisibility(INVISIBLE);
        mAvatarView.setImageResource(resId);
    }

    /** An icon from the config's url, with the resource shown until it loads and when there is none. */
    public void setAvatarUrlResource(String url, int resId) {
        // The resource goes in first, so an empty url still shows it and any previous picture is
        // replaced immediately.
        setIconResource(resId);
        if (!TextUtils.isEmpty(url)) {
            // The same resource serves as placeholder while loading and as the image if the load
            // fails.
            Glide.with(getContext()).load(url).placeholder(resId).error(resId).into(mAvatarView);
        }
    }
}
