/*
 * Decides how friend rows look: button presence, background and label for friend views, type
 * checks on IFriendView, moderator badge and bubble drawables from UserExtraInfo, and preview text
 * for shared or forwarded messages. The instance methods dispatch by interface: an INewFriend goes
 * to NewFriendViewHelper, an IShieldFriend to ShieldFriendViewHelper, and anything else gets a
 * neutral answer. The static methods keep no state; the bubble lookup reads feature switches from
 * SwitchManager and the context from ChatUIManager on every call.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.INewFriend;
import com.dalrolio.ecg.chat.core.model.IShieldFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class FriendViewHelper {
    private static final String TAG = "FriendViewHelper";

    /**
     * Stateless helpers, created once per FriendViewHelper and reused for every call.
     */
    private final NewFriendViewHelper   newFriendHelper = new NewFriendViewHelper();
    private final ShieldFriendViewHelper shieldHelper    = new ShieldFriendViewHelper();

    /**
     * An object implementing both INewFriend and IShieldFriend is handled as a new friend, because
     * that check comes first; any other view has no button.
     */
    public boolean hasButton(IFriendView view) {
        if (view instanceof INewFriend) {
            return newFriendHelper.hasButton((INewFriend) view);
        } else if (view instanceof IShieldFriend) {
            return shieldHelper.hasButton((IShieldFriend) view);
        }
        return false;
    }

    /**
     * Returns a drawable resource id, or 0 for a view of neither kind.
     */
    public int getButtonBackground(IFriendView view) {
        if (view instanceof INewFriend) {
            return newFriendHelper.getButtonBackground((INewFriend) view);
        } else if (view instanceof IShieldFriend) {
            return shieldHelper.getButtonBackground((IShieldFriend) view);
        }
        return 0;
    }

    /**
     * Returns null for a view of neither kind.
     */
    public String getButtonName(IFriendView view) {
        if (view instanceof INewFriend) {
            return newFriendHelper.getButtonName((INewFriend) view);
        } else if (view instanceof IShieldFriend) {
            return shieldHelper.getButtonName((IShieldFriend) view);
        }
        return null;
    }

    /**
     * True only when getSettings returns a non-null, non-empty list.
     */
    public boolean hasSetting(IFriendView view) {
        List<IChatSettingView> list = getSettings(view);
        return list != null && !list.isEmpty();
    }

    public List<IChatSettingView> getSettings(IFriendView view) {
        return new ArrayList<>();
    }

    /**
     * Every new-friend row has a button, and its label depends on isAccept.
     */
    static class NewFriendViewHelper {
        public boolean hasButton(INewFriend friend) {
            return true;
        }

        public int getButtonBackground(INewFriend friend) {
            return friend.isAccept() ? R.drawable.ecg_chatui_button_bg_normal
                    : R.drawable.ecg_chatui_button_bg_normal;
        }

        /**
         * Label text comes from LanguageManager by key, chosen by whether the request has been
         * accepted.
         */
        public String getButtonName(INewFriend friend) {
            return (friend.isAccept()) ? LanguageManager.getLangKey("139501")
                    : LanguageManager.getLangKey("132112");
        }
    }

    /**
     * Every shielded-friend row has a button, and its label follows the current shield state.
     */
    static class ShieldFriendViewHelper {
        public boolean hasButton(IShieldFriend friend) {
            return true;
        }

        public int getButtonBackground(IShieldFriend friend) {
            return friend.isShield() ? R.drawable.ecg_chatui_button_bg_red
                    : R.drawable.ecg_chatui_button_bg_red;
        }

        public String getButtonName(IShieldFriend friend) {
            return (friend.isShield()) ? LanguageManager.getLangKey("105315") : LanguageManager.getLangKey("105312");
        }
    }


    /**
     * Each type check is null-safe: a null view gives false, and otherwise the view's type is
     * compared with a single IFriendView.Type constant.
     */
    public static boolean isNewFriend(IFriendView view) {
        return view != null && IFriendView.Type.NEW == view.getType();
    }

    public static boolean isGroupChat(IFriendView view) {
        return view != null && IFriendView.Type.GROUP == view.getType();
    }

    public static boolean isShieldFriend(IFriendView view) {
        return view != null && IFriendView.Type.SHIELD == view.getType();
    }

    public static boolean isClanFriend(IFriendView view) {
        return view != null && IFriendView.Type.CLAN == view.getType();
    }

    public static boolean isKvkFriend(IFriendView view) {
        return view != null && IFriendView.Type.KVK == view.getType();
    }

    public static boolean isStateFriend(IFriendView view) {
        return view != null && IFriendView.Type.STATE == view.getType();
    }

    public static boolean isCorpsFriend(IFriendView view) {
        return view != null && IFriendView.Type.CORPS == view.getType();
    }

    public static boolean isTvtFriend(IFriendView view) {
        return view != null && IFriendView.Type.TVT == view.getType();
    }

    public static boolean isPlunderFriend(IFriendView view) {
        return view != null && IFriendView.Type.PLUNDER_LAND == view.getType();
    }

    public static boolean isCampFriend(IFriendView view) {
        return view != null && IFriendView.Type.CAMP == view.getType();
    }

    /**
     * Badge resource for the moderator flag: 1 gives the mod icon and 2 the GM icon; null info or
     * any other flag returns -1, so callers must test for -1 before using the result as a resource
     * id.
     */
    public static int getModTypeResouce(UserExtraInfo info) {
        if (info == null) {
            return -1;
        }
        int modFlag = info.getModGMFlag();
        if (modFlag == 1) {
            return R.drawable.ecgnc_icon_user_modtype_mod;
        }
        if (modFlag == 2) {
            return R.drawable.ecgnc_icon_user_modtype_gm;
        }
        return -1;
    }

    /**
     * Returns a bubble drawable only when the GM bubble switch is on and the flag is 2, otherwise
     * null; isFrom picks the left bubble, else the right. With both source switches on it tries
     * the dynamic skin first and falls back to the local one when that yields null; with only one
     * on it uses that source alone; with neither it returns null.
     */
    @SuppressLint("ResourceType")
    public static Drawable getModTypeMessageBubbleResouce(UserExtraInfo info, boolean isFrom) {
        Drawable drawable = null;
        if(info == null) {
            return drawable;
        }
        // The switches are read on every call, so a change applies to the next bubble that is
        // drawn.
        if (SwitchManager.get().isMessageBubbleGMFlagEnable()) {
            boolean isLocal = SwitchManager.get().isMessageBubbleGMLocalEnable();
            boolean isDynamic = SwitchManager.get().isMessageBubbleGMDynamicEnable();
            int modFlag = info.getModGMFlag();
            if (modFlag == 2) {
                if (isDynamic && isLocal) {
                    if (isFrom) {
                        drawable = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                    } else {
                        drawable = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                    }
                    if (drawable == null) {
                        if (isFrom) {
                            drawable = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                                    "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                        } else {
                            drawable = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                                    "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                        }
                    }
                } else if (isLocal) {
                    if (isFrom) {
                        drawable = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                    } else {
                        drawable = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                    }
                } else if (isDynamic) {
                    if (isFrom) {
                        drawable = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                    } else {
                        drawable = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * 显示内容：优先显示chatItem的内容，如果chatItem为空则显示由content、extraJson和orderJson生成的消息内容
     */
    public static String getShareOrForwardContent(String content, int type, String extraJson, int flag, String orderJson, List<MessageInfo> chatItem) {
        // Stays empty when no message can be built.
        String desc = "";

        if(chatItem != null && chatItem.size() > 0) {
            // Several items collapse into one counted label, so 3 items call getLangKey("105455",
            // "3").
            if(chatItem.size() > 1) {
                desc = LanguageManager.getLangKey("105455", chatItem.size() + "");
            } else {
                MessageInfo messageItem = chatItem.get(0);
                desc = new MessageExtraSpan(messageItem).getContent().toString();
            }
        } else {
            // With no items, a single message is rebuilt from the raw parts. A malformed orderJson
            // is logged only when debug logging is on and is replaced by null, so the message is
            // still built without order data.
            MessageInfoExtra extras = JSONHelper.fromJsonRequireExpose(extraJson, MessageInfoExtra.class);
            JSONObject orderForJson = null;
            try {
                if(!TextUtils.isEmpty(orderJson)) {
                    orderForJson = new JSONObject(orderJson);
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "sendMessage err:", e);
                }
            }
            // Built with ChannelType.DEFAULT and null for the first two arguments; a null result
            // leaves desc empty.
            MessageInfo messageItem = MessageInfoHelper.createGameMessage(null, null, ChannelType.DEFAULT, content, type, extras, flag, orderForJson);
            if(messageItem != null) {
                desc = new MessageExtraSpan(messageItem).getContent().toString();
            }
        }

        return desc;
    }
}
