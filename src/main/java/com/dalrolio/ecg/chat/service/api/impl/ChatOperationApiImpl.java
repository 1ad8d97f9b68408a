/*
 * Implements ChatOperationApi by turning each operation into a signed call to the chat common
 * service or, for the friend shielding methods, into a direct call on the local user relation held
 * by UserManager. The network methods share one pattern: build a request body from the arguments,
 * plus the app id and current user id where needed; build a SignInfo from an app id and the
 * configured server API secret; pass its app id, time and sign ahead of the body; then map the
 * Result envelope to a plain value. Boolean results are true only for a non-null, successful
 * envelope, and list or object results fall back to empty instances rather than null. Because the
 * call adapter is the plain RxJava2 factory, no request is sent until a caller subscribes.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.model.user.MuteParam;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.service.api.ChatOperationApi;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.MuteResult;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoParams;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportUserInfo;
import com.dalrolio.ecg.chat.service.model.ShieldInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no state of its own beyond the service proxy; app id, user id and secret are read from the
 * singleton managers on every call, so each request reflects the configuration current at that
 * moment.
 */
public class ChatOperationApiImpl implements ChatOperationApi {

    /**
     * Retrofit proxy through which every network method in this class goes; it is built once and
     * never replaced.
     */
    private final ChatCommonService service;

    /**
     * The base URL and HTTP client are read only here, so a later change to the chat common URL is
     * not picked up by an existing instance.
     */
    public ChatOperationApiImpl() {
        // Gson decodes the JSON bodies into Result envelopes, and the RxJava2 adapter lets the
        // service methods return Single.
        service = new Retrofit.Builder()
                .baseUrl(ChatConstUrl.getChatCommonUrl())
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ChatCommonService.class);
    }

    /**
     * Answers synchronously from the locally held relation and makes no network call.
     */
    @Override
    public boolean isShieldFriend(String friendId) {
        return UserManager.getInstance().getUserRelation().isShield(friendId);
    }

    @Override
    public Single<Boolean> shieldFriend(String friendId) {
        // The shield call runs as soon as this method is invoked, not when the Single is
        // subscribed, because its outcome is already computed when it is wrapped.
        boolean flag = UserManager.getInstance()
                .getUserRelation()
                .shield(friendId);
        // Single.just only delivers the already computed flag, so subscribing several times does
        // not repeat the shield.
        return Single.just(flag);
    }

    /**
     * Unlike shieldFriend, this goes to the server, and the app id used for signing comes from the
     * ShieldInfo itself rather than from ChatCommonManager.
     */
    @Override
    public Single<Boolean> shieldUser(ShieldInfo info) {
        // The same secret is used for every request; only the app id varies with the parameter
        // object.
        SignInfo signInfo = new SignInfo(
                info.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );

        // The first three arguments are always appId, time and sign taken from the same SignInfo,
        // so they stay consistent with one another.
        return service.shieldUser(
                signInfo.getAppId(),
                signInfo.getTime(),
                signInfo.getSign(),
                info
        ).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> result) throws Exception {
                // A null body and a body whose success flag is false both map to false, so callers
                // cannot tell a transport-level empty response from a rejected request.
                return (result != null && result.isSuccess());
            }
        });
    }

    /**
     * Local counterpart of shieldFriend, with the same eager execution when the method is called.
     */
    @Override
    public Single<Boolean> unShieldFriend(String friendId) {
        boolean flag = UserManager.getInstance()
                .getUserRelation()
                .unShield(friendId);

        return Single.just(flag);
    }

    /**
     * Server counterpart of shieldUser, with the same signing and the same mapping to a boolean.
     */
    @Override
    public Single<Boolean> unShieldUser(ShieldInfo info) {
        SignInfo signInfo = new SignInfo(
                info.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );

        return service.unShieldUser(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), info
        ).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> result) throws Exception {
                return (result != null && result.isSuccess());
            }
        });
    }

    /**
     * The reporter is always the current user and the app id always comes from ChatCommonManager;
     * only the photo id is supplied by the caller.
     */
    @Override
    public Single<Boolean> reportPhoto(String photoId) {
        ReportUserInfo info = new ReportUserInfo(
                ChatCommonManager.getInstance().getAppId(),
                UserManager.getInstance().getCurrentUserId(),
                photoId
        );

        SignInfo signInfo = new SignInfo(
                info.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );

        return service.reportUserPhoto(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), info
        ).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> result) throws Exception {
                return (result != null && result.isSuccess());
            }
        });
    }

    @Override
    public Single<Boolean> reportMessage(String senderId, String messageUuid, String channelId, ChannelType type) {
        // A null channel type is replaced with ChannelType.DEFAULT before value() is taken, so the
        // body always carries a channel type value, and the reporter is the current user.
        ReportMessageInfo info = new ReportMessageInfo(
                ChatCommonManager.getInstance().getAppId(),
                UserManager.getInstance().getCurrentUserId(),
                senderId,
                messageUuid,
                channelId,
                (type == null ? ChannelType.DEFAULT : type).value());
        SignInfo signInfo = new SignInfo(
                info.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );

        return service.reportUserMessage(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), info
        ).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> result) throws Exception {
                return (result != null && result.isSuccess());
            }
        });
    }

    /**
     * Bans the given user's messages, sending the caller's timestamp unchanged in the request
     * body.
     */
    @Override
    public Single<Boolean> banMessage(String userId, long timestamp) {
        // The app id comes from ChatCommonManager, not from any caller-supplied parameter object.
        BanUserMessageInfo info = new BanUserMessageInfo(
                ChatCommonManager.getInstance().getAppId(),
                userId,
                timestamp
        );

        SignInfo signInfo = new SignInfo(
                info.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );

        return service.banUserMessage(
                signInfo.getAppId(),
                signInfo.getTime(),
                signInfo.getSign(),
                info
        ).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> result) throws Exception {
                return (result != null && result.isSuccess());
            }
        });
    }

    /**
     * Builds the same body type as banMessage, with the timestamp fixed at 0L, and posts it to the
     * unban endpoint.
     */
    @Override
    public Single<Boolean> unBanMessage(String userId) {
        BanUserMessageInfo info = new BanUserMessageInfo(
                ChatCommonManager.getInstance().getAppId(),
                userId,
                0L
        );

        SignInfo signInfo = new SignInfo(
                info.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );

        return service.unBanUserMessage(
                signInfo.getAppId(),
                signInfo.getTime(),
                signInfo.getSign(),
                info
        ).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> result) throws Exception {
                return (result != null && result.isSuccess());
            }
        });
    }

    /**
     * Besides returning the server's entries, this refreshes the locally stored user info for each
     * entry that carries one.
     */
    @Override
    public Single<List<QueryUserInfoData>> getUserInfo(String... userIds) {
        // With null or no ids the method returns null itself instead of a Single, so callers must
        // check the return value before subscribing.
        if (userIds == null || userIds.length == 0) return null;

        QueryUserInfoParams params = new QueryUserInfoParams(userIds);
        String appId = ChatCommonManager.getInstance().getAppId();
        SignInfo info = new SignInfo(
                appId,
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );

        return service.getUserInfo(info.getAppId(), info.getTime(), info.getSign(), params)
                .map(new Function<Result<List<QueryUserInfoData>>, List<QueryUserInfoData>>() {
                    @Override
                    public List<QueryUserInfoData> apply(Result<List<QueryUserInfoData>> listResult) throws Exception {
                        // This checks isFailed rather than isSuccess, unlike the boolean mappers
                        // in this class; the data list must also be non-null.
                        if (listResult != null && !listResult.isFailed() && listResult.getData() != null) {
                            List<QueryUserInfoData> datas = listResult.getData();
                            // Entries that are null or lack user info are skipped for the local
                            // update but are still in the returned list, which is the same list
                            // the server sent.
                            for (QueryUserInfoData data : datas) {
                                if (data != null && data.getUserInfo() != null) {
                                    // The local store is written from inside the map function, so
                                    // this happens on whatever thread the subscriber uses for the
                                    // response.
                                    UserManager.getInstance().updateOrInsertUserInfo(data.getUserInfo());
                                }
                            }
                            return datas;
                        }
                        // A null, failed or empty-payload response yields a new empty list, so
                        // subscribers never receive null here.
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * Signs with the app id carried by the parameter object.
     */
    @Override
    public Single<Boolean> uploadUserSetting(UserSettingParam param) {
        SignInfo info = new SignInfo(
                param.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.uploadUserSetting(info.getAppId(), info.getTime(), info.getSign(), param)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> result) throws Exception {
                        return (result != null && result.isSuccess());
                    }
                });
    }

    /**
     * Only success is reported; any ban details in the response are discarded because the envelope
     * is typed as Result<Void>.
     */
    @Override
    public Single<Boolean> queryUserBanInfo(BaseUserInfo param) {
        SignInfo info = new SignInfo(
                param.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.queryUserBanInfo(info.getAppId(), info.getTime(), info.getSign(), param)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> result) throws Exception {
                        return (result != null && result.isSuccess());
                    }
                });
    }

    /**
     * The server returns relations as a map keyed by relation id, and the mapper flattens it into
     * a list.
     */
    @Override
    public Single<List<UserRelationInfo>> queryUserRelationList(UserRelationParams param) {
        SignInfo info = new SignInfo(
                param.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.queryUserRelationList(info.getAppId(), info.getTime(), info.getSign(), param)
                .map(new Function<Result<Map<String, UserRelationInfo>>, List<UserRelationInfo>>() {
                    @Override
                    public List<UserRelationInfo> apply(Result<Map<String, UserRelationInfo>> result) throws Exception {
                        if (result != null && !result.isFailed() && result.getData() != null) {
                            Map<String, UserRelationInfo> data = result.getData();
                            // Pre-sized to the map size, which is an upper bound, since null
                            // values are dropped below.
                            List<UserRelationInfo> infos = new ArrayList<>(data.size());
                            Set<Map.Entry<String, UserRelationInfo>> entries = data.entrySet();
                            for (Map.Entry<String, UserRelationInfo> entry : entries) {
                                UserRelationInfo info = entry.getValue();
                                if (info != null) {
                                    // The key is written into each value because the id is carried
                                    // only as the map key; for example an entry "r1" -> info
                                    // yields info with relation id "r1".
                                    info.setUserRelationId(entry.getKey());
                                    infos.add(info);
                                }
                            }
                            return infos;
                        }
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * Posts a single relation object to the update endpoint and reports success as a boolean.
     */
    @Override
    public Single<Boolean> updateUserRelationList(UserRelationInfo param) {
        SignInfo info = new SignInfo(
                param.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.updateUserRelationList(info.getAppId(), info.getTime(), info.getSign(), param)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> result) {
                        return (result != null && result.isSuccess());
                    }
                });
    }

    /**
     * Signs with the parameter's app id and returns the shielded users as UserInfo objects.
     */
    @Override
    public Single<List<UserInfo>> queryShieldUserList(BaseUserInfo param) {
        SignInfo info = new SignInfo(
                param.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.queryShieldUserList(info.getAppId(), info.getTime(), info.getSign(), param)
                .map(new Function<Result<List<UserInfo>>, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(Result<List<UserInfo>> result) throws Exception {
                        // A non-failed response with a list passes its data through as is.
                        if (result != null && !result.isFailed() && result.getData() != null) {
                            return result.getData();
                        }
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * Signs with the parameter's app id and maps the response to a boolean like the other update
     * calls.
     */
    @Override
    public Single<Boolean> updateUserSetPushSwitch(UpdateSetUserSwitchParam param) {
        SignInfo info = new SignInfo(
                param.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.updateUserSetPushSwitch(info.getAppId(), info.getTime(), info.getSign(), param)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> result) throws Exception {
                        return (result != null && result.isSuccess());
                    }
                });
    }

    /**
     * Returns the server's mute data with the envelope's code copied in, so callers can inspect
     * the code even though it belongs to the wrapper.
     */
    @Override
    public Single<MuteResult> mute(MuteParam param) {
        SignInfo info = new SignInfo(
                param.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.mute(info.getAppId(), info.getTime(), info.getSign(), param)
                .map(new Function<Result<MuteResult>, MuteResult>() {
                    @Override
                    public MuteResult apply(Result<MuteResult> muteResult) throws Exception {
                        // The string is built only when debug logging is enabled, which avoids the
                        // concatenation otherwise.
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("ChatOperationApiImpl", "mute-result:" + muteResult);
                        }
                        // Unlike the list mappers, this requires isSuccess, so a response that is
                        // not failed yet not successful still yields the default result.
                        if (muteResult != null && muteResult.isSuccess()) {
                            MuteResult data = muteResult.getData();
                            if (data != null) {
                                // The code is copied only on success with a payload; for example
                                // code 200 with data d returns d with code 200.
                                data.setCode(muteResult.getCode());
                                return data;
                            }
                        }
                        // Null, unsuccessful or payload-free responses all return a fresh
                        // MuteResult holding whatever its constructor sets, and never null.
                        return new MuteResult();
                    }
                });
    }

    /**
     * 配置设置
     */
    @Override
    public Single<Boolean> userConfigurationSet(UserConfigurationParams configurationParams) {
        // The app id is read directly from the public field of the parameter object, and the whole
        // object is sent as the body.
        SignInfo info = new SignInfo(
                configurationParams.appId,
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        // The same parameter type serves as the body for both set and get, signed with the same
        // app id.
        return service.userConfigurationSet(info.getAppId(), info.getTime(), info.getSign(), configurationParams)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> result) {
                        return (result != null && result.isSuccess());
                    }
                });
    }

    /**
     * 配置查询
     */
    @Override
    public Single<UserConfigurationParams.Configurations> userConfigurationGet(UserConfigurationParams configurationParams) {
        // Signs with the parameter object's app id field, as userConfigurationSet does.
        SignInfo info = new SignInfo(
                configurationParams.appId,
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret()
        );
        return service.userConfigurationGet(info.getAppId(), info.getTime(), info.getSign(), configurationParams)
                .map(new Function<Result<UserConfigurationParams.Configurations>, UserConfigurationParams.Configurations>() {
                    @Override
                    public UserConfigurationParams.Configurations apply(Result<UserConfigurationParams.Configurations> muteResult) throws Exception {
                        // The parameter name is reused from mute, but the value here is the
                        // configurations envelope.
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("userConfigurationGet", "Configurations-result:" + muteResult);
                        }
                        // The payload is returned whenever present, whatever the success flag
                        // says; with no payload the mapper returns empty Configurations.
                        if (muteResult != null && muteResult.getData() != null) {
                            return muteResult.getData();
                        }
                        return new UserConfigurationParams.Configurations();
                    }
                });
    }
}
