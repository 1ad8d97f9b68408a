/*
 * Builds on ConversationListHelper so that the returned list starts with fixed entry rows and the
 * parent's conversations follow. The rows are friends, shield list and, when the current user's
 * extra carries the mod/GM flag, the mod entry. Each row is an EntryItem on BaseConversationItem
 * with a null conversation. It takes its title from a language key and draws a fixed icon in the
 * avatar view.
 */
package com.dalrolio.ecg.chatui.view.helper;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the custom tab: entry rows (contacts, shield list, and for a mod the
 * mod conversations) above the conversations. Entry rows have no conversation.
 */
public class CustomListHelper extends ConversationListHelper {

    public void setConversationList(IConversationList conversationList) {
        // Always binds with Type.LIST.
        setConversationList(conversationList, Type.LIST);
    }

    @Override
    public List<IConversationView> getConversions() {
        // A new list is built on each call, so the mod row follows the user's flag at that moment.
        List<IConversationView> list = new ArrayList<>();
        list.add(new FriendItem());
        list.add(new ShieldItem());
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // With no current user or no extra, the mod row is left out.
        if (user != null && user.getExtra() != null && user.getExtra().isModGMFlag()) {
            list.add(new ModItem());
        }
        list.addAll(super.getConversions());
        return list;
    }

    /** An entry row: a title and an icon, no conversation. */
    public abstract static class EntryItem extends BaseConversationItem {
        private final String titleKey;
        private final int iconRes;

        EntryItem(String titleKey, int iconRes) {
            // Built with no conversation, so anything asking an entry row for its conversation
            // gets null.
            super(null, true);
            this.titleKey = titleKey;
            this.iconRes = iconRes;
        }

        @Override
        public CharSequence getTitle() {
            // The key is looked up on every call, so the title follows the current language.
            return LanguageManager.getLangKey(titleKey);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            avatarView.setIconResource(iconRes);
        }
    }

    public static class FriendItem extends EntryItem {
        public FriendItem() {
            super(LanguageKey.KEY_FRIEND, R.drawable.ecgnc_icon_new_friend);
        }
    }

    public static class ShieldItem extends EntryItem {
        public ShieldItem() {
            super(LanguageKey.KEY_SHIELD_LIST, R.drawable.ecgnc_icon_shield_list);
        }
    }

    public static class ModItem extends EntryItem {
        public ModItem() {
            super(LanguageKey.KEY_MOD, R.drawable.ecgnc_icon_user_modtype_mod);
        }
    }

    /** A separator row that reads as a point of time; it opens nothing. */
    public static class TimeLineItem extends EntryItem {
        public TimeLineItem(String title) {
            // The title string is used as the language key too. Icon 0 is never drawn, because
            // setAvatar hides the avatar.
            super(title, 0);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            avatarView.setVisibility(android.view.View.GONE);
        }
    }
}
