/*
 * Caches game-supplied text per key in two thread-safe maps, one for plain dialog lookups and one
 * for XML lookups. On a miss it fetches from the Unity API and stores the result. clearCache
 * empties both maps.
 */
package com.dalrolio.ecg.chatui.language;

import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Language Cache for Game
 */
class GameLanguageCache {
    private final Map<String, String> mDialogCache = new ConcurrentHashMap<>();
    private final Map<String, String> mXmlCache = new ConcurrentHashMap<>();

    public String getDialogFromGame(String dialogKey) {
        // The dialog cache is read only while the switch allows it, but results are still stored
        // when it is off, so switching it on later serves entries fetched in the meantime.
        if (SwitchManager.get().isLanguageCacheEnable()&&mDialogCache.containsKey(dialogKey)) {
            return mDialogCache.get(dialogKey);
        }
        if (UnityManager.get().getAPI() != null) {
            String dialog = UnityManager.get().getAPI().getDialogFromGame(dialogKey);
            mDialogCache.put(dialogKey, dialog);
            return dialog;
        }
        // Without an API, nothing is cached, so the next call asks the game again.
        return "";
    }

    public String getDialogFromGameXml(String dialogKey) {
        if (mXmlCache.containsKey(dialogKey)) {
            return mXmlCache.get(dialogKey);
        }
        if (UnityManager.get().getAPI() != null) {
            String dialog = UnityManager.get().getAPI().getDialogFromGameXml(dialogKey);
            mXmlCache.put(dialogKey, dialog);
            return dialog;
        }
        return "";
    }

    public void clearCache() {
        mDialogCache.clear();
        mXmlCache.clear();
    }
}
