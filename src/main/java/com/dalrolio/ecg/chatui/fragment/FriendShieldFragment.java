/*
 * Fills the three hooks of NewFriendFragment with the shield-list title, the shield-list query and
 * the shield row type; loading and row handling stay in the base class.
 */
package com.dalrolio.ecg.chatui.fragment;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import io.reactivex.Single;

/**
 * The users the current user shielded: a row a user, whose button lifts the shield (and, pressed
 * again, puts it back). The list is read again each time the page shows.
 */
public class FriendShieldFragment extends NewFriendFragment {

    public static FriendShieldFragment newInstance() {
        return new FriendShieldFragment();
    }

    @Override
    CharSequence getTitle() {
        return LanguageManager.getLangKey(LanguageKey.KEY_SHIELD_LIST);
    }

    @Override
    Single<IFriendList> queryList() {
        // Returns a Single that emits the shielded users; the base class subscribes to it.
        return ChatApiManager.getInstance().getFriendManager().querySingleShieldFriendList();
    }

    @Override
    IFriendView.Type getType() {
        // The row type the base class uses for the buttons in the list.
        return IFriendView.Type.SHIELD;
    }
}
