/*
 * Wraps an IFriend as a list-row view model that exposes a title, an avatar, optional content, a
 * divider flag and a Type tag, and defines fixed rows for a contacts list. The static wrap factory
 * chooses a concrete subclass from the Type. The nested special items stand for entries with no
 * real friend behind them: the new-friend and shield lists, channel shortcuts, and member add,
 * remove and more buttons. Each channel shortcut reads a ContChannelInfo from the chat config
 * once, at construction, keyed by the channel type's value as a string. Later getTitle and
 * setAvatar calls check SwitchManager to decide whether that config's title and icon URL replace
 * the built-in language key and drawable. Equality and hashing follow the friend id, so rows for
 * the same friend match.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import android.text.TextUtils;
import android.view.View;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.AllianceFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldCampFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldCorpsFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldTvtFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.CountryFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.PlunderLandFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public abstract class BaseFriendItem implements IFriendView<IFriend> {

    /**
     * The wrapped friend. It is null for the new-friend, shield, group and member-action items, so
     * getTitle, toString, hashCode and equals check it before use.
     */
    protected IFriend friend;
    /**
     * Tag that tells row kinds apart. It is set only in the constructor, and the one-argument
     * constructor makes it DEFAULT.
     */
    protected Type type;

    /**
     * Used for ordinary friend rows; it delegates with Type.DEFAULT.
     */
    public BaseFriendItem(IFriend friend) {
        this(friend, Type.DEFAULT);
    }

    public BaseFriendItem(IFriend friend, Type type) {
        this.friend = friend;
        this.type = type;
    }

    @Override
    public IFriend getFriend() {
        return friend;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public CharSequence getTitle() {
        // TextUtils.isEmpty treats null and "" alike. A missing friend, a null name and an empty
        // name all yield "", so this method never returns null.
        if (null != friend && !TextUtils.isEmpty(friend.getName())) {
            return friend.getName();
        }
        return "";
    }

    @Override
    public boolean hasContent() {
        // With false here and null from getContent, a row has no second line of text unless a
        // subclass overrides both.
        return false;
    }

    @Override
    public CharSequence getContent() {
        return null;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // Passes the friend, which may be null, to ChatUIManager's avatar helper. Special items
        // override this to set their own drawable and never reach the helper.
        ChatUIManager.get().getAvatar().setAvatar(avatarView, friend);
    }

    public static BaseFriendItem wrap(IFriend friend) {
        return wrap(friend, Type.DEFAULT);
    }

    /**
     * NEW maps to NewFriendItem and SHIELD to ShieldFriendItem. Every other Type, including
     * DEFAULT, CLAN and GROUP, yields a FriendItem. The type argument only selects the class and
     * is not passed to the chosen constructor. For example, wrap(friend, Type.CLAN) builds new
     * FriendItem(friend).
     */
    public static BaseFriendItem wrap(IFriend friend, Type type) {
        if (type == Type.NEW) {
            return new NewFriendItem(friend);
        } else if (type == Type.SHIELD) {
            return new ShieldFriendItem(friend);
        }

        return new FriendItem(friend);
    }

    @Override
    public void showPlayer() {

    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String toString() {
        // When no friend is set, both fields print as null, so a NewFriendSpecialItem shows as
        // friendName=null, friendId=null.
        return "BaseFriendItem{" +
                "friendName=" + (friend != null ? friend.getName() : null) +
                ", friendId=" + (friend != null ? friend.getFriendId() : null) +
                "}";
    }

    /**
     * Hashes by friend id when a friend with an id is present, matching equals; otherwise uses
     * identity hashing from Object.
     */
    @Override
    public int hashCode() {
        if (getFriend() != null && getFriend().getFriendId() != null) {
            return getFriend().getFriendId().hashCode();
        }
        return super.hashCode();
    }

    /**
     * Matches the hashCode rule: items that wrap friends with equal ids hash alike and compare
     * equal.
     */
    @SuppressWarnings("EqualsBetweenInconvertibleTypes")
    @Override
    public boolean equals(Object obj) {
        // Equality ignores subclass and Type. A NewFriendItem and a FriendItem for the same friend
        // id are equal. If either side has no friend, or obj is not a BaseFriendItem, Object
        // identity decides, so two separate AddMemberItem instances are never equal.
        if (obj instanceof BaseFriendItem) {
            IFriendView<IFriend> friendView = (BaseFriendItem) obj;
            if (getFriend() != null && friendView.getFriend() != null) {
                return getFriend().getFriendId().equals(friendView.getFriend().getFriendId());
            }
        }

        return super.equals(obj);
    }

    @Override
    public boolean dividerEnable() {
        return false;
    }

    /**
     * Fixed entry with no friend and Type.NEW, unlike wrap(friend, Type.NEW), which wraps a real
     * friend. It inherits the divider-off default.
     */
    public static class NewFriendSpecialItem extends BaseFriendItem {

        public NewFriendSpecialItem() {
            super(null, Type.NEW);
        }

        @Override
        public CharSequence getTitle() {
            // The language key is looked up through LanguageManager on every call rather than
            // cached.
            return LanguageManager.getLangKey("132514");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            // A null view is skipped rather than dereferenced; every special item's setAvatar
            // follows this rule.
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_new_friend);
            }
        }
    }

    /**
     * Same pattern as NewFriendSpecialItem, with Type.SHIELD, its own key and icon, and the
     * divider turned on.
     */
    public static class ShieldFriendSpecialItem extends BaseFriendItem {

        public ShieldFriendSpecialItem() {
            super(null, Type.SHIELD);
        }

        @Override
        public CharSequence getTitle() {
            return LanguageManager.getLangKey("132516");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_shield_list);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Shortcut row for the country channel. Unlike the new-friend and shield rows it wraps a
     * CountryFriend built with null, so getFriend returns a non-null object. Its setAvatar
     * override means the base avatar helper is never called for it.
     */
    public static class StateSpecialItem extends BaseFriendItem {

        /**
         * Config for this channel. It stays null when the lookup throws or finds nothing, and
         * getTitle and setAvatar check for that.
         */
        ChatConfig.ContChannelInfo info;

        public StateSpecialItem() {
            super(new CountryFriend(null), Type.STATE);

            try {
                // The key is the channel type's value turned into a string by concatenating "".
                // Any exception in the config chain is swallowed, so construction does not fail on
                // missing config and the row keeps its built-in title and drawable.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.COUNTRY.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            // Starts from a built-in key and swaps in the config title only when the switch is on
            // and info exists. Either way the result is passed to LanguageManager as a key, so the
            // config title is itself looked up as a key. For example, with the switch off the key
            // is "Country_Chat".
            String title = "Country_Chat";
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Three outcomes. Switch on with info passes the config icon URL along with the
                // world chat drawable. Switch on without info, and switch off, both set the
                // drawable alone. The switch is read on every call, not at construction.
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {
                    if (info != null) {

                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_world_chat);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_world_chat);
                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_world_chat);
                }
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Same scheme as StateSpecialItem for the alliance channel: it wraps an AllianceFriend built
     * with null and defaults to "Alliance_Chat" and the alliance chat drawable.
     */
    public static class ClanSpecialItem extends BaseFriendItem {

        ChatConfig.ContChannelInfo info;

        public ClanSpecialItem() {
            super(new AllianceFriend(null), Type.CLAN);

            try {
                // Keyed by the ALLIANCE channel value; a failure leaves info null.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.ALLIANCE.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            String title = "Alliance_Chat";
            // The config title wins only when both the switch and the config entry are present.
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // The alliance chat drawable is used in all three branches, alone or next to the
                // config URL.
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {
                    if (info != null) {


                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);

                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }

            }
        }


        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Shortcut for the BATTLEFIELD_KVK channel. It wraps a BattlefieldFriend and defaults to
     * "BattleField_Chat" and the battlefield drawable.
     */
    public static class KVKSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;

        public KVKSpecialItem() {
            super(new BattlefieldFriend(null), Type.KVK);
            try {
                // A failed lookup leaves info null, so the row falls back to its defaults.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.BATTLEFIELD_KVK.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            String title = "BattleField_Chat";
            // Same switch-and-config override rule as the other channel rows.
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {

                    if (info != null) {
                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_battlefield);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_battlefield);
                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_battlefield);
                }

            }
        }


        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Shortcut for the BATTLEFIELD_CORPS channel. It wraps a BattlefieldCorpsFriend and defaults
     * to "Corps_Chat".
     */
    public static class CorpsSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;

        public CorpsSpecialItem() {
            super(new BattlefieldCorpsFriend(null), Type.CORPS);
            try {
                // Keyed by the BATTLEFIELD_CORPS value; exceptions leave info null.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.BATTLEFIELD_CORPS.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            String title = "Corps_Chat";
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Every branch here uses the alliance chat drawable, on its own or together with
                // the config URL.
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {

                    if (info != null) {
                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }


            }
        }


        @Override
        public boolean dividerEnable() {
            return true;
        }
    }


    /**
     * Shortcut for the BATTLEFIELD_TVT channel. It wraps a BattlefieldTvtFriend, defaults to
     * "Tvt_Chat", and uses the alliance chat drawable.
     */
    public static class TvtSpecialItem extends BaseFriendItem {

        ChatConfig.ContChannelInfo info;

        public TvtSpecialItem() {
            super(new BattlefieldTvtFriend(null), Type.TVT);
            try {
                // Keyed by the BATTLEFIELD_TVT value; exceptions leave info null.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.BATTLEFIELD_TVT.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            String title = "Tvt_Chat";
            // The config title replaces the key only when both the switch and info are present.
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {

                    if (info != null) {
                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }


            }
        }


        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Shortcut for the PLUNDER_LAND channel. It wraps a PlunderLandFriend, defaults to "Bgt_chat",
     * and uses the plunder land drawable.
     */
    public static class PlunderLandSpecialItem extends BaseFriendItem {

        ChatConfig.ContChannelInfo info;

        public PlunderLandSpecialItem() {
            super(new PlunderLandFriend(null), Type.PLUNDER_LAND);
            try {
                // Keyed by the PLUNDER_LAND value; exceptions leave info null.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.PLUNDER_LAND.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            String title = "Bgt_chat";
            // Same override rule as the other channel rows.
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }


        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {

                    if (info != null) {
                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_plunder_land);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_plunder_land);
                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_plunder_land);
                }

            }
        }


        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Shortcut for the BATTLEFIELD_CAMP channel. It wraps a BattlefieldCampFriend, defaults to
     * "Camp_Chat", and uses the alliance chat drawable.
     */
    public static class CampSpecialItem extends BaseFriendItem {

        ChatConfig.ContChannelInfo info;

        public CampSpecialItem() {
            super(new BattlefieldCampFriend(null), Type.CAMP);
            try {
                // Keyed by the BATTLEFIELD_CAMP value; exceptions leave info null.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.BATTLEFIELD_CAMP.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            String title = "Camp_Chat";
            // Same override rule as the other channel rows.
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {

                    if (info != null) {
                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }


            }
        }


        @Override
        public boolean dividerEnable() {
            return true;
        }
    }

    /**
     * Group channel row. Unlike the other channel shortcuts it wraps no friend, so toString and
     * equals take their null-friend paths. It also leaves the divider off where the other channel
     * rows turn it on.
     */
    public static class GroupSpecialItem extends BaseFriendItem {

        ChatConfig.ContChannelInfo info;

        public GroupSpecialItem() {
            super(null, Type.GROUP);
            try {
                // Keyed by the GROUP channel value; exceptions leave info null.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(ChannelType.GROUP.value() + "");

            } catch (Exception ignored) {
            }
        }

        @Override
        public CharSequence getTitle() {

            // The default key "132515" goes through LanguageManager just like the named keys of
            // the other channel rows.
            String title = "132515";
            if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                title = info.getTitle();
            }
            return LanguageManager.getLangKey(title);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Uses the group chat drawable, alone or next to the config URL when the switch is
                // on and info exists.
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {

                    if (info != null) {
                        avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_group_chat);
                    } else {
                        avatarView.setIconResource(R.drawable.ecgnc_icon_group_chat);
                    }
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_group_chat);
                }

            }
        }


        @Override
        public boolean dividerEnable() {
            return false;
        }
    }

    /**
     * Action row with Type.ADD and no friend. It does not override getTitle, so its title is ""
     * through the base null check.
     */
    public static class AddMemberItem extends BaseFriendItem {

        public AddMemberItem() {
            super(null, Type.ADD);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_group_chat_add_user);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        /**
         * Empty, like the base method, so showPlayer on this row has no effect.
         */
        @Override
        public void showPlayer() {

        }
    }

    /**
     * Action row with Type.MORE and no friend. Its title is also "" and its avatar is a single
     * bundled drawable.
     */
    public static class MoreMemberItem extends BaseFriendItem {

        public MoreMemberItem() {
            super(null, Type.MORE);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.icon_member_more);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        /**
         * Empty, so calling showPlayer on this row does nothing.
         */
        @Override
        public void showPlayer() {

        }
    }

    /**
     * Action row with Type.ADD_GROUP_MEMBER. Instead of setIconResource, it drives the
     * AvatarView's sub-views directly.
     */
    public static class AddGroupMemberItem extends BaseFriendItem {

        public AddGroupMemberItem() {
            super(null, Type.ADD_GROUP_MEMBER);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Puts the add-member image in the frame view and hides the avatar image,
                // background and bottom-right badge. INVISIBLE keeps their layout space, unlike
                // GONE, so the row keeps its size.
                avatarView.getFrameView().setImageResource(R.drawable.ui_chat_group_add_member);
                avatarView.getFrameView().setVisibility(View.VISIBLE);
                avatarView.getAvatarView().setVisibility(View.INVISIBLE);
                avatarView.getBgView().setVisibility(View.INVISIBLE);
                avatarView.setRightBottomVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        /**
         * Empty, so showPlayer on this row does nothing.
         */
        @Override
        public void showPlayer() {

        }
    }

    /**
     * Same layout as AddGroupMemberItem with the remove-member image and Type.REMOVE_GROUP_MEMBER.
     */
    public static class RemoveMemberItem extends BaseFriendItem {

        public RemoveMemberItem() {
            super(null, Type.REMOVE_GROUP_MEMBER);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // The frame view shows the remove image while the avatar image, background and
                // badge are made INVISIBLE. Nothing in this method makes them visible again.
                avatarView.getFrameView().setImageResource(R.drawable.ui_chat_remove_member);
                avatarView.getFrameView().setVisibility(View.VISIBLE);
                avatarView.getAvatarView().setVisibility(View.INVISIBLE);
                avatarView.getBgView().setVisibility(View.INVISIBLE);
                avatarView.setRightBottomVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        /**
         * Empty, so showPlayer on this row does nothing.
         */
        @Override
        public void showPlayer() {

        }
    }
}
