/*
 * Pairs an emoji code with its drawable id, which is 0 when no drawable of that name exists.
 */
package com.dalrolio.ecg.chatui.emoji.model;

/**
 * One emoji: the code that a message carries for it (e.g. "[smile]" without brackets) and its
 * drawable.
 */
public class Emoji {
    private final String code;
    private final int resId;

    public Emoji(String code, int resId) {
        this.code = code;
        this.resId = resId;
    }

    public String getCode() {
        return code;
    }

    public int getResId() {
        return resId;
    }
}
