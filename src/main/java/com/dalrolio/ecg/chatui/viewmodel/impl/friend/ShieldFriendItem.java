/*
 * Wraps an IFriend as a shield list row whose shielded state lives in the friend manager, not in
 * this item. The item itself holds no flag.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IShieldFriend;

/**
 * A row of the shield (block) list; shielded as the friend manager says.
 */
public class ShieldFriendItem extends BaseFriendItem implements IShieldFriend {

    public ShieldFriendItem(IFriend friend) {
        super(friend, Type.SHIELD);
    }

    @Override
    public boolean isShield() {
        // Asked of the manager on every call, so the answer follows shieldFriend and
        // unShieldFriend without any local update.
        return ChatApiManager.getInstance().getFriendManager().isShieldFriend(friend.getFriendId());
    }

    public void shieldFriend() {
        ChatApiManager.getInstance().getFriendManager().shieldFriend(friend.getFriendId());
    }

    public void unShieldFriend() {
        ChatApiManager.getInstance().getFriendManager().unShieldFriend(friend.getFriendId());
    }
}
