/*
 * Resolves emoji codes to drawable ids by name in the app's package, lists the codes of a
 * string-array resource, and keeps per-code states pushed from the game. notifyDynamicEmojiState
 * writes the states into a concurrent map that findEmojiRes consults through isLocked, then emits
 * the list on a PublishSubject so views can refresh.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds emoji drawables by their code (an emoji is a drawable of that name), lists the emojis of
 * this build (R.array.ecg_chatui_emoji_codes) and keeps the game's states of the dynamic emojis:
 * a locked one is not found.
 */
public class EmojiManager {
    /**
     * Code to the last state received; codes never reported are not locked, so static emojis need
     * no entry.
     */
    private final Map<String, Integer> mStates = new ConcurrentHashMap<>();
    /**
     * A PublishSubject: subscribers get only states sent after they subscribe, so the current
     * state must be read through isLocked.
     */
    private final Subject<Object> mStateSubject = PublishSubject.create();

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
        // An empty code, no context yet or a locked code all give 0, the same value getIdentifier
        // returns for a missing drawable.
        if (TextUtils.isEmpty(code) || context == null || isLocked(code)) {
            return 0;
        }
        return context.getResources().getIdentifier(code, "drawable", context.getPackageName());
    }

    /** A dynamic emoji whose state from the game is other than 1. */
    public boolean isLocked(String code) {
        Integer state = mStates.get(code);
        // E.g. state 1 is unlocked, 0 or 2 locked, and a code with no entry unlocked.
        return state != null && state != 1;
    }

    /** Every emoji of this build, locked ones too. */
    public List<Emoji> getEmojiList(Context context) {
        List<Emoji> list = new ArrayList<>();
        for (String code : context.getResources().getStringArray(R.array.ecg_chatui_emoji_codes)) {
            // getIdentifier is called directly, so locked codes keep their real id here, unlike in
            // findEmojiRes; a code without a drawable gets 0.
            list.add(new Emoji(code, context.getResources().getIdentifier(code, "drawable", context.getPackageName())));
        }
        return list;
    }

    public void notifyDynamicEmojiState(List<EmojiState> states) {
        for (EmojiState state : states) {
            // Entries without an id are skipped; a later state for the same code replaces the
            // earlier one.
            if (state != null && !TextUtils.isEmpty(state.id)) {
                mStates.put(state.id, state.state);
            }
        }
        // The whole incoming list is emitted, skipped entries included.
        mStateSubject.onNext(states);
    }

    /** Tells of each new word from the game on the dynamic emojis. */
    public Subject<Object> getStateSubject() {
        return mStateSubject;
    }
}
