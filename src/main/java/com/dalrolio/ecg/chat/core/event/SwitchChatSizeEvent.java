/*
 * Holds one immutable flag, set when constructed: true means the chat now fills the screen, false
 * half of it.
 */
package com.dalrolio.ecg.chat.core.event;

/**
 * EventBus event: the chat switched between full and half screen.
 */
public class SwitchChatSizeEvent {
    private final boolean isFullScreen;

    public SwitchChatSizeEvent(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }
}
