/*
 * Checks that LanguageManager takes its language from the current user and asks the game,
 * registered through UnityManager, for each text. The Game class answers from a map regardless of
 * the function name. The android_language_cache_clear switch is turned on first, and the second
 * half checks that a change of user language drops the texts fetched earlier.
 */
package com.dalrolio.ecg.chatui.language;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    /** The game: answers a text key in its current language, "" for a key it has no text for. */
    static class Game implements UnityFunCall {
        /**
         * The test rewrites this map mid-run to make the game answer in another language.
         */
        final Map<String, String> texts = new HashMap<>();

        @Override
        public void callVoidFun(String funName) {
        }

        @Override
        public void callVoidFun(String funName, String param) {
        }

        @Override
        public String callStringFun(String funName, String param) {
            String text = texts.get(param);
            // A missing key yields "", which LanguageManager answers with the key itself, as the
            // "no_such_key" check shows.
            return text == null ? "" : text;
        }
    }

    /** Texts come back in the user's language, also after it changes while the cache is on. */
    @Test
    public void textsComeInTheUsersLanguage() {
        ChatApiManager.getInstance().getConfigManager().setConfig(
                JsonParser.parseString("{\"chat\":{\"switch\":{\"android_language_cache_clear\":true}}}").getAsJsonObject());
        Game game = new Game();
        UnityManager.get().init(game);
        game.texts.put("send", "Senden");
        game.texts.put("105455", "{0} Nachrichten");
        // A user language of "de-DE" must select Language.DE.
        UserManager.getInstance().setCurrentUser(new UserInfo("u1", "Ann", "", 0, 1, 1, "de-DE", 1, "", "", 0, "{}"));

        assertEquals(Language.DE, LanguageManager.getInstance().getmLanguage());
        assertEquals("Senden", LanguageManager.getLangKey("send"));
        // "{0}" in the game's text is replaced by the argument: "{0} Nachrichten" with "3" gives
        // "3 Nachrichten".
        assertEquals("3 Nachrichten", LanguageManager.getLangKey("105455", "3"));
        assertEquals("no_such_key", LanguageManager.getLangKey("no_such_key"));

        // the user switches to French: the game answers in French, the German texts are dropped
        game.texts.put("send", "Envoyer");
        // "Envoyer" is returned only if the "Senden" fetched under German was dropped when the
        // language changed.
        UserManager.getInstance().setCurrentUser(new UserInfo("u1", "Ann", "", 0, 1, 1, "fr", 1, "", "", 0, "{}"));
        assertEquals("Envoyer", LanguageManager.getLangKey("send"));
        assertEquals(Language.FR, LanguageManager.getInstance().getmLanguage());
    }
}
