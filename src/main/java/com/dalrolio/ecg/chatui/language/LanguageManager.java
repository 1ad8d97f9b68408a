/*
 * Looks up display texts by key through one shared instance whose GameLanguageCache holds texts
 * for the current user's language. Every lookup first calls getmLanguage, which compares the
 * current user's language code with the one seen last and empties the cache when it has changed.
 * This keeps texts in a previous language from being served. The static getLangKey methods fall
 * back on the key itself when no text is found, and fill placeholders when arguments are given.
 */
package com.dalrolio.ecg.chatui.language;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.user.UserManager;

/**
 * Gives the chat's texts. Every key, numeric or readable ("send"), names a text that the game
 * holds in the user's language; the game is asked through GameLanguageCache. A key the game has
 * no text for is shown as it is.
 */
public class LanguageManager {
    private static final String TAG = "LanguageManager";
    private final GameLanguageCache mGameLanguageCache = new GameLanguageCache();
    /**
     * The last code read from the current user; null before any user with a code has been seen.
     */
    private String mLanguageCode;
    private Language mLanguage;

    private LanguageManager() {
    }

    private static class InstanceHolder {
        private static final LanguageManager instance = new LanguageManager();
    }

    public static LanguageManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * An empty key returns "" without touching the cache.
     */
    public static String getLangKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String text = getInstance().getDialogFromGame(key);
        return TextUtils.isEmpty(text) ? key : text;
    }

    /** The text of the key with {0}, {1}... (or %s, %d...) filled by the arguments in order. */
    public static String getLangKey(String key, String... args) {
        String text = getLangKey(key);
        if (args == null || args.length == 0) {
            return text;
        }
        // Indexed marks take precedence: once any {i} is found, %-formatting is skipped, so such a
        // text keeps its % signs. Example: "{0} joined {1}" with ("A", "B") gives "A joined B". A
        // null argument becomes empty, and arguments beyond the marks in the text are ignored.
        boolean indexed = false;
        for (int i = 0; i < args.length; i++) {
            String mark = "{" + i + "}";
            if (text.contains(mark)) {
                indexed = true;
                text = text.replace(mark, args[i] == null ? "" : args[i]);
            }
        }
        // Example: "%s got %s" with ("A", "B") gives "A got B". A text whose specifiers do not fit
        // String arguments, such as %d, throws and is kept unformatted by the catch below.
        if (!indexed && text.contains("%")) {
            try {
                text = String.format(text, (Object[]) args);
            } catch (RuntimeException e) {
                // the text is no format string: keep it as the game gave it
            }
        }
        return text;
    }

    /**
     * The game's text for a key. When the user's language has changed since the last lookup, the
     * texts cached in the old language are dropped first.
     */
    public String getDialogFromGame(String key) {
        // Called for its side effect: it empties the cache on a language change before the read
        // below.
        getmLanguage();
        String text = mGameLanguageCache.getDialogFromGame(key);
        // null becomes "", so getLangKey's empty check falls back on the key.
        return text == null ? "" : text;
    }

    /** The current user's language, or null while no user or no known language code is set. */
    public synchronized Language getmLanguage() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        String code = user == null ? null : user.getUserLanguage();
        // TextUtils.equals accepts nulls, so a user with no code after one with a code also counts
        // as a change.
        if (!TextUtils.equals(code, mLanguageCode)) {
            // Nothing is cleared when moving from no code to a code; only a switch away from a
            // known code empties the cache.
            if (mLanguageCode != null) {
                mGameLanguageCache.clearCache();
            }
            mLanguageCode = code;
            // An unknown code leaves mLanguage null, while mLanguageCode still records it so the
            // match is not repeated on every lookup.
            mLanguage = Language.fromValue(code);
        }
        return mLanguage;
    }
}
