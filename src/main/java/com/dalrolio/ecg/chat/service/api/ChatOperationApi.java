/*
 * Declares the chat user operations: shielding, banning and muting, reporting, user-info lookup,
 * and relation, push and configuration settings. Every member returns an RxJava Single that emits
 * one result or an error, except isShieldFriend, which answers synchronously with a boolean. The
 * deprecated ShieldInfo-based shieldUser and unShieldUser sit beside shieldFriend and
 * unShieldFriend, which take only a user id.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.model.user.MuteParam;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.service.model.MuteResult;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.ShieldInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;

import io.reactivex.Single;

import java.util.List;

public interface ChatOperationApi {

    Single<Boolean> shieldFriend(String userId);

    Single<Boolean> unShieldFriend(String userId);

    /**
     * The only synchronous member; it returns a boolean at once, with no Single.
     */
    boolean isShieldFriend(String userId);

    /**
     * Varargs, so it can be called with any number of ids, including none.
     */
    Single<List<QueryUserInfoData>> getUserInfo(String... userIds);
/**
     *
     * @param shieldInfo 黑名单数据
     * @return Single<Boolean>
     */
    @Deprecated
    Single<Boolean> shieldUser(ShieldInfo shieldInfo);
    /**
     *
     * @param shieldInfo 黑名单数据
     * @return Single<Boolean>
     */
    @Deprecated
    Single<Boolean> unShieldUser(ShieldInfo shieldInfo);

    Single<List<UserInfo>> queryShieldUserList(BaseUserInfo userInfo);

    Single<Boolean> queryUserBanInfo(BaseUserInfo userInfo);

    /**
     * Takes the user id plus a long templeTime; unBanMessage takes only the id.
     */
    Single<Boolean> banMessage(String userId, long templeTime);

    Single<Boolean> unBanMessage(String userId);

    Single<Boolean> reportMessage(String objectId, String jsonData, String userName, ChannelType channelType);

    Single<Boolean> reportPhoto(String userId);

    /**
     * Emits a MuteResult, unlike the plain Boolean success that most members emit.
     */
    Single<MuteResult> mute(MuteParam muteParam);

    /**
     * Emits a List, while updateUserRelationList takes one UserRelationInfo at a time.
     */
    Single<List<UserRelationInfo>> queryUserRelationList(UserRelationParams userRelationParams);

    Single<Boolean> updateUserRelationList(UserRelationInfo userRelationInfo);

    Single<Boolean> updateUserSetPushSwitch(UpdateSetUserSwitchParam updateSetUserSwitchParam);

    Single<Boolean> uploadUserSetting(UserSettingParam userSettingParam);

    /**
     * The get form emits a Configurations value; the set form takes the same parameter type and
     * emits only a Boolean.
     */
    Single<UserConfigurationParams.Configurations> userConfigurationGet(UserConfigurationParams userConfigurationParams);

    Single<Boolean> userConfigurationSet(UserConfigurationParams userConfigurationParams);
}
