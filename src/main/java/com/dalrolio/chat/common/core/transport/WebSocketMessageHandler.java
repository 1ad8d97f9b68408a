package com.dalrolio.chat.common.core.transport;

import java.util.Map;

/**
 * A module's (chat, mail) share of the incoming frames: pushes, and replies whose request's
 * callback left them to the module.
 */
public interface WebSocketMessageHandler {

    /**
     * @param cmd  the frame's "cmd"
     * @param data the whole frame
     * @return true when the frame was this module's, so no later handler is offered it
     */
    boolean onMessage(String cmd, Map<String, Object> data);
}
