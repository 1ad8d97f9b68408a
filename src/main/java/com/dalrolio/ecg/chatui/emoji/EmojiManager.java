package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds emoji drawables by their code (an emoji is a drawable of that name) and keeps the game's
 * states of the dynamic emojis: a locked one is not found.
 */
public class EmojiManager {
    private final Map<String, Integer> mStates = new ConcurrentHashMap<>();

    private EmojiManager() {
    }

    private static class InstanceHolder {
        private static final EmojiManager instance = new EmojiManager();
    }

    public static EmojiManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isEmojiEnable() {
        return !SwitchManager.get().isDisableEmoji();
    }

    /** The drawable of the emoji with this code, or 0 when there is none or it is locked. */
    public int findEmojiRes(String code) {
        Context context = ChatUIManager.get().getContext();
        if (TextUtils.isEmpty(code) || context == null) {
            return 0;
        }
        Integer state = mStates.get(code);
        if (state != null && state != 1) {
            return 0;
        }
        return context.getResources().getIdentifier(code, "drawable", context.getPackageName());
    }

    public void notifyDynamicEmojiState(List<EmojiState> states) {
        for (EmojiState state : states) {
            if (state != null && !TextUtils.isEmpty(state.id)) {
                mStates.put(state.id, state.state);
            }
        }
    }
}
