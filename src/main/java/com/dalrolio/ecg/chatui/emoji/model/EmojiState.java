/*
 * Gson fills both fields; an entry without "state" reads as 0, so the emoji counts as locked.
 */
package com.dalrolio.ecg.chatui.emoji.model;

import com.google.gson.annotations.SerializedName;

/**
 * The game's word on a dynamic emoji (notifyDynamicEmojiState JSON: [{"id": "code", "state": 1}]):
 * state 1 means the user may use it, 0 that it is locked.
 */
public class EmojiState {
    @SerializedName("id")
    public String id;
    @SerializedName("state")
    public int state;
}
