/*
 * Maps each chat channel kind to its stored and transmitted number. fromInt turns a received
 * number back into a kind and falls back to DEFAULT for any number it does not know.
 */
package com.dalrolio.ecg.chat.model.channel;

/**
 * Chat channel kinds. The number is what the database stores and what the game and the server send;
 * toString() gives it in decimal, because callers compare it with keys parsed by Integer.valueOf.
 * DEFAULT (-1) stands for "no channel": the Channel table's CHECK(ChannelType >= 0) refuses it.
 */
public enum ChannelType {
    COUNTRY(0),
    ALLIANCE(1),
    SINGLE(2),
    GROUP(3),
    GLOBAL(4),
    LOCAL(5),
    BATTLE(6),
    ALLIANCE_MANAGEMENT_GROUP(7),
    BATTLEFIELD_KVK(8),
    BATTLEFIELD_CORPS(9),
    BATTLEFIELD_TVT(10),
    BATTLEFIELD_CAMP(11),
    PLUNDER_LAND(12),
    DRAGON_MATE(13),
    DRAGON_MATE_COUNTRY(14),
    DRAGON_MATE_ALLIANCE(15),
    DEFAULT(-1);

    private final int value;

    ChannelType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * An unknown number gives DEFAULT.
     */
    public static ChannelType fromInt(int value) {
        // Scans all sixteen constants in order. A number such as 16 or -2 matches none and ends at
        // DEFAULT, while -1 matches DEFAULT itself.
        for (ChannelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
