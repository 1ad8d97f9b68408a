/*
 * Fills an AvatarView with a single-user or group avatar taken from a friend, conversation or
 * group, and falls back to the view's default avatar when the data is missing. Friend and
 * single-conversation inputs resolve to a UserInfo, which the private setAvatar(UserInfo) loads as
 * one photo URL through Glide. Group inputs become lists of member ids, which setGroupAvatar turns
 * into at most four photo URLs wrapped in a GroupMember and loads with rounded corners. The static
 * avatarWidth is shared by both load paths. It is computed from a dimension resource on first use
 * and reused by every later call and instance.
 */
package com.dalrolio.ecg.chatui.ui.api.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.impl.BaseRecipient;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.utils.ManifestHelper;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

import skin.support.utils.ContextUtil;

public class AvatarApiImpl implements AvatarApi {
    private final static String TAG = "AvatarApiImpl";

    /**
     * Pixel size of the square avatar; -1 means not yet computed, and the first loadAvatar or
     * loadGroupAvatar call fills it in.
     */
    private static int avatarWidth = -1;

    @Override
    public void setAvatar(AvatarView avatarView, final IFriend friend) {
        if (avatarView == null) {
            return;
        }

        // A friend with a null id gets the default avatar; otherwise friend.getFriend() is cast to
        // UserInfo and goes through the private UserInfo overload.
        if (friend == null || friend.getFriendId() == null) {
            avatarView.setDefaultAvatar();
        } else {
            UserInfo user = (UserInfo) friend.getFriend();
            setAvatar(avatarView, user);
        }

        // The click listener is attached even when the friend is null or has no id. On click,
        // a null friend is ignored.
        if (ManifestHelper.isPx6Channel()) {
            //点击头像弹出个人聊天窗口
            avatarView.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (friend == null) {
                        return;
                    }
                    String otherUid = friend.getFriendId();
                    // Clicking the avatar of the friend whose chat is already current does
                    // nothing; any other friend opens a SINGLE-channel ChatFragment for that uid,
                    // switched in from the chat main fragment.
                    boolean isCurrentFriend = ChatApiManager.getInstance().getFriendManager().isCurrentFriend(otherUid);
                    //不是当前ChatFragment则弹出ChatFragment。
                    if (!isCurrentFriend) {
                        ChatFragment fragment = ChatFragment.newInstance(otherUid, ChannelType.SINGLE);
                        android.app.FragmentManager fragmentManager = ChatCommonManager.getInstance().getActivity().getFragmentManager();
                        ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
                    }
                }
            });
        }
    }

    @Override
    public void setAvatar(AvatarView avatarView, IConversation iConversation) {
        if (avatarView == null)
            return;
        if (iConversation == null) {
            avatarView.setDefaultAvatar();
        } else {
            ChannelType channelType = iConversation.getChannelType();
            // For a single chat, a SingleRecipient gives the IFriend directly; any other recipient
            // falls back to treating the channel id as the user id and looking it up in
            // UserManager.
            if (ChannelType.SINGLE == channelType) {
                IRecipient recipient = iConversation.getRecipient();
                if (recipient instanceof BaseRecipient.SingleRecipient) {
                    IFriend friend = ((BaseRecipient.SingleRecipient) recipient).getRecipient();
                    setAvatar(avatarView, friend);
                } else {
                    ChannelInfoWrapper wrapper = (ChannelInfoWrapper) iConversation.getChannelController();
                    if (wrapper != null && wrapper.channelInfo != null && !TextUtils.isEmpty(wrapper.channelInfo.getChannelId())) {
                        String channelId = wrapper.channelInfo.getChannelId();
                        UserInfo user = UserManager.getInstance().getUser(channelId);
                        setAvatar(avatarView, user);
                    } else {
                        avatarView.setDefaultAvatar();
                    }
                }
            } else if (ChannelType.GROUP == channelType ||
                    (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                ChannelInfoWrapper wrapper = (ChannelInfoWrapper) iConversation.getChannelController();
                if (wrapper != null && wrapper.channelInfo != null && wrapper.channelInfo.getMembers() != null && wrapper.channelInfo.getMembers().size() > 0) {
                    setGroupAvatar(avatarView, wrapper.channelInfo.getMembers());
                } else {
                    // Group paths with no member list pass true to setDefaultAvatar, unlike the
                    // single-user paths.
                    avatarView.setDefaultAvatar(true);
                }
            } else {
                avatarView.setDefaultAvatar();
            }
        }
    }

    /**
     * Walks the ids in order and collects the photo URL of each user that UserManager knows and
     * that has a non-empty URL. Users marked destroyed are skipped while the destroy switch is on,
     * and the walk stops once four photos are found. Example: ids [a,b,c,d,e,f], where b has no
     * photo and d is destroyed, give photos a, c, e, f. Fewer than four, or none, is possible, and
     * the GroupMember is still built and loaded with that shorter list.
     */
    private void setGroupAvatar(AvatarView avatarView, List<String> userIds) {
        if (avatarView == null) {
            return;
        }

        if (userIds != null && userIds.size() > 0) {
            avatarView.setGroupAvatarBackground(true);
            List<String> photos = new ArrayList<>();
            {
                for (int i = 0; i < userIds.size(); i++) {
                    UserInfo userInfo = UserManager.getInstance().getUser(userIds.get(i));
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhotoUrl())) {
                        if (SwitchManager.get().isUserDestroyEnable() && userInfo.isDestrayed()) {
                            //isDestroyed
                        } else {
                            photos.add(userInfo.getPhotoUrl());
                        }
                    }
                    // The check runs after every id, including skipped ones, so the list never
                    // grows past four.
                    if (photos.size() == 4) {
                        break;
                    }
                }
            }
            GroupMember groupMember = new GroupMember(photos);
            loadGroupAvatar(avatarView.getAvatarView(), groupMember, avatarView.getDefaultAvatar());
        } else {
            avatarView.setDefaultAvatar(true);
        }
    }

    @Override
    public void setAvatar(AvatarView avatarView, IGroup iGroup) {
        if (avatarView == null)
            return;

        if (iGroup == null) {
            avatarView.setDefaultAvatar();
        } else {
            // Only the first four member ids are passed on, and setGroupAvatar cannot look
            // further. Example: six members where the second has no photo give three photos, not
            // four.
            List<IFriend> iFriends = iGroup.getMembers();
            if (iFriends != null && iFriends.size() > 0) {
                List<String> userIds = new ArrayList<>();
                {
                    for (IFriend iFriend : iFriends) {
                        userIds.add(iFriend.getFriendId());
                        if (userIds.size() == 4) {
                            break;
                        }
                    }
                }
                setGroupAvatar(avatarView, userIds);
            } else {
                avatarView.setDefaultAvatar(true);
            }
        }
    }

    /**
     * With a non-null user, the dynamic frame and the bottom-right badge are always set from its
     * extra info, whether or not a photo URL exists.
     */
    private void setAvatar(AvatarView avatarView, UserInfo userInfo) {
        if (userInfo == null) {
            avatarView.setDefaultAvatar();
        } else {
            String avatarUrl = userInfo.getPhotoUrl();
            UserExtraInfo extra = userInfo.getExtra();
            avatarView.setDynamicAvatarFrame(extra);
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarView.setDefaultAvatar();
            } else {
                // Reset to the default before loading the new avatar
                avatarView.setDefaultAvatar();
                loadAvatar(avatarView.getAvatarView(), avatarUrl, avatarView.getDefaultAvatar());
            }
            avatarView.setRightBottom(extra);
        }
    }

    /**
     * Placeholder and error both show the given default resource, and the image is resized to
     * avatarWidth by avatarWidth. Calling into(imageView) replaces any earlier Glide request on
     * that view, so a recycled view does not keep a stale avatar.
     */
    private static void loadAvatar(ImageView imageView, String avatarUrl, int defaultPlaceHolder) {
        Resources resources = ContextUtil.getAppContext().getResources();
        // Unlike the group path, the size here is read from the resource only, with no fallback.
        if (avatarWidth == -1) {
            avatarWidth = resources.getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
        }
        RequestOptions options = RequestOptions.placeholderOf(defaultPlaceHolder)
                .error(defaultPlaceHolder)
                .override(avatarWidth, avatarWidth);
        Glide.with(imageView.getContext())
                .load(avatarUrl)
                .apply(options)
                .into(imageView);
    }

    private static void loadGroupAvatar(ImageView imageView, GroupMember groupMember, int defaultPlaceHolder) {
        if (groupMember == null) {
            return;
        }
        Resources resources = ContextUtil.getAppContext().getResources();
        // Fallback chain for the size: app resources first, then the view's own resources, then
        // 35dp through UILibUtils.dp2px. Each step runs only if the previous result is still -1.
        if (avatarWidth == -1) {
            avatarWidth = resources.getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
            if (avatarWidth == -1) {
                avatarWidth = imageView.getResources().getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
            }
            if (avatarWidth == -1) {
                avatarWidth = UILibUtils.dp2px(imageView.getContext(), 35);
            }
        }
        // The corner radius is not cached and is recomputed on every call. A value of zero or less
        // falls back to the view's resources, and then to 8dp.
        int mRoundedCorner = resources.getDimensionPixelOffset(R.dimen.ecg_friend_avater_container_round_corner_size);
        if (mRoundedCorner <= 0) {
            mRoundedCorner = imageView.getResources().getDimensionPixelOffset(R.dimen.ecg_friend_avater_container_round_corner_size);
        }
        if (mRoundedCorner <= 0) {//值太小，圆角没效果
            mRoundedCorner = UILibUtils.dp2px(imageView.getContext(), 8);
        }

        // The timeout is 5 * 60 * 1000 = 300000 ms, five minutes. The placeholder is set twice
        // with the same resource.
        RequestOptions options = RequestOptions.placeholderOf(defaultPlaceHolder)
                .timeout(5 * 60 * 1000)
                .error(defaultPlaceHolder)
                .placeholder(defaultPlaceHolder)
                .override(avatarWidth, avatarWidth)
                .transform(new RoundedCorners(mRoundedCorner));
        // GroupMember itself is the Glide model. While it loads, a thumbnail request shows the
        // default resource with the same corner radius, so the placeholder and the final image
        // keep the same rounded shape.
        Glide.with(imageView.getContext())
                .load(groupMember)
                .apply(options)
                .thumbnail(loadTransform(imageView.getContext(), defaultPlaceHolder, mRoundedCorner))

                .into(imageView);
    }

    /**
     * Builds a request that loads the drawable resource id itself, with the same id as its
     * placeholder. The request is center-cropped and given the rounded corners, and is used only
     * as the thumbnail for the group load.
     */
    private static RequestBuilder<Drawable> loadTransform(Context context, int placeholder, int radius) {
        RequestBuilder<Drawable> thumbnailRequest = Glide
                .with(context)
                .load(placeholder)
                .placeholder(placeholder);

        RequestOptions thumbnailOptions = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(radius));
        return thumbnailRequest.apply(thumbnailOptions);
    }
}
