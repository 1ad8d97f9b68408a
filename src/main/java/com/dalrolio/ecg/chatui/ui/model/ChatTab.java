/*
 * Maps tab numbers to constants both ways: value() gives a tab's number, and getChatTabByValue
 * searches values() in order for a number.
 */
package com.dalrolio.ecg.chatui.ui.model;

/**
 * The tabs of the chat's main screen. value() is the number the config's tabTypeArray and the
 * game (queryLastMessage) use for a tab; a tab with a channel of its own has that channel type's
 * number, CUSTOM (private and group chats) the number of SINGLE.
 */
public enum ChatTab {
    COUNTRY(0),
    ALLIANCE(1),
    CUSTOM(2),
    /**
     * The numbers are not consecutive: 3, 6 and 7 belong to no tab and give null from
     * getChatTabByValue.
     */
    GLOBAL(4),
    LOCAL(5),
    BATTLEFIELD(8),
    BATTLEFIELD_CORPS(9),
    BATTLEFIELD_TVT(10),
    BATTLEFIELD_CAMP(11),
    PLUNDER_LAND(12),
    MATE(13);

    private final int value;

    ChatTab(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The tab with this number, or null for an unknown one. */
    public static ChatTab getChatTabByValue(int value) {
        for (ChatTab tab : values()) {
            if (tab.value == value) {
                return tab;
            }
        }
        return null;
    }
}
