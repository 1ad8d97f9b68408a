/*
 * Retrofit endpoints that fetch chat history messages after a given last_time. Both methods send
 * a, u, t, s and last_time in the query string and declare no @Body. The older "get" path returns
 * a list of HistoryChannel, and "v1/get" returns a single HistoryMessageResponse.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.service.model.HistoryChannel;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatHistoryService {

    /**
     * Both the result and the request are per user: u names the user whose history is read.
     */
    @POST("get")
    Single<Result<List<HistoryChannel>>> queryHistoryMessage(@Query("a") String appId,
                                                             @Query("u") String userId,
                                                             @Query("t") long timeStamp,
                                                             @Query("s") String sign,
                                                             @Query("last_time") long lastTime);


    /**
     * Takes the same parameters as queryHistoryMessage but calls the "v1/get" path and returns one
     * HistoryMessageResponse instead of a list.
     */
    @POST("v1/get")
    Single<Result<HistoryMessageResponse>> queryHistoryMessageNew(@Query("a") String appId,
                                                                  @Query("u") String userId,
                                                                  @Query("t") long timeStamp,
                                                                  @Query("s") String sign,
                                                                  @Query("last_time") long lastTime);
}
