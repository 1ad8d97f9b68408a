/*
 * Fetches channel member lists from the chat common service over Retrofit. Both public methods go
 * through members, which builds the service on first use, signs the request with the app id and
 * the server API secret, and posts the channel id and type and an optional user id. A failed
 * response code or missing data becomes an empty list. Transport and HTTP errors still end the
 * Single with an error.
 */
package com.dalrolio.ecg.chat.alliance.api.impl;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.alliance.api.AllianceApi;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Asks the chat common service (signed like its other calls) for the members of a channel: an
 * alliance is the ALLIANCE channel of its id.
 */
public class AllianceApiImpl implements AllianceApi {

    /**
     * Query parameters a, t and s carry the app id, the timestamp and the signature from SignInfo.
     * The body is the params map as JSON.
     */
    interface MembersService {
        @POST("channel_members")
        Single<Result<List<UserInfo>>> members(@Query("a") String appId, @Query("t") long timeStamp,
                                               @Query("s") String sign, @Body Map<String, Object> params);
    }

    /**
     * Built once, under the lock of members, and reused by every later request.
     */
    private MembersService mService;

    @Override
    public Single<List<UserInfo>> requestAllianceMembers(String allianceId, UserInfo userInfo) {
        // An alliance is requested as the ALLIANCE channel of its id. A null user sends a null
        // user id.
        return members(allianceId, ChannelType.ALLIANCE.value(), userInfo == null ? null : userInfo.getUserId());
    }

    @Override
    public Single<List<UserInfo>> requestMembers(String clanId, int clanType) {
        // The clan type is passed through as the raw channel type number, with no user id.
        return members(clanId, clanType, null);
    }

    /**
     * synchronized so that two first calls cannot build two services. The HTTP request itself runs
     * only when the returned Single is subscribed.
     */
    private synchronized Single<List<UserInfo>> members(String channelId, int channelType, String userId) {
        if (mService == null) {
            mService = new Retrofit.Builder()
                    .baseUrl(ChatConstUrl.getChatCommonUrl())
                    .client(HttpManager.getInstance().getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(MembersService.class);
        }
        String appId = ChatCommonManager.getInstance().getAppId();
        // The signature and its time are taken when the Single is made, not when it is subscribed.
        // A Single held for a while before subscribing therefore carries an older timestamp.
        SignInfo info = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("channelId", channelId);
        params.put("channelType", channelType);
        return mService.members(info.getAppId(), info.getTime(), info.getSign(), params)
                .map(new Function<Result<List<UserInfo>>, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Result<List<UserInfo>> result) {
                        // A failure code or null data maps to a new empty list. Subscribers then
                        // see success with no members and cannot tell this from an empty channel.
                        return result.isSuccess() && result.getData() != null ? result.getData() : new ArrayList<UserInfo>();
                    }
                });
    }
}
