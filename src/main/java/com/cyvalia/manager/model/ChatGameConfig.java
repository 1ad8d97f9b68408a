/*
 * Holds game-set switches that have no setters, so values arrive only through reflective JSON
 * parsing; a flag absent from the JSON stays false.
 */
package com.cyvalia.manager.model;

/**
 * The game's strategy for the SDK, set by gameCallChat("setGameConfig", json).
 */
public class ChatGameConfig {
    /**
     * True: initSDK loads the chat config first and opens the database off the main thread.
     */
    private boolean androidInitDbOpEnable;

    public boolean isAndroidInitDbOpEnable() {
        return androidInitDbOpEnable;
    }
}
