/*
 * Declares history-message queries that emit one Boolean result, one of them also taking an
 * explicit user id.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.ecg.chat.service.model.HistoryParam;

import io.reactivex.Single;

public interface ChatHistoryApi {

    Single<Boolean> queryHistoryMessage(HistoryParam historyParam);

    Single<Boolean> queryHistoryMessage(HistoryParam historyParam, String userId);

}
