/*
 * Connects the game to the chat SDK: it records the game's user, starts the chat subsystems, keeps
 * server-assigned channel ids in sync, answers last-message and history queries, and passes send,
 * share and UI calls on to the chat managers. initSDK stores the user, then initSDKInternal loads
 * remote config; after that, the database and channel list are prepared and tryLogin registers
 * handlers and logs in. updateUser compares the incoming user with the stored one before replacing
 * it, then refreshes tabs, fragments and alliance history. lastMessageCache is filled by
 * updateLastMessage and queryLastMessage(int) and emptied by destroySDK. queryHistoryMessage
 * merges in-memory channel messages with database rows.
 */
package com.cyvalia.manager.api.impl;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.db.api.DBQuery;
import com.lanvetor.util.ECKMapJsonUtil;
import com.cyvalia.manager.GameMethodDispatcher;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.CommonConfigManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.game.model.GameMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.image.ImageLoader;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.helper.PermissionHelper;

public class ChatSDKApiImpl implements ChatSDKApi {
    /**
     * Log and report tags: HISTORY_TAG is the tag and name of the history-failure report in
     * failDot, and INIT_TAG or UPDATE_TAG prefixes updateChannel's logs according to its type
     * argument.
     */
    private static final String UPDATE_TAG = "updateUser";
    private static final String HISTORY_TAG = "history";
    private static final String INIT_TAG = "initSDK";

    private static final String TAG = "ChatSDKApiImpl";
    /**
     * Passed to updateChannel by initSDK and updateUser; inside updateChannel they only choose the
     * log prefix, so both paths reconcile channel ids the same way.
     */
    private static final int INIT_TYPE = 1;
    private static final int UPDATE_TYPE = 2;

    /**
     * Last message per chat tab, keyed by ChatTab.value() rather than by channel type, so several
     * channel types can share one slot. ConcurrentHashMap does not accept null values, and every
     * put below is guarded against a null message.
     */
    private Map<Integer, MessageInfo> lastMessageCache = new ConcurrentHashMap<>();

    @Override
    public void initSDK(UserInfo user) {
        // Any exception from the steps below is logged and swallowed, so the caller gets no signal
        // that initialization failed.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initSDK user:" + user.toString());
            }
            // The user is stored before initSDKInternal because later steps, such as the
            // visibility recovery in afterInitConfig, read the current user id.
            UserManager.getInstance().setCurrentUser(user);
            initSDKInternal();

            if (SwitchManager.get().isUpdateChannelEnable()) {
                updateChannel(INIT_TYPE, user);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "initSDK err:", e);
        }
    }

    @Override
    public void updateUser(UserInfo user) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateUser user:" + user.toString());
        }
        UserInfo oldUser = UserManager.getInstance().getCurrentUser();
        // A missing previous user is only reported; the update still goes ahead and the old
        // alliance id is treated as "".
        if (oldUser == null && ChatApiManager.getInstance().getDot().isDotEnable()) {
            ChatApiManager.getInstance().getDot().dotError(TAG, "updateUser oldUser is null! " + user.toString());
        }
        // With no previous user the old id is "", so any non-empty new alliance id counts as a
        // change. For example, null old user and new id "123" triggers the history reload below.
        final String oldAllianceId = oldUser == null ? "" : oldUser.getAllianceId();

        // Must run before setCurrentUser: the check compares the incoming user with the stored
        // one, and after the swap it would compare the new user with itself and never refresh.
        boolean needRefreshChannelFragment = isNeedRefreshChannelFragment(user);
        UserManager.getInstance().setCurrentUser(user);
        UserManager.getInstance().updateOrInsertUserInfo(user);
        // Sends the enabled channel types to the Unity side on every update, not only when
        // something changed.
        updateChannelTypeList(user);

        ChatTabManager.get().updateTabList();
        if (needRefreshChannelFragment && ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().refreshAllChatChannel();
        }
        DynamicUIManager.getInstance().update();
        ChatApiManager.getInstance().getUserOpApi().updateUser(user);

        // A null alliance id skips the reload entirely, but a change from a non-empty id to ""
        // counts as a change.
        if (user.getAllianceId() != null) {
            final boolean isAllianceIdChange = !user.getAllianceId().equals(oldAllianceId);
            if (isAllianceIdChange) {
                final long start = SystemClock.elapsedRealtime();
                // Built after setCurrentUser, so the query uses the new user's id together with
                // the last history time kept in persistence.
                final HistoryParam entity = new HistoryParam(ChatCommonManager.getInstance().getAppId(),
                        UserManager.getInstance().getCurrentUserId(),
                        ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
                // Fire-and-forget on the io scheduler: success is only logged, and only a failure
                // has any effect, through the fail flag and failDot.
                ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(entity).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                SDKLog.d(TAG, "result:" + result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                                // The history-fail flag is stored only when this switch is on;
                                // otherwise the failure is just reported.
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                                // start is the elapsedRealtime reading taken before the request
                                // and goes into the report's "time" field as that start value, not
                                // as a duration. A null result means the error-code fields are
                                // left out.
                                failDot(entity, null, start);
                            }
                        });
                // The alliance view refreshes right after the query is started, without waiting
                // for the query to finish.
                if (ChatFragmentManager.get().getChatMainFragment() != null) {
                    ChatFragmentManager.get().getChatMainFragment().refreshAllianceAfterChanged();
                }
            }
        }

        if (SwitchManager.get().isUpdateChannelEnable()) {
            updateChannel(UPDATE_TYPE, user);
        }

        if (ChatApiManager.getInstance().getDot().isDotEnable()) {
            ChatApiManager.getInstance().getDot().dot("eckuserupdate", user);
        }
    }

    /**
     * Builds one history-failure report, and only when history reporting is enabled. Each group of
     * fields is added only when its source exists: request fields need entity, serverId needs a
     * current user, and code and description need result. updateUser passes a null result, so its
     * reports carry no error code.
     */
    private void failDot(HistoryParam entity, Result<HistoryMessageResponse> result, long time) {
        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            Map<String, Object> param = new HashMap<>();

            if (entity != null) {
                param.put("userId", entity.getUserId());
                param.put("appId", entity.getAppId());
                param.put("lastTime", entity.getLastTime());
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                param.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            param.put("time", time);
            param.put("domain", ChatConstUrl.getHistoryUrl());
            if (result != null) {
                param.put("erroCode", result.getCode());
                param.put("description", result.getMessage());
            }

            // Network fields are optional: any exception while reading the connectivity service is
            // swallowed and the report is sent without netType and netStatus.
            try {
                ConnectivityManager cm = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                // With no active network the net fields are left out, and their absence in the
                // report is the sign that the device was offline.
                if (networkInfo != null) {
                    param.put("netType", networkInfo.getType());
                    param.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {

            }

            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, param);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + param.toString());
            }
        }
    }

    /**
     * Reconciles the locally stored channel id for each channel type with the ids in the user's
     * extra channelList. Each key is a channel type as a decimal string and each value is an
     * object holding "channelId". When a local id exists and differs, the old channel is deleted
     * and the server id is stored; when no local id exists, the server id is stored; otherwise
     * nothing changes. For example, key "3", local "a", server "b" deletes channel a of type 3 and
     * stores b.
     */
    private void updateChannel(int type, UserInfo user) {
        CommonConfigManager commonConfigManager = ChatCommonManager.getInstance().getConfigManager();
        if (user != null && user.getExtra() != null && user.getExtra().getChannelList() != null) {
            HashMap<String, Object> channelList = user.getExtra().getChannelList();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, (type == INIT_TYPE ? INIT_TAG : UPDATE_TAG) + " channelList = " + channelList);
            }
            if (channelList != null) {
                try {
                    // The map goes through JSONObject and ECKMapJsonUtil so that nested values
                    // come back as maps, which the cast at each entry relies on.
                    JSONObject jsonObject = new JSONObject(channelList);
                    Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(jsonObject);
                    if (map != null) {
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (entry != null) {
                                String key = entry.getKey();
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.e(TAG, "key = " + key + ", value = " + entry.getValue());
                                }
                                // Each value is cast to HashMap, so every channelList entry is
                                // expected to be a JSON object; only JSONException is caught
                                // around this loop.
                                HashMap<String, Object> value = (HashMap<String, Object>) entry.getValue();
                                if (value != null && value.containsKey("channelId")) {
                                    String preLocalChannelId = commonConfigManager.getChannelIdByChannelType(key);
                                    String channelId = (String) value.get("channelId");
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.e(TAG, "preLocalChannelId = " + preLocalChannelId + " channelId = " + channelId);
                                    }
                                    if (!TextUtils.isEmpty(preLocalChannelId) && !TextUtils.isEmpty(channelId) && !channelId.equals(preLocalChannelId)) {
                                        // 删除本地channelId对应的频道
                                        ChannelInfoWrapper channelInfoWrapper = new ChannelInfoWrapper(new ChannelInfo(preLocalChannelId, ChannelType.fromInt(Integer.valueOf(key))));
                                        ChannelManager.getInstance().deleteChannelByChannelType(channelInfoWrapper);
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.e(TAG, "preLocalChannelId = " + preLocalChannelId + ", channelType = " + ChannelType.fromInt(Integer.valueOf(key)));
                                        }
                                        // 服务器配置的channelId和通过channelType找到的channelId不同，以服务器配置的为准
                                        commonConfigManager.restoreChannelIdByChannelType(key, channelId);
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.e(TAG, "restoreChannelIdByChannelType channelId = " + channelId + ", channelType = " + ChannelType.fromInt(Integer.valueOf(key)));
                                        }
                                    } else if (TextUtils.isEmpty(preLocalChannelId) && !TextUtils.isEmpty(channelId)) {
                                        commonConfigManager.restoreChannelIdByChannelType(key, channelId);
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.e(TAG, "restoreChannelIdByChannelType channelId = " + channelId + ", channelType = " + ChannelType.fromInt(Integer.valueOf(key)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns true only when a previous user exists and one of alliance name, user name, photo URL
     * or the extra object differs. A field counts as changed only when the new value is non-null,
     * so sending null never triggers a refresh. For example, old name "A" and new "B" gives true;
     * new name null with everything else equal gives false.
     */
    private boolean isNeedRefreshChannelFragment(UserInfo user) {
        boolean needRefresh = false;
        UserInfo oldUserInfo = UserManager.getInstance().getCurrentUser();
        if (oldUserInfo != null && user != null) {
            String oldAllianceName = oldUserInfo.getAllianceName();
            String oldUsername = oldUserInfo.getUserName();
            String oldAvatarUrl = oldUserInfo.getPhotoUrl();
            UserExtraInfo oldExtra = oldUserInfo.getExtra();

            String allianceName = user.getAllianceName();
            String username = user.getUserName();
            String avatarUrl = user.getPhotoUrl();
            UserExtraInfo newExtra = user.getExtra();

            boolean allianceChange = allianceName != null && !allianceName.equals(oldAllianceName);
            boolean usernameChange = username != null && !username.equals(oldUsername);
            boolean avatarChange = avatarUrl != null && !avatarUrl.equals(oldAvatarUrl);

            // The extra object is compared with UserExtraInfo.equals, so the result depends on how
            // that class defines equality.
            boolean extraInfoChange = newExtra != null && !newExtra.equals(oldExtra);
            needRefresh = allianceChange || usernameChange || avatarChange || extraInfoChange;
        }
        return needRefresh;
    }

    /**
     * Builds the channel-type list that goes to the Unity side. Battlefield and plunder types are
     * included only when both their switch is on and the user has a non-empty chat id for them.
     * COUNTRY, ALLIANCE, GROUP and SINGLE are always appended last, in that order. The list is
     * sent as List.toString text such as "[a, b, c]", and nothing is sent when the user or its
     * extra is null.
     */
    private void updateChannelTypeList(UserInfo user) {
        if (user != null && user.getExtra() != null) {
            List<Integer> channelTypeList = new ArrayList<>();
            // The season id is read straight from extra, while the other ids come through
            // UserManager helpers that take the whole user.
            String seasonChatId = user.getExtra().getSeasonChatId();
            String corpsChatId = UserManager.getInstance().getCorpsChatId(user);
            String tvtChatId = UserManager.getInstance().getTvtChatId(user);
            String campChatId = UserManager.getInstance().getCampChatId(user);
            String plunderLandChatId = UserManager.getInstance().getPlunderLandChatId(user);

            if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(seasonChatId)) {
                int cType = ChannelType.BATTLEFIELD_KVK.value();
                channelTypeList.add(cType);
            }
            if (SwitchManager.get().isTwdBattlefieldCorpsenable() && !TextUtils.isEmpty(corpsChatId)) {
                int cType = ChannelType.BATTLEFIELD_CORPS.value();
                channelTypeList.add(cType);
            }
            if (SwitchManager.get().isTwdBattlefieldTvtenable() && !TextUtils.isEmpty(tvtChatId)) {
                int cType = ChannelType.BATTLEFIELD_TVT.value();
                channelTypeList.add(cType);
            }
            if (SwitchManager.get().isTwdBattlefieldCampenable() && !TextUtils.isEmpty(campChatId)) {
                int cType = ChannelType.BATTLEFIELD_CAMP.value();
                channelTypeList.add(cType);
            }
            if (SwitchManager.get().isPlunderLandEnable() && !TextUtils.isEmpty(plunderLandChatId)) {
                int cType = ChannelType.PLUNDER_LAND.value();
                channelTypeList.add(cType);
            }

            int cType = ChannelType.COUNTRY.value();
            channelTypeList.add(cType);

            cType = ChannelType.ALLIANCE.value();
            channelTypeList.add(cType);

            cType = ChannelType.GROUP.value();
            channelTypeList.add(cType);

            cType = ChannelType.SINGLE.value();
            channelTypeList.add(cType);

            UnityManager.get().getAPI().updateChannelTypeList(channelTypeList.toString());
        }
    }

    @Override
    public void showChatFragment(Activity activity, int channelType, String channelId) {

    }

    @Override
    public void showChatActivity(Activity activity, int channelType, String channelId) {
        if ((activity != null) && activity.isFinishing()) {
        }
    }

    @Override
    public String queryLastMessage(int channelType, String channelId) {
        final MessageInfo messageInfo = _queryLastMessage(channelType, channelId);
        if (messageInfo == null) {
            return null;
        }
        return GameMessage.wrapJSON(messageInfo);
    }

    @Override
    public String queryLastMessage(int chatTab) {
        // 当缓存中找不到时，尝试从频道中查询是否有消息
        if (!lastMessageCache.containsKey(chatTab)) {
            if (ChatTab.COUNTRY.value() == chatTab) {
                MessageInfo msg = _queryLastMessage(ChannelType.COUNTRY.value(), null);
                if (msg != null) {
                    lastMessageCache.put(chatTab, msg);
                }
            } else if (ChatTab.ALLIANCE.value() == chatTab) {
                MessageInfo msg = _queryLastMessage(ChannelType.ALLIANCE.value(), null);
                if (msg != null) {
                    lastMessageCache.put(chatTab, msg);
                }
            } else if (ChatTab.BATTLEFIELD.value() == chatTab) {
                MessageInfo msg = _queryLastMessage(ChannelType.BATTLEFIELD_KVK.value(), null);
                if (msg != null) {
                    lastMessageCache.put(chatTab, msg);
                }
            } else if (ChatTab.BATTLEFIELD_CORPS.value() == chatTab) {
                MessageInfo msg = _queryLastMessage(ChannelType.BATTLEFIELD_CORPS.value(), null);
                if (msg != null) {
                    lastMessageCache.put(chatTab, msg);
                }
            } else if (ChatTab.BATTLEFIELD_CAMP.value() == chatTab) {
                MessageInfo msg = _queryLastMessage(ChannelType.BATTLEFIELD_CAMP.value(), null);
                if (msg != null) {
                    lastMessageCache.put(chatTab, msg);
                }
            } else if (ChatTab.BATTLEFIELD_TVT.value() == chatTab) {
                MessageInfo msg = _queryLastMessage(ChannelType.BATTLEFIELD_TVT.value(), null);
                if (msg != null) {
                    lastMessageCache.put(chatTab, msg);
                }
            } else if (ChatTab.PLUNDER_LAND.value() == chatTab) {
                MessageInfo msg = _queryLastMessage(ChannelType.PLUNDER_LAND.value(), null);
                if (msg != null) {
                    lastMessageCache.put(chatTab, msg);
                }
            }
        }
        // Reached both on a cache hit and after a fill above; a tab with no entry falls through to
        // null.
        if (lastMessageCache.containsKey(chatTab)) {
            final MessageInfo messageInfo = lastMessageCache.get(chatTab);
            if (messageInfo != null) {
                String result = GameMessage.wrapJSON(messageInfo);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "queryLastMessage result:" + result);
                }
                return result;
            }
        }

        return null;
    }

    @Override
    public void sendMessage(int channelType, String channelId, String content, int contentType, String ext, int commandId, String data) {
        ChannelType type = ChannelType.fromInt(channelType);
        ChannelInfoWrapper channelInfoWrapper;
        if (ChannelManager.isSpecialChannel(type)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(type);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, type);
        }
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            // ext is parsed with the expose-aware JSON helper, so only fields marked for exposure
            // in MessageInfoExtra are filled.
            MessageInfoExtra extra = JSONHelper.fromJsonRequireExpose(ext, MessageInfoExtra.class);
            JSONObject json = null;
            // Empty or malformed data leaves json null; the message is still sent, just without
            // game data.
            try {
                if (!TextUtils.isEmpty(data)) {
                    json = new JSONObject(data);
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "sendMessage err:", e);
                }
            }
            channelInfoWrapper.sendGameMessage(content, contentType, extra, commandId, json);
        }
    }

    @Override
    public void sendMessage(int channelType, String channelId, String content, int contentType, MessageInfoExtra ext,
                            int commandId, JSONObject data) {
        ChannelType type = ChannelType.fromInt(channelType);
        ChannelInfoWrapper channelInfoWrapper;
        if (ChannelManager.isSpecialChannel(type)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(type);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, type);
        }
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            channelInfoWrapper.sendGameMessage(content, contentType, ext, commandId, data);
        }

    }

    @Override
    public void shareMessage(Activity activity, String content, int contentType, String ext, int commandId,
                             String data, boolean isRecursion, boolean isFinish) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "shareMessage" +
                    " content: " + content + ", showType: " + contentType + ", extra: " + ext +
                    ", gameType: " + commandId + ", gameExtra: " + data + ",isSupportMultiple = " + isRecursion + ",isBackGame = " + isFinish);
        }
        ChatFragmentManager.addShareToChatView(activity, content, contentType, ext, commandId, data, isRecursion, isFinish);
    }

    @Override
    public String queryChannelTypeList() {
        List<Integer> channelTypeList = ChannelManager.getInstance().getChannelListTypes();
        if (channelTypeList != null) {
            return channelTypeList.toString();
        } else {
            return "";
        }
    }

    @Override
    public String queryHistoryMessage(int channelType, final String channelId, long time, int count, boolean reverse) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage" +
                    " channelType:" + channelType + ", channelId:" + channelId +
                    ", time:" + time + ", count:" + count + ", reverse:" + reverse);
        }
        ChannelInfo channelInfo = null;
        // With this switch on, the channel is read from the database by type, and special types
        // use their canonical id from ChannelHelper instead of the caller's id; otherwise the
        // in-memory channel lookup is used.
        if (SwitchManager.get().isAndroidQueryHistoryOptEnable()) {
            ChannelType type = ChannelType.fromInt(channelType);
            String requsetChannelId = channelId;
            if (ChannelManager.isSpecialChannel(type)) {
                requsetChannelId = ChannelHelper.getChannelId(type);
            }
            channelInfo = DBQuery.querySpecialChannel(channelType, requsetChannelId);
        } else {
            channelInfo = ChannelInfoWrapper.getChannelInfo(channelType, channelId);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage getChannelInfo end");
        }
        if (channelInfo == null) {
            return null;
        }
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        if (count <= 0) {
            count = 100;
        }
        List<MessageInfo> msgList = queryHistoryMessageFromCache(channelInfo, time, count);
        // Example: count 20 with 15 cached matches asks the database for 5 more; after merging, up
        // to 20 remain, or fewer if some database rows duplicate cached ones.
        if (msgList.size() < count) {
            // local需要获取的本地消息数
            int local = count - msgList.size();

            long olderTime = time;
            if (!msgList.isEmpty()) {
                // The first cached element becomes the database cutoff, so the database is asked
                // only for messages before the cache window. The cache filter uses sendLocalTime,
                // while this cutoff uses serverTime.
                olderTime = msgList.get(0).getServerTime();
            }
            List<MessageInfo> msgList1 = queryHistoryMessageFromDB(channelInfo, olderTime, local);

            msgList = mergeMessageList(msgList, msgList1);
        }

        // The list is sorted only after merging, because cached and database messages arrive in
        // separate orders.
        Collections.sort(msgList, MessageInfo.DES_COMPARATOR);
        if (msgList.size() > count) {
            // The trimmed range is copied into its own list so that the later reverse and
            // serialization do not work on a view of the larger list.
            msgList = new ArrayList<>(msgList.subList(0, count));
        }
        if (!reverse) {
            Collections.reverse(msgList);
        }
        List<GameMessage> unityMessageList = new ArrayList<>(msgList.size());
        for (MessageInfo item : msgList) {
            unityMessageList.add(GameMessage.wrap(item));
        }
        String json = JSONHelper.toJson(unityMessageList);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "json:" + json);
        }
        return json;
    }

    /**
     * The source list is chosen by a switch; null entries are skipped and only messages with
     * sendLocalTime at or before time are kept. When more than count match, the last count are
     * returned. For example, 150 matches with count 100 gives elements 50 to 149.
     */
    private List<MessageInfo> queryHistoryMessageFromCache(ChannelInfo channelInfo, long time, int count) {
        List<MessageInfo> msgList = new ArrayList<>(count);
        List<MessageInfo> boundedMessages = SwitchManager.get().isClearChannelInfoMsgListCacheOptEnable() ? channelInfo.getMessageList() :
                channelInfo.getMessages().getList();
        for (MessageInfo item : boundedMessages) {
            if (item == null) {
                continue;
            }
            if (item.getSendLocalTime() <= time) {
                msgList.add(item);
            }
        }
        if (msgList.size() > count) {
            return msgList.subList(msgList.size() - count, msgList.size());
        }
        return msgList;
    }

    /**
     * A null or empty database result gives an empty list. The database is asked for count rows
     * and the result is trimmed to the first count in case more come back.
     */
    private List<MessageInfo> queryHistoryMessageFromDB(ChannelInfo channelInfo, long time, int count) {
        List<MessageInfo> msgList = new ArrayList<>(count);
        List<MessageInfo> tempList = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelInfo, time, count);
        if (tempList != null && !tempList.isEmpty()) {
            msgList.addAll(tempList);
        }
        if (msgList.size() > count) {
            return msgList.subList(0, count);
        }
        return msgList;
    }

    /**
     * Every element of list is kept; an element of list1 is added only when no element of list is
     * the same message by isSameMessage. Duplicates within list1 itself are not checked. Each
     * check scans list in full, so the cost grows with the product of the two sizes.
     */
    private List<MessageInfo> mergeMessageList(List<MessageInfo> list, List<MessageInfo> list1) {
        int size = list.size() + list1.size();
        List<MessageInfo> dest = new ArrayList<>(size);
        dest.addAll(list);
        for (MessageInfo item : list1) {
            if (!isContainMessageList(list, item)) {
                dest.add(item);
            }
        }
        return dest;
    }

    /**
     * A null message or null list counts as not contained, so mergeMessageList keeps such an
     * element.
     */
    private boolean isContainMessageList(List<MessageInfo> list, MessageInfo message) {
        if (message == null || list == null) {
            return false;
        }
        for (MessageInfo item : list) {
            if (message.isSameMessage(item)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateLastMessage(MessageInfo messageInfo) {
        if (messageInfo == null) return;
        ChannelType channelType = messageInfo.getChannelType();
        if (channelType == null) return;
        if (ChannelType.COUNTRY == channelType) {
            lastMessageCache.put(ChatTab.COUNTRY.value(), messageInfo);
        } else if (ChannelType.ALLIANCE == channelType) {
            lastMessageCache.put(ChatTab.ALLIANCE.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldKvkenable() &&
                ChannelType.BATTLEFIELD_KVK == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldCorpsenable()  &&
                ChannelType.BATTLEFIELD_CORPS == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_CORPS.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldTvtenable()  &&
                ChannelType.BATTLEFIELD_TVT == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_TVT.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldCampenable()  &&
                ChannelType.BATTLEFIELD_CAMP == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_CAMP.value(), messageInfo);
        } else if (SwitchManager.get().isPlunderLandEnable() && ChannelType.PLUNDER_LAND == channelType) {
            lastMessageCache.put(ChatTab.PLUNDER_LAND.value(), messageInfo);
        } else if (ChannelType.SINGLE == channelType || ChannelType.GROUP == channelType
                || ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType) {
            lastMessageCache.put(ChatTab.CUSTOM.value(), messageInfo);
        }
    }

    @Override
    public boolean isInChat(Activity activity) {
        boolean isInChat = BaseFragment.sCount > 0;
        if (isInChat) {
            FrameLayout frameLayout = ChatFragmentManager.get().getChatFrameLayout();
            if (frameLayout != null) {
                isInChat = frameLayout.getVisibility() == View.VISIBLE;
            } else {
                isInChat = false;
            }
        }
        return isInChat;
    }

    @Override
    public void updateAllianceInfo(String allianceInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateAllianceInfo allianceInfo: " + allianceInfo);
        }
        AllianceManager.getInstance().updateAllianceInfo(allianceInfo);
    }

    @Override
    public void reportAvatar(String userId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reportAvatar userId: " + userId);
        }
        // Fire-and-forget: the request is resubscribed up to 3 times, a final error becomes false,
        // and the result is not used.
        ChatApiManager.getInstance().getChatOp().reportPhoto(userId)
                .retry(3).onErrorReturnItem(false)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
            }
        });
    }

    @Override
    public void destroySDK(boolean isLogout) {
        // 清空数据
        lastMessageCache.clear();
        ChatFragmentManager.get().onCloseStack();
        // the next user's init registers it again: a login answered before that init is not told twice
        ChatCommonManager.getInstance().getLoginManager().unregisterListener(ChatApiManager.getInstance().getLoginHandler());
        ChatCommonManager.getInstance().destroy();
        ChannelManager.destroy();
        UserManager.getInstance().destroy();
        DBManager.getInstance().closeDB();
    }

    @Override
    public void notifyDynamicEmojiState(String emojiStateJson) {
        if (!TextUtils.isEmpty(emojiStateJson)) {
            List<EmojiState> emojiStateList = JSONHelper.fromJson(emojiStateJson, new TypeToken<ArrayList<EmojiState>>() {
            }.getType());
            if (emojiStateList != null) {
                EmojiManager.getInstance().notifyDynamicEmojiState(emojiStateList);
            }
        }
    }

    @Override
    public void updateUserSetPushSwitch(String pushListJson) {
        if (SwitchManager.get().isupdateUserSetPushSwitchEnable()) {
            if (!TextUtils.isEmpty(pushListJson)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "reportAvatar userId: " + UserManager.getInstance().getCurrentUserId());
                }
                ChatApiManager.getInstance().getChatOp().updateUserSetPushSwitch(new UpdateSetUserSwitchParam(pushListJson,
                        ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId()))
                        .retry(3).onErrorReturnItem(false).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                });
            }
        }
    }

    @Override
    public void notifyApkChannel(String channel) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyApkChannel:" + channel);
        }
        ApkChannelManager.getInstance().setChannel(channel);
    }

    @Override
    public void updateRedEnvelopeStatus(String numJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateRedEnvelopeStatus numJson:" + numJson);
        }
        RedPackageManager.getInstance().updateRedEnvelopeStatus(numJson);
    }

    @Override
    public void showChatChannelListForSelect() {
        if (SwitchManager.get().isRedPackageEnable()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "showChatChannelListForSelect");
            }
            if (ChatCommonManager.getInstance().getActivity() != null) {
                ChatFragmentManager.addShareToChatView(ChatCommonManager.getInstance().getActivity(),
                        0, "", 9, null,
                        0, null, true, false);
            }
        }
    }

    @Override
    public void updateVoiceBtnStatus(boolean enable) {
        // Without the voice-optimize switch, the requested button state is dropped.
        if (SwitchManager.get().isVoiceOptimizeEnable()) {
            ChatUIManager.get().updateVoiceBtnStatus(enable);
        }
    }

    @Override
    public void showToast(String message) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "message:" + message);
        }
        ToastUtil.showShortToastCenter(message);
    }

    @Override
    public void gameCallChat(String name, String data) {
        GameMethodDispatcher.getInstance().dispatchMethod(name, data);
    }

    @Override
    public void jumpRedEnvelope(String numJson, boolean isAutoOpen, float openScale) {
        RedPackageManager.getInstance().jumpRedEnvelope(numJson, isAutoOpen, openScale);
    }

    @Override
    public void hideChat(boolean isHide) {
        ChatFragmentManager.get().hideChatFrameLayout(isHide);
    }

    @Override
    public void jumpRedEnvelope(String numJson) {
        RedPackageManager.getInstance().jumpRedEnvelope(numJson, true, 1f);
    }

    @Override
    public void switchRedPackagePosition(boolean isLeft) {
        ChatFragmentManager.switchRedPackagePosition(isLeft);
    }

    /**
     * Special channel types are resolved by type alone, and channelId matters only for the others.
     * Null is returned when the wrapper or its channel info is missing, or when the channel has no
     * last message.
     */
    private MessageInfo _queryLastMessage(int channelType, String channelId) {
        ChannelType type = ChannelType.fromInt(channelType);
        ChannelInfoWrapper channelInfoWrapper;
        if (ChannelManager.isSpecialChannel(type)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(type);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, type);
        }
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            return channelInfoWrapper.channelInfo.getLastMessage();
        }
        return null;
    }

    /**
     * Two start-up paths chosen by a switch. With it on, config loads asynchronously and
     * afterInitConfig then prepares the database and channel list on an io thread before tryLogin,
     * while the UI managers initialize right away on the calling thread. With it off, everything
     * runs inline and initConfig's success callback calls tryLogin. Both paths register
     * UserManager as a destroyed-user listener.
     */
    private void initSDKInternal() {
        if (SwitchManager.get().isInitDbOpEnable()) {
            final Context context = ChatCommonManager.getInstance().getContext();
            // afterInitConfig runs only when the config Single emits success; this subscription
            // supplies no error handler of its own.
            ChatApiManager.getInstance().getConfigManager().initConfig().subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    afterInitConfig(context);
                }
            });
            DestroyedUserManager.getInstance().addListener(UserManager.getInstance());

            // ChatUIManager 在当前线程初始化
            ChatUIManager.get().init(context);
            // A failure in DynamicUIManager.init is swallowed so that ImageLoader is still
            // initialized.
            try {
                DynamicUIManager.getInstance().init(context);
            } catch (Exception e) {

            }
            ImageLoader.getInstance().init(context);
        } else {
            // 初始化配置
            initConfig();

            Context context = ChatCommonManager.getInstance().getContext();
            DBManager.getInstance().initDB(context);
            ChatUIManager.get().init(context);
            try {
                DynamicUIManager.getInstance().init(context);
            } catch (Exception e) {

            }
            ImageLoader.getInstance().init(context);
            ChannelHelper.initChannelList();

            // Same optional debug and BI set-up as in afterInitConfig, but here it runs on the
            // calling thread.
            if (SwitchManager.get().isConversationInitOrderBugFixEnable()) {
                ChatApiManager.getInstance().getConfigManager().initDebug();
            }

            if (SwitchManager.get().isBiEnable()) {
                ChatApiManager.getInstance().getDot().initBI(ChatCommonManager.getInstance().getContext());
            }
            DestroyedUserManager.getInstance().addListener(UserManager.getInstance());
        }
    }

    /**
     * Runs the heavier set-up on an io thread, then calls tryLogin on the main thread. Visibility
     * recovery runs first, using the config just loaded. Exceptions from channel-list or BI set-up
     * are caught and logged, and success is still emitted; an exception from recovery or initDB
     * lands in onError, which also calls tryLogin. Login is therefore tried whether or not the
     * database opened.
     */
    private void afterInitConfig(final Context context) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initConfig success, tryLogin");
        }
        Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                if (SwitchManager.get().isAndroidUserHideSettingRecoverEnable()) {
                    recoverLocalChannelVisibilityConfig();
                    recoverLocalGameTypeVisibilityConfig();
                }
                DBManager.getInstance().initDB(context);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "subscribe initDB");
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "initChannelList");
                }
                try {
                    ChannelHelper.initChannelList();
                    if (SwitchManager.get().isConversationInitOrderBugFixEnable()) {
                        ChatApiManager.getInstance().getConfigManager().initDebug();
                    }
                    if (SwitchManager.get().isBiEnable()) {
                        ChatApiManager.getInstance().getDot().initBI(ChatCommonManager.getInstance().getContext());
                    }
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, e.getMessage());
                    }
                }
                emitter.onSuccess(new Object());
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onSubscribe ");
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        tryLogin();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onError ");
                        }
                        tryLogin();
                    }
                });
    }

    /**
     * Resets local channel visibility entries whose value is "1" to "0" when their channel type is
     * missing from the remote list of user-modifiable types. It does nothing when either side is
     * empty, so an empty remote list leaves local choices as they are. For example, local
     * {"3":"1","5":"1"} with remote [3] sets "5" to "0". Local keys must parse as integers.
     */
    private void recoverLocalChannelVisibilityConfig() {
        List<Integer> remotePrivateList = ChatApiManager.getInstance().getConfigManager().getConfig()
                .getUserModifyChannelVisibility();
        Map<String, String> localPrivateList = LocalConfig.getChannelVisibilityConfig(
                ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId());
        if (remotePrivateList.isEmpty() || localPrivateList.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : localPrivateList.entrySet()) {
            if ("1".equals(entry.getValue()) && !remotePrivateList.contains(Integer.parseInt(entry.getKey()))) {
                LocalConfig.updateChanelConfigByUser(
                        ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId(),
                        entry.getKey(), "0"
                );
            }
        }
    }

    /**
     * Same rule as the channel version, applied to game types: the remote ModifyGameTypeInfo
     * entries are first reduced to their integer game types, then local "1" entries missing from
     * that set are reset to "0".
     */
    private void recoverLocalGameTypeVisibilityConfig() {
        List<ChatConfig.ModifyGameTypeInfo> remotePrivateList = ChatApiManager.getInstance().getConfigManager().getConfig()
                .getUserModifyGameTypeVisibility();
        Map<String, String> localPrivateList = LocalConfig.getGameTypeVisibilityConfig(
                ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId());
        if (remotePrivateList.isEmpty() || localPrivateList.isEmpty()) {
            return;
        }
        List<Integer> remotePrivateGameTypes = new ArrayList<>();
        for (ChatConfig.ModifyGameTypeInfo info : remotePrivateList) {
            remotePrivateGameTypes.add(info.getGameType());
        }
        for (Map.Entry<String, String> entry : localPrivateList.entrySet()) {
            if ("1".equals(entry.getValue()) && !remotePrivateGameTypes.contains(Integer.parseInt(entry.getKey()))) {
                LocalConfig.updateGameTypeConfigByUser(
                        ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId(),
                        entry.getKey(), "0"
                );
            }
        }
    }

    /**
     * Used only by the inline start-up path; login is attempted only after a successful config
     * emission.
     */
    private void initConfig() {
        ChatApiManager.getInstance().getConfigManager().initConfig().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "initConfig success, tryLogin");
                }
                tryLogin();
            }
        });
    }

    /**
     * Registers the transport message handler, then either reports login success at once when
     * already logged in or starts a login. When the reconnect switch is on, the login listener is
     * registered every time, before the check, so it also hears later logins. When it is off, it
     * is registered only on the not-yet-logged-in branch. Finally, it optionally adds the
     * server-time socket listener and passes on the permission-tips flag.
     */
    private void tryLogin() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConfigResult after tryLogin:");
        }
        ChatCommonManager.getInstance().getTransport().registerMessageHandler(
                ChatTransportManager.getInstance().getHandler());
        if (SwitchManager.get().isFixSocketReconnectLoadHistoryBugFixenable()) {
            ChatCommonManager.getInstance().getLoginManager().registerListener(
                    ChatApiManager.getInstance().getLoginHandler());
        }
        if (ChatCommonManager.getInstance().getLoginManager().isLogin()) {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "tryLogin:onLoginSuccess()");
            }
            // Already logged in, so no login event will arrive for this start-up; the handler is
            // invoked directly instead.
            ChatApiManager.getInstance().getLoginHandler()
                    .onLoginSuccess();

        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "tryLogin:noLoginSuccess()");
            }
            if (!SwitchManager.get().isFixSocketReconnectLoadHistoryBugFixenable()) {
                ChatCommonManager.getInstance().getLoginManager().registerListener(
                        ChatApiManager.getInstance().getLoginHandler());
            }
            ChatCommonManager.getInstance().tryLogin();
        }
        if (SwitchManager.get().isDurationBetweenMsgSendAndReceiveEnable()) {
            ChatCommonManager.getInstance().getTransport().addWebSocketListener(
                    ChatApiManager.getInstance().getSyncServerTimeWebSocketListener()
            );
        }
        PermissionHelper.isOptimizePermissionTipsEnable(SwitchManager.get().isOptimizePermissionTipsEnable());
    }
}
