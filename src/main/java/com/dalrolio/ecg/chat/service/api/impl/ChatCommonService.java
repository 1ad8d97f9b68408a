/*
 * Retrofit service for the common chat user endpoints, each a POST to a path relative to the base
 * URL of the Retrofit instance that creates it. Every method sends the query parameters a (app
 * id), t (timestamp) and s (sign), and all except queryUserOfflineMessages send only those three.
 * Request objects go in the JSON body through @Body, and each response is wrapped in Result, with
 * Void where no payload is read. Each Single issues its request when it is subscribed.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.model.user.MuteParam;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.MuteResult;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoParams;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportUserInfo;
import com.dalrolio.ecg.chat.service.model.RequestUserOfflineMsgs;
import com.dalrolio.ecg.chat.service.model.ShieldInfo;
import com.dalrolio.ecg.chat.service.model.UserOfflineMsgResponse;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatCommonService {

    /**
     * Sends a QueryUserInfoParams body and receives a list of QueryUserInfoData inside the Result.
     */
    @POST("users_info")
    Single<Result<List<QueryUserInfoData>>> getUserInfo(@Query("a") String appId,
                                                        @Query("t") long timeStamp,
                                                        @Query("s") String sign,
                                                        @Body QueryUserInfoParams data);

    /**
     * Deprecated endpoint that sends a ShieldInfo body and reads no payload.
     */
    @Deprecated
    @POST("shield_user")
    Single<Result<Void>> shieldUser(@Query("a") String appId,
                                    @Query("t") long timeStamp,
                                    @Query("s") String sign,
                                    @Body ShieldInfo shieldInfo);

    /**
     * Deprecated counterpart of shieldUser, with the same ShieldInfo body.
     */
    @Deprecated
    @POST("unshield_user")
    Single<Result<Void>> unShieldUser(@Query("a") String appId,
                                      @Query("t") long timeStamp,
                                      @Query("s") String sign,
                                      @Body ShieldInfo shieldInfo);

    /**
     * Deprecated endpoint that sends a BaseUserInfo and receives a list of UserInfo.
     */
    @Deprecated
    @POST("shield_list")
    Single<Result<List<UserInfo>>> queryShieldUserList(@Query("a") String appId,
                                                       @Query("t") long timeStamp,
                                                       @Query("s") String sign,
                                                       @Body BaseUserInfo userInfo);

    /**
     * Sends a BaseUserInfo body and reads no payload, with Void as the data type.
     */
    @POST("unban_user")
    Single<Result<Void>> queryUserBanInfo(@Query("a") String appId,
                                          @Query("t") long timeStamp,
                                          @Query("s") String sign,
                                          @Body BaseUserInfo userInfo);

    /**
     * Sends one more query parameter, u (user id), than the other endpoints here, and a
     * RequestUserOfflineMsgs body; it receives a UserOfflineMsgResponse.
     */
    @POST("user_offline_messages_get")
    Single<Result<UserOfflineMsgResponse>> queryUserOfflineMessages(@Query("a") String appId,
                                                                     @Query("u") String userId,
                                                                     @Query("t") long timeStamp,
                                                                     @Query("s") String sign,
                                                                     @Body RequestUserOfflineMsgs data);

    /**
     * Sends a BanUserMessageInfo body.
     */
    @POST("ban_user")
    Single<Result<Void>> banUserMessage(@Query("a") String appId,
                                        @Query("t") long timeStamp,
                                        @Query("s") String sign,
                                        @Body BanUserMessageInfo banUserMessageInfo);

    /**
     * Sends only a BaseUserInfo to identify the user.
     */
    @POST("unban_user")
    Single<Result<Void>> unBanUserMessage(@Query("a") String appId,
                                          @Query("t") long timeStamp,
                                          @Query("s") String sign,
                                          @Body BaseUserInfo userInfo);

    /**
     * Sends a ReportMessageInfo body and reads no payload.
     */
    @POST("report_user_message")
    Single<Result<Void>> reportUserMessage(@Query("a") String appId,
                                           @Query("t") long timeStamp,
                                           @Query("s") String sign,
                                           @Body ReportMessageInfo reportMessageInfo);

    /**
     * Sends a ReportUserInfo body.
     */
    @POST("report_user_head_portrait")
    Single<Result<Void>> reportUserPhoto(@Query("a") String appId,
                                         @Query("t") long timeStamp,
                                         @Query("s") String sign,
                                         @Body ReportUserInfo reportUserInfo);

    /**
     * Posts to "ban_by_mod" and, unlike the other ban endpoints, receives a MuteResult payload.
     */
    @POST("ban_by_mod")
    Single<Result<MuteResult>> mute(@Query("a") String appId,
                                    @Query("t") long timeStamp,
                                    @Query("s") String sign,
                                    @Body MuteParam muteParam);

    /**
     * The response data is a Map keyed by String with UserRelationInfo values, not a list.
     */
    @POST("user_relation_get")
    Single<Result<Map<String, UserRelationInfo>>> queryUserRelationList(@Query("a") String appId,
                                                                        @Query("t") long timeStamp,
                                                                        @Query("s") String sign,
                                                                        @Body UserRelationParams userRelationParams);

    /**
     * Sends one UserRelationInfo, the same type found in the values of the user_relation_get map.
     */
    @POST("user_relation_set")
    Single<Result<Void>> updateUserRelationList(@Query("a") String appId,
                                                @Query("t") long timeStamp,
                                                @Query("s") String sign,
                                                @Body UserRelationInfo userRelationInfo);

    /**
     * Sends a UserSettingParam body and reads no payload.
     */
    @POST("user_setting_set")
    Single<Result<Void>> uploadUserSetting(@Query("a") String appId,
                                           @Query("t") long timeStamp,
                                           @Query("s") String sign,
                                           @Body UserSettingParam userSettingParam);

    /**
     * Posts to "user_notification_setting" with an UpdateSetUserSwitchParam body.
     */
    @POST("user_notification_setting")
    Single<Result<Void>> updateUserSetPushSwitch(@Query("a") String appId,
                                                 @Query("t") long timeStamp,
                                                 @Query("s") String sign,
                                                 @Body UpdateSetUserSwitchParam updateSetUserSwitchParam);

    /**
     * Receives the nested Configurations type inside the Result.
     */
    @POST("user_configuration_get")
    Single<Result<UserConfigurationParams.Configurations>> userConfigurationGet(@Query("a") String appId,
                                                       @Query("t") long timeStamp,
                                                       @Query("s") String sign,
                                                       @Body UserConfigurationParams userConfigurationParams);

    /**
     * Takes the same UserConfigurationParams type as the get call but reads no payload.
     */
    @POST("user_configuration_set")
    Single<Result<Void>> userConfigurationSet(@Query("a") String appId,
                                            @Query("t") long timeStamp,
                                            @Query("s") String sign,
                                            @Body UserConfigurationParams userConfigurationParams);

}
