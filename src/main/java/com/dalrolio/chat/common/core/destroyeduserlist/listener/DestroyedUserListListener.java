/*
 * Callback through which a list of destroyed user ids reaches its implementer.
 */
package com.dalrolio.chat.common.core.destroyeduserlist.listener;

import java.util.List;

/**
 * Told the ids of destroyed (deleted) user accounts when the list arrives from the server.
 */
public interface DestroyedUserListListener {

    void onDestroyedUserListReceived(List<String> users);
}
