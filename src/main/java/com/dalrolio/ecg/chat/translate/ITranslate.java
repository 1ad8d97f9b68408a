/*
 * Contract a message meets to be auto-translated: TranslateHelper checks isTranslateEnable and
 * isTranslated, then subscribes to translate().
 */
package com.dalrolio.ecg.chat.translate;

import io.reactivex.Single;

/**
 * Translation of a message: its original and translated text, and the request that translates it.
 */
public interface ITranslate {
    String getOriginMessage();

    String getTranslateMessage();

    String getTranslateTip();

    boolean isAutoTranslateEnable();

    boolean isTranslateEnable();

    boolean isTranslated();

    Single<Boolean> translate();
}
