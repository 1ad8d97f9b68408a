/*
 * Builds the dot URL once from the area type, then for each non-null param serialises it to JSON
 * and posts it with OkHttp's enqueue, which runs the call on OkHttp's own threads. Failures are
 * only logged and nothing is retried.
 */
package com.dalrolio.chat.common.dot.impl;

import com.dalrolio.chat.common.dot.DotApi;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each dot as JSON to the area's dot url ({base}/public/dot) with the dot client, without
 * waiting for the answer.
 */
public class DotApiImpl implements DotApi {

    private static final String TAG = "DotApiImpl";
    private static final String PATH = "dot";

    private final String mUrl;

    public DotApiImpl(int areaType) {
        mUrl = ConstUrl.getDotUrl(areaType) + PATH;
    }

    @Override
    public void dot(DotParam param) {
        // A null param is dropped without logging.
        if (param == null) {
            return;
        }
        Request request = new Request.Builder().url(mUrl)
                .post(RequestBody.create(HttpManager.JSON, JSONHelper.toJson(param))).build();
        HttpManager.getInstance().getDotClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDKLog.e(TAG, "dot err:", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closed unread to free the connection; the status code is ignored.
                response.close();
            }
        });
    }
}
