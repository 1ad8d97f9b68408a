/*
 * Retrofit declaration of the config call: the param goes out as the POST body, and the reply, a
 * Result around the raw config JSON, arrives once as an Rx Single.
 */
package com.dalrolio.chat.common.core.config.api;

import com.dalrolio.chat.common.core.config.model.CommonConfigParam;
import com.dalrolio.chat.common.model.Result;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The config service, relative to ConstUrl.getConfigUrl / getConfigBackUpUrl (".../api/").
 */
public interface CommonConfigService {

    @POST("config")
    Single<Result<JsonObject>> queryConfig(@Body CommonConfigParam param);
}
