/*
 * Maps the language codes sent for the user to the Locales the chat screens use. Each constant
 * pairs a code with its Locale. fromValue first tries an exact case-insensitive match after
 * turning '-' into '_'. It then falls back on the part before the first '_', with a special rule
 * for Chinese. from turns a constant, or null, into a Locale.
 */
package com.dalrolio.ecg.chatui.language;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The chat languages: value() is the code the game sends as the user's language (e.g. "zh_CN");
 * from() gives the Locale the chat screens use for it.
 */
public enum Language {
    EN("en", Locale.ENGLISH),
    ZH_CN("zh_CN", Locale.SIMPLIFIED_CHINESE),
    ZH_TW("zh_TW", Locale.TRADITIONAL_CHINESE),
    JA("ja", Locale.JAPANESE),
    KO("ko", Locale.KOREAN),
    DE("de", Locale.GERMAN),
    FR("fr", Locale.FRENCH),
    IT("it", Locale.ITALIAN),
    ES("es", new Locale("es")),
    PT("pt", new Locale("pt")),
    RU("ru", new Locale("ru")),
    TR("tr", new Locale("tr")),
    AR("ar", new Locale("ar")),
    TH("th", new Locale("th")),
    /**
     * Built with "in", the older code java.util.Locale has long used for Indonesian, while value()
     * stays "id".
     */
    ID("id", new Locale("in")),
    VI("vi", new Locale("vi"));

    private final String value;
    private final Locale locale;

    Language(String value, Locale locale) {
        this.value = value;
        this.locale = locale;
    }

    public String value() {
        return value;
    }

    /** The Locale of a language; null stands for English. */
    public static Locale from(Language language) {
        return language == null ? EN.locale : language.locale;
    }

    /**
     * The language of a code as the game sends it: "zh_CN", "zh-CN" and "ZH_cn" match ZH_CN, and a
     * code with only a known language part ("de-AT") gives that language. Unknown codes give null.
     */
    public static Language fromValue(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        // Example: " zh-cn " becomes "zh_cn", which matches ZH_CN because the comparison ignores
        // case.
        String normalized = code.trim().replace('-', '_');
        for (Language language : values()) {
            if (language.value.equalsIgnoreCase(normalized)) {
                return language;
            }
        }
        // Example: "de_AT" matches no constant exactly, and its prefix "de" then gives DE. A code
        // without '_' has itself as prefix.
        String prefix = normalized.split("_")[0];
        // Chinese codes go by script or region: "zh_Hant_HK" or "zh_TW" give ZH_TW, and any other
        // zh code such as "zh" or "zh_SG" gives ZH_CN.
        if ("zh".equalsIgnoreCase(prefix)) {
            String lower = normalized.toLowerCase(Locale.ROOT);
            return lower.contains("tw") || lower.contains("hk") || lower.contains("hant") ? ZH_TW : ZH_CN;
        }
        // Reached only when neither the whole code nor the Chinese rule matched.
        for (Language language : values()) {
            if (language.value.equalsIgnoreCase(prefix)) {
                return language;
            }
        }
        return null;
    }
}
