/*
 * Fetches chat history from a server with Retrofit and RxJava, and applies each returned channel
 * to local channel, message and user state. The constructor picks an OkHttp client and a Gson
 * converter from feature switches. It builds the history service and, when a switch allows, a
 * second service used for offline messages. Each queryHistoryMessage overload maps the HTTP result
 * to a Boolean, reports failures through failDot or failDotNew, and hands the data to
 * onHandlerHistory or onHandlerHistoryNew, which walk the channels one by one. The lastTimeStamp
 * field, written when a query is made, is read later by requestOfflineKickMessage, which
 * onHandlerHistoryNew starts at its end when the offline-kick switch is on.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.api.ChatHistoryApi;
import com.dalrolio.ecg.chat.service.model.HistoryChannel;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.service.model.RequestUserOfflineMsgs;
import com.dalrolio.ecg.chat.service.model.UserOfflineMsgResponse;
import com.dalrolio.ecg.chat.service.typeadapter.BigDecimalTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.BooleanTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.DoubleTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.FloatTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.IntegerTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.JSONObjectTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.LongTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.MapTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.StringTypeAdapter;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 查询游戏聊天历史消息
 * 
 */
public class ChatHistoryApiImpl implements ChatHistoryApi
{

	/**
	 * Built once in the constructor against ChatConstUrl.getHistoryUrl(); the overload that takes
	 * a domain builds its own local service instead of using this one.
	 */
	private final ChatHistoryService service;
	private static final String TAG = "ChatHistoryApiImpl";
	/**
	 * Passed as both the first and the second argument of every dotError call made by the failure
	 * reporters.
	 */
	private static final String HISTORY_TAG = "history";
	/**
	 * Page size for offline message requests; a page holding exactly this many messages makes
	 * requestOfflineKickMessage ask again from the newly stored time.
	 */
	private static final int PAGE_SIZE = 100;
	/**
	 * Stays null unless the subsequent-optimize switch was on when this object was constructed;
	 * requestOfflineKickMessage checks for that and then answers false without a request.
	 */
	private ChatCommonService chatCommonService = null;
	/**
	 * The lastTime of the most recent HistoryParam given to either queryHistoryMessage overload;
	 * requestOfflineKickMessage falls back to it when no offline time has been persisted yet.
	 */
	private long lastTimeStamp = 0;

	public ChatHistoryApiImpl() {

		// The same client choice is repeated in the domain overload, so both paths send over the
		// same kind of client when the switch has the same value.
		final OkHttpClient okHttpClient;
		if (SwitchManager.get().isSupportSwitchClientEnable()) {
			okHttpClient = HttpManager.getInstance().getFetchHistoryClient();
		} else {
			okHttpClient = HttpManager.getInstance().getHttpClient();
		}
		Retrofit retrofit;
		// With the switch on, the converter uses the lenient custom adapters from getAdapterGson;
		// otherwise it uses a plain default Gson.
		if (SwitchManager.get().isGsonAdapterEnable()) {
			Gson gson = getAdapterGson();
			retrofit = new Retrofit.Builder()
					.baseUrl(ChatConstUrl.getHistoryUrl())
					.client(okHttpClient)
					.addConverterFactory(GsonConverterFactory.create(gson))
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
		} else {
			retrofit = new Retrofit.Builder()
					.baseUrl(ChatConstUrl.getHistoryUrl())
					.client(okHttpClient)
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
		}
		service = retrofit.create(ChatHistoryService.class);
		// The second service shares the client above but always uses the adapter Gson, so its
		// responses go through the same custom adapters whatever the Gson switch says.
		if (SwitchManager.get().isSubsequentOptimizeEnable()) {
			Gson gson = getAdapterGson();
			Retrofit chatCommonRetrofit = new Retrofit.Builder()
					.baseUrl(ChatConstUrl.getChatCommonUrl())
					.client(okHttpClient)
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.addConverterFactory(GsonConverterFactory.create(gson))
					.build();
			chatCommonService = chatCommonRetrofit
					.create(ChatCommonService.class);
		}
	}

	/**
	 * Builds a new Gson on every call, with custom adapters for boolean, int, long, float and
	 * double (primitive and boxed), String, BigDecimal and JSONObject. When the offline-kick
	 * switch is on, it also registers an adapter for Map<String, Object>, the element type that
	 * requestOfflineKickMessage iterates over in the offline message response. The JSONObject
	 * adapter is given a separate default Gson, not the one being built here.
	 */
	private Gson getAdapterGson() {
		if (SwitchManager.get().isOfflineKickMessageEnable()) {
			return new GsonBuilder()
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(boolean.class,
									Boolean.class, new BooleanTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(int.class, Integer.class,
									new IntegerTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(long.class, Long.class,
									new LongTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(float.class, Float.class,
									new FloatTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(double.class,
									Double.class, new DoubleTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(String.class,
									new StringTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(BigDecimal.class,
									new BigDecimalTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(JSONObject.class,
									new JSONObjectTypeAdapter(new Gson())))
					.registerTypeAdapter(
							new TypeToken<Map<String, Object>>() {
							}.getType(), new MapTypeAdapter())
					.create();
		} else {
			// Same adapters as the branch above, except the Map<String, Object> adapter, which
			// only the offline-kick path registers.
			return new GsonBuilder()
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(boolean.class,
									Boolean.class, new BooleanTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(int.class, Integer.class,
									new IntegerTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(long.class, Long.class,
									new LongTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(float.class, Float.class,
									new FloatTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(double.class,
									Double.class, new DoubleTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(String.class,
									new StringTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(BigDecimal.class,
									new BigDecimalTypeAdapter()))
					.registerTypeAdapterFactory(
							TypeAdapters.newFactory(JSONObject.class,
									new JSONObjectTypeAdapter(new Gson())))
					.create();
		}
	}

	/**
	 * Picks the endpoint from the load-history-opt switch: the newer one returns a
	 * HistoryMessageResponse with user info, the older one returns a bare channel list. The Single
	 * emits false only when the result is null, marked failed or has no data. Otherwise it emits
	 * true, even when the toast-delay switch is on and a code other than 1 makes the data go
	 * unused.
	 */
	@Override
	public Single<Boolean> queryHistoryMessage(HistoryParam param) {
		// Taken when the Single is built, not when it is subscribed, so the logged duration also
		// counts any delay before subscription.
		final long start = SystemClock.elapsedRealtime();
		// Stored now, at call time, so a later requestOfflineKickMessage in this instance can
		// start from this time if nothing has been persisted.
		lastTimeStamp = param.getLastTime();
		if (SwitchManager.get().isLoadHistoryMsgOptEnable()) {
			return service
					.queryHistoryMessageNew(param.getAppId(),
							param.getUserId(), param.getTime(),
							param.getSign(), param.getLastTime())
					.map(new Function<Result<HistoryMessageResponse>, Boolean>() {
						@Override
						public Boolean apply(
								Result<HistoryMessageResponse> result)
								throws Exception {
							if (SDKLog.isDebugLoggable()) {
								SDKLog.d(
										TAG,
										"queryHistoryMessageNew duration = "
												+ (SystemClock
														.elapsedRealtime() - start));
							}
							// A failed result only sets the history-fail flag when the toast-delay
							// switch is on, but it is reported to failDotNew either way.
							if (result == null || result.isFailed()
									|| result.getData() == null) {
								if (SwitchManager.get()
										.isShowToastDelayDisable()) {
									ChatCommonManager.getInstance()
											.getConfigManager()
											.restoreIsHistoryFail(true);
								}
								// An empty domain marks a request made to the default base URL
								// from the constructor.
								failDotNew(param, result, start, "");
								return false;
							}
							// With the switch on, success also needs code 1 and the fail flag is
							// reset to false; with it off, any non-failed result with data is
							// handled whatever its code.
							if (SwitchManager.get().isShowToastDelayDisable()) {
								if (result.getCode() != 1) {
									ChatCommonManager.getInstance()
											.getConfigManager()
											.restoreIsHistoryFail(true);
									failDotNew(param, result, start, "");
								} else {
									ChatCommonManager.getInstance()
											.getConfigManager()
											.restoreIsHistoryFail(false);
									onHandlerHistoryNew(result.getData());
								}
							} else {
								onHandlerHistoryNew(result.getData());
							}
							return true;
						}
					});
		}
		// Older endpoint: the data is the channel list itself, with no sender info, so
		// onHandlerHistory has no users to insert.
		return service
				.queryHistoryMessage(param.getAppId(), param.getUserId(),
						param.getTime(), param.getSign(), param.getLastTime())
				.map(new Function<Result<List<HistoryChannel>>, Boolean>() {
					@Override
					public Boolean apply(Result<List<HistoryChannel>> result)
							throws Exception {
						if (SDKLog.isDebugLoggable()) {
							SDKLog.d(
									TAG,
									"queryHistoryMessage duration = "
											+ (SystemClock.elapsedRealtime() - start));
						}
						if (result == null || result.isFailed()
								|| result.getData() == null) {
							if (SwitchManager.get()
									.isShowToastDelayDisable()) {
								ChatCommonManager.getInstance()
										.getConfigManager()
										.restoreIsHistoryFail(true);
							}
							// failDot always reports ChatConstUrl.getHistoryUrl() as the domain,
							// unlike failDotNew, which takes the domain as an argument.
							failDot(param, result, start);
							return false;
						}
						if (SwitchManager.get().isShowToastDelayDisable()) {
							if (result.getCode() != 1) {
								ChatCommonManager.getInstance()
										.getConfigManager()
										.restoreIsHistoryFail(true);
								failDot(param, result, start);
							} else {
								ChatCommonManager.getInstance()
										.getConfigManager()
										.restoreIsHistoryFail(false);
								onHandlerHistory(result.getData());
							}
						} else {
							// 处理历史消息数据
							onHandlerHistory(result.getData());
						}
						return true;
					}
				});
	}

	/**
	 * Builds a fresh Retrofit and service on every call against the given domain, which Retrofit
	 * requires to be a base URL ending in a slash. It always calls the newer endpoint, whatever
	 * the load-history-opt switch says. Its result handling matches the newer branch of the
	 * one-argument overload, but failures are reported with this domain.
	 */
	@Override
	public Single<Boolean> queryHistoryMessage(final HistoryParam param,
			final String domain) {
		lastTimeStamp = param.getLastTime();
		final OkHttpClient okHttpClient;
		if (SwitchManager.get().isSupportSwitchClientEnable()) {
			okHttpClient = HttpManager.getInstance().getFetchHistoryClient();
		} else {
			okHttpClient = HttpManager.getInstance().getHttpClient();
		}
		Retrofit retrofit;
		if (SwitchManager.get().isGsonAdapterEnable()) {
			Gson gson = getAdapterGson();
			retrofit = new Retrofit.Builder().baseUrl(domain)
					.client(okHttpClient)
					.addConverterFactory(GsonConverterFactory.create(gson))
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
		} else {
			retrofit = new Retrofit.Builder().baseUrl(domain)
					.client(okHttpClient)
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
		}
		// A local service that shadows the field, so the constructor's service and its base URL
		// stay untouched.
		ChatHistoryService service = retrofit
				.create(ChatHistoryService.class);
		// Measured after the Retrofit setup, so the logged duration covers only the request and
		// its mapping.
		final long start = SystemClock.elapsedRealtime();
		return service
				.queryHistoryMessageNew(param.getAppId(),
						param.getUserId(), param.getTime(), param.getSign(),
						param.getLastTime())
				.map(new Function<Result<HistoryMessageResponse>, Boolean>() {
					@Override
					public Boolean apply(Result<HistoryMessageResponse> result)
							throws Exception {
						if (SDKLog.isDebugLoggable()) {
							SDKLog.d(
									TAG,
									"queryHistoryMessageNew duration = "
											+ (SystemClock.elapsedRealtime() - start));
						}
						if (result == null || result.isFailed()
								|| result.getData() == null) {
							if (SwitchManager.get()
									.isShowToastDelayDisable()) {
								ChatCommonManager.getInstance()
										.getConfigManager()
										.restoreIsHistoryFail(true);
							}
							// The real domain goes into the report, so failures can be told apart
							// by host.
							failDotNew(param, result, start, domain);
							return false;
						}
						if (SwitchManager.get().isShowToastDelayDisable()) {
							if (result.getCode() != 1) {
								ChatCommonManager.getInstance()
										.getConfigManager()
										.restoreIsHistoryFail(true);
								failDotNew(param, result, start, domain);
							} else {
								ChatCommonManager.getInstance()
										.getConfigManager()
										.restoreIsHistoryFail(false);
								onHandlerHistoryNew(result.getData());
							}
						} else {
							// 处理历史消息数据
							onHandlerHistoryNew(result.getData());
						}
						return true;
					}
				});
	}

	/**
	 * Sends one error report, only when history reporting is enabled, with the request fields, the
	 * current server id, the domain, the server code and message when there is a result, and the
	 * network type and state when an active network exists. The "time" value is the
	 * elapsedRealtime taken at request start, not a duration. The key names, "erroCode" included,
	 * are sent exactly as written.
	 */
	private void failDotNew(HistoryParam param,
			Result<HistoryMessageResponse> result, long time, String domain) {
		if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
			Map<String, Object> map = new HashMap<>();
			if (param != null) {
				map.put("userId", param.getUserId());
				map.put("appId", param.getAppId());
				map.put("lastTime", param.getLastTime());
			}
			if (UserManager.getInstance().getCurrentUser() != null) {
				map.put("serverId", UserManager.getInstance().getCurrentUser()
						.getServerId());
			}
			map.put("time", time);
			map.put("domain", domain);
			if (result != null) {
				map.put("erroCode", result.getCode());
				map.put("description", result.getMessage());
			}
			// Any exception while reading connectivity is swallowed, so the report is still sent,
			// just without the network fields.
			try {
				ConnectivityManager connectMgr = (ConnectivityManager) ChatCommonManager
						.getInstance().getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
				}
				// getActiveNetworkInfo returns null when no network is active; the report then has
				// no netType or netStatus keys.
				if (null != networkInfo) {
					map.put("netType", networkInfo.getType());
					map.put("netStatus", networkInfo.getState());
				}
			} catch (Exception e) {
			}
			ChatApiManager.getInstance().getDot()
					.dotError(HISTORY_TAG, HISTORY_TAG, null, map);
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "map:" + map.toString());
			}
		}
	}

	/**
	 * Same report as failDotNew for the older endpoint; only the domain source differs.
	 */
	private void failDot(HistoryParam param, Result<List<HistoryChannel>> result,
			long time) {
		if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
			Map<String, Object> map = new HashMap<>();
			if (param != null) {
				map.put("userId", param.getUserId());
				map.put("appId", param.getAppId());
				map.put("lastTime", param.getLastTime());
			}
			if (UserManager.getInstance().getCurrentUser() != null) {
				map.put("serverId", UserManager.getInstance().getCurrentUser()
						.getServerId());
			}
			map.put("time", time);
			map.put("domain", ChatConstUrl.getHistoryUrl());
			if (result != null) {
				map.put("erroCode", result.getCode());
				map.put("description", result.getMessage());
			}
			try {
				ConnectivityManager connectMgr = (ConnectivityManager) ChatCommonManager
						.getInstance().getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
				}
				if (null != networkInfo) {
					map.put("netType", networkInfo.getType());
					map.put("netStatus", networkInfo.getState());
				}
			} catch (Exception e) {
			}
			ChatApiManager.getInstance().getDot()
					.dotError(HISTORY_TAG, HISTORY_TAG, null, map);
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "map:" + map.toString());
			}
		}
	}

	/**
	 * Applies a newer-format response channel by channel, then raises the chat tip and, if the
	 * switch is on, starts the offline message request. An empty or missing channel list returns
	 * before any of that, so then no tip is raised and no offline request is made. Channels are
	 * handled in list order, and every per-channel step runs before the next channel starts.
	 */
	private void onHandlerHistoryNew(HistoryMessageResponse response) {
		long histroyStart = SystemClock.elapsedRealtime();
		if (response == null
				|| response.getChannelMessageList() == null
				|| response.getChannelMessageList()
						.isEmpty()) {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "onHandlerHistoryNew is empty!");
			}
			return;
		}
		// Tracks the greatest lastMsgTime seen so far in this response; starting at -1 means the
		// first channel with a time of 0 or more is always written.
		long historyTime = -1L;
		List<MessageInfo> messageInfos = null;

		// Done before the loop, so the senders are inserted before any channel's messages are
		// dispatched.
		onHandlerHistoryMessageSender(response.getUserInfoList());

		for (HistoryChannel historyChannel : response.getChannelMessageList()) {
			if (historyChannel == null) {
				continue;
			}
			String channelId = historyChannel.getChannelId();
			// A channel without an id is reported (when reporting is enabled) and skipped
			// entirely; nothing else is updated for it.
			if (TextUtils.isEmpty(channelId)) {
				if (ChatApiManager.getInstance().getDot().isDotEnable()) {
					ChatApiManager.getInstance()
							.getDot()
							.dotError(
									TAG,
									"historyChannel channelId is empty! "
											+ historyChannel.toString());
				}
				continue;
			}
			ChannelType channelType = ChannelType.fromInt(historyChannel
					.getChannelType());
			// 获取频到信息
			if (ChannelType.SINGLE == channelType) {
				// A single-chat id "a_b" is reduced to the other party. With current user "42",
				// both "42_77" and "77_42" give "77". split drops trailing empty parts, so "42_"
				// has one part and is kept whole; "_77" yields "", which the later empty check
				// then skips.
				String[] split = channelId.split("_");
				if (split.length == 2) {
					String userId = UserManager.getInstance()
							.getCurrentUserId();
					if (!TextUtils.isEmpty(split[0])
							&& split[0].equals(userId)) {
						channelId = split[1];
					} else {
						channelId = split[0];
					}
				}
			} else if (ChannelType.GROUP == channelType
					|| (SwitchManager.get()
							.isSDKVersionAllianceManagerGroupEnable() && (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType))) {
				// Group and, when its switch is on, alliance management group channels carry group
				// info that is applied before the messages; a missing group info is only reported.
				GroupInfo groupInfo = historyChannel.getGroupInfo();
				if (groupInfo != null) {
					GroupPushHandler.updateGroupInfo(groupInfo);
				} else {
					if (ChatApiManager.getInstance().getDot().isDotEnable()) {
						ChatApiManager.getInstance()
								.getDot()
								.dotError(
										TAG,
										"historyChannel groupInfo is empty! "
												+ historyChannel.toString());
					}
				}
			} else {
				ChannelManager.getInstance().getChannelInfoWrapper(channelId,
						channelType);
			}
			// 消息处理
			List<MessageInfo> messageList = historyChannel.getMessages();
			if (messageList != null && !messageList.isEmpty()) {
				for (MessageInfo msg : messageList) {
					// Each message is initialised before dispatch, so the dispatcher and later
					// steps see prepared messages.
					MessageInfoHelper.initMessage(msg);
				}
			}
			// The wrapper may be null; every later use checks for that except the dispatch and
			// notify calls, which pass it on as is.
			ChannelInfoWrapper wrapper = ChannelManager.getInstance()
					.getChannelInfoWrapper(channelId, channelType);
			long readTimePoint = historyChannel.getReadTimePoint();

			if (wrapper != null && wrapper.channelInfo != null) {
				ChannelInfo channelInfo = wrapper.channelInfo;
				if (SwitchManager.get().isTopMsgEnable()) {
					TopMsgInfo topMsgInfo = historyChannel.getTopMessage();
					// The top message is set even when null, which replaces any earlier one; the
					// top message id is only updated when a message is present.
					wrapper.channelInfo.setTopMsg(topMsgInfo);
					if (topMsgInfo != null && topMsgInfo.getMsg() != null) {
						wrapper.channelInfo.setTopMsgId(topMsgInfo.getMsg()
								.getServerUUID());
					}
				}
				// The read time only moves forward: with a local 1000 and a server 900 it stays
				// 1000, and with a server 1200 it becomes 1200.
				if (channelInfo.getLastReadMessageTime() < readTimePoint) {
					channelInfo.setLastReadMessageTime(readTimePoint);
				}
			}
			// Dispatches when there are messages, or when the channel has a top message, so a
			// top-message-only channel is still handed on.
			if ((messageList != null && !messageList.isEmpty())
					|| (wrapper != null && wrapper.channelInfo != null
							&& wrapper.channelInfo.getTopMsg() != null)) {
				ECKServerMessageDispatcher.getInstance()
						.onHandlerHistoryMessage(wrapper, messageList);
			}
			long currentTime = System.currentTimeMillis();
			if (wrapper != null) {
				// Marks the wrapper with the device wall-clock time and a value of 1.
				wrapper.loadHistoryMessage(currentTime, 1);
			}
			long lastMsgTime = historyChannel.getLastMsgTime();
			// Example: lastMsgTime values 500, 300, 800 persist 500 and then 800; 300 is skipped.
			// messageInfos follows the same channel, but only if that channel's list is non-empty.
			if (historyTime < lastMsgTime) {
				if (messageList != null && !messageList.isEmpty()) {
					messageInfos = messageList;
				}
				updateLastUpdateTime(lastMsgTime);
				historyTime = lastMsgTime;
			}
			// This can be empty here only after the single-chat split, as in the "_77" case.
			if (!TextUtils.isEmpty(channelId)) {
				ChatApiManager.getInstance().getConversationManager()
						.getChatSubject().onNext(channelId);
			}

			// Called for every channel with the latest list picked so far, which may be null or
			// may come from an earlier channel.
			ChatApiManager.getInstance()
					.getGameManager()
					.notifyLastMessage(wrapper, messageInfos);

			// Auto-translation is tried only outside mainland China, and translateHistoryMsgs
			// applies its own switch, preference and channel-type checks.
			if (!ChatSDKManager.getInstance().isMainlandChina()) {
				translateHistoryMsgs(channelType, channelId);
			}

			// 按开关删除本地存储的消息
			if (wrapper != null && wrapper.channelInfo != null) {
				ChannelInfo channelInfo = wrapper.channelInfo;
				// Clearing stored messages runs after the dispatch and the notifications for this
				// channel.
				if (SwitchManager.get().isNeedClearHistory()) {
					DBManager.getInstance().deleteMessages(channelInfo);
				}
			}
		}
		// Raised once, after all channels are handled.
		ChatApiManager.getInstance().getGameManager()
				.notifyChatTip(true);

		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(
					TAG,
					"onHandlerHistory duration = "
							+ (SystemClock.elapsedRealtime() - histroyStart));
		}
		// Started on the io scheduler without waiting for it; its result is ignored and errors are
		// only logged.
		if (SwitchManager.get().isOfflineKickMessageEnable()) {
			this.requestOfflineKickMessage().subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe(new SingleObserver<Boolean>() {
						@Override
						public void onSubscribe(Disposable d) {
						}

						@Override
						public void onSuccess(Boolean response) {

						}

						@Override
						public void onError(Throwable e) {
							if (SDKLog.isDebugLoggable()) {
								SDKLog.e(TAG, e.toString());
							}
						}
					});
		}

	}

	/**
	 * Chooses a start time and a mode, then asks the common service for offline messages. When
	 * neither a persisted offline time nor lastTimeStamp is positive, it asks for one message in
	 * descending order, just to learn and store the server's latest time point without delivering
	 * anything. Otherwise it asks for up to PAGE_SIZE messages in ascending order. Example:
	 * persisted 0 and lastTimeStamp 5000 give an ascending request from 5000.
	 */
	private Single<Boolean> requestOfflineKickMessage() {
		long lastOfflineMsgTime = ChatApiManager.getInstance()
				.getPersistence().getLastOfflineMsgTime();
		boolean isRequestOne = false;
		if (lastTimeStamp <= 0 && lastOfflineMsgTime <= 0) {
			isRequestOne = true;
		}
		long lastTime = lastOfflineMsgTime > 0 ? lastOfflineMsgTime
				: lastTimeStamp;
		// The time and sign from this SignInfo go in as separate arguments, while the body carries
		// the app id, user, order, count and start time.
		SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance()
				.getAppId(), ChatApiManager.getInstance()
				.getConfigManager().getConfig().getServerApiSecret());
		RequestUserOfflineMsgs requestUserOfflineMsgs = new RequestUserOfflineMsgs(
				ChatCommonManager.getInstance().getAppId(),
				UserManager.getInstance().getCurrentUserId(), isRequestOne ? "desc" : "asc",
				isRequestOne ? 1 : PAGE_SIZE, lastTime);
		// A final copy so the anonymous mapper below can read the mode.
		final boolean finalIsRequestOne = isRequestOne;
		// chatCommonService is only created when the subsequent-optimize switch is on. This method
		// is reached only when the offline-kick switch is on, so without both switches no request
		// is made.
		if (chatCommonService == null) {
			return Single.just(false);
		}
		return chatCommonService
				.queryUserOfflineMessages(
						signInfo.getAppId(),
						UserManager.getInstance().getCurrentUserId(),
						signInfo.getTime(), signInfo.getSign(),
						requestUserOfflineMsgs)
				.map(new Function<Result<UserOfflineMsgResponse>, Boolean>() {
					@Override
					public Boolean apply(
							Result<UserOfflineMsgResponse> result)
							throws Exception {
						if (SDKLog.isDebugLoggable()) {
							SDKLog.d(TAG,
									"requestOfflineKickMessage ");
						}
						// On failure nothing is persisted, so the next request starts from the
						// same time.
						if (result == null || result.isFailed()) {
							if (SDKLog.isDebugLoggable()) {
								SDKLog.d(TAG,
										"requestOfflineKickMessage fail");
							}
							return false;
						}

						// An empty answer stores the current game server time, so the next request
						// starts from now and not from the older point.
						if (result.getData() == null
								|| result.getData().getMessages() == null
								|| result.getData().getMessages().size() == 0) {
							ChatApiManager.getInstance().getPersistence()
									.putLastOfflineMsgTime(
											TimeManager.getInstance()
													.getCurrentGameServerTimeMS());
							return true;
						}

						// In one-message mode only the time point is stored; the returned message
						// is not delivered.
						if (finalIsRequestOne) {
							ChatApiManager.getInstance().getPersistence()
									.putLastOfflineMsgTime(
											result.getData()
													.getLastTimePoint());
						} else {
							// Each message map is handed to
							// ChatTransportManager.onWebSocketReceiveMessage one by one, in
							// response order.
							for (Map<String, Object> map : result
									.getData().getMessages()) {
								ChatTransportManager.getInstance()
										.onWebSocketReceiveMessage(map);
							}
							// Stored after delivery, so the follow-up request below starts from
							// this point.
							ChatApiManager.getInstance().getPersistence()
									.putLastOfflineMsgTime(
											result.getData()
													.getLastTimePoint());
							// A full page chains another request on io, fire-and-forget, until a
							// page comes back shorter. Example: 250 pending messages arrive as
							// 100, 100 and then 50.
							if (result.getData().getMessages().size() == PAGE_SIZE) {
								requestOfflineKickMessage()
										.subscribeOn(Schedulers.io())
										.observeOn(Schedulers.io())
										.subscribe();
							}
						}
						return true;
					}
				});
	}

	/**
	 * Inserts all sender infos from the response map as one list; a null or empty map inserts
	 * nothing.
	 */
	private void onHandlerHistoryMessageSender(
			Map<String, UserInfo> userInfos) {
		if (userInfos != null && !userInfos.isEmpty()) {
			UserManager.getInstance().insertUsers(
					new ArrayList<UserInfo>(userInfos.values()));
		}
	}

	/**
	 * Applies an older-format channel list with the same per-channel steps as onHandlerHistoryNew,
	 * except that there are no senders to insert and no top message, so dispatch happens only when
	 * messages are present. It never starts the offline message request. An empty or null list
	 * returns before the chat tip is raised.
	 */
	private void onHandlerHistory(List<HistoryChannel> historyChannels) {
		long histroyStart = SystemClock.elapsedRealtime();
		if (historyChannels == null || historyChannels.isEmpty()) {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "onHandlerHistory is empty!");
			}
			return;
		}
		long historyTime = -1L;
		List<MessageInfo> messageInfos = null;
		for (HistoryChannel historyChannel : historyChannels) {
			if (historyChannel == null) {
				continue;
			}
			String channelId = historyChannel.getChannelId();
			if (TextUtils.isEmpty(channelId)) {
				if (ChatApiManager.getInstance().getDot().isDotEnable()) {
					ChatApiManager.getInstance()
							.getDot()
							.dotError(
									TAG,
									"historyChannel channelId is empty! "
											+ historyChannel.toString());
				}
				continue;
			}
			ChannelType channelType = ChannelType.fromInt(historyChannel
					.getChannelType());
			// 获取频到信息
			if (ChannelType.SINGLE == channelType) {
				String[] split = channelId.split("_");
				if (split.length == 2) {
					String userId = UserManager.getInstance()
							.getCurrentUserId();
					if (!TextUtils.isEmpty(split[0])
							&& split[0].equals(userId)) {
						channelId = split[1];
					} else {
						channelId = split[0];
					}
				}
			} else if (ChannelType.GROUP == channelType
					|| (SwitchManager.get()
							.isSDKVersionAllianceManagerGroupEnable() && (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType))) {
				GroupInfo groupInfo = historyChannel.getGroupInfo();
				if (groupInfo != null) {
					GroupPushHandler.updateGroupInfo(groupInfo);
				} else {
					if (ChatApiManager.getInstance().getDot().isDotEnable()) {
						ChatApiManager.getInstance()
								.getDot()
								.dotError(
										TAG,
										"historyChannel groupInfo is empty! "
												+ historyChannel.toString());
					}
				}
			} else {
				ChannelManager.getInstance().getChannelInfoWrapper(channelId,
						channelType);
			}
			// 消息处理
			List<MessageInfo> messageList = historyChannel.getMessages();
			if (messageList != null && !messageList.isEmpty()) {
				for (MessageInfo msg : messageList) {
					MessageInfoHelper.initMessage(msg);
				}
			}
			ChannelInfoWrapper wrapper = ChannelManager.getInstance()
					.getChannelInfoWrapper(channelId, channelType);
			long readTimePoint = historyChannel.getReadTimePoint();

			if (wrapper != null && wrapper.channelInfo != null) {
				ChannelInfo channelInfo = wrapper.channelInfo;
				// Logs the local read time before the comparison below may raise it.
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "readTimePoint:"
							+ channelInfo.getLastReadMessageTime());
				}
				if (channelInfo.getLastReadMessageTime() < readTimePoint) {
					channelInfo.setLastReadMessageTime(readTimePoint);
					if (SDKLog.isDebugLoggable()) {
						SDKLog.d(TAG, "readTimePoint:" + readTimePoint);
					}
				}
			}
			if (messageList != null && !messageList.isEmpty()) {
				ECKServerMessageDispatcher.getInstance()
						.onHandlerHistoryMessage(wrapper, messageList);
			}
			long currentTime = System.currentTimeMillis();
			if (wrapper != null) {
				wrapper.loadHistoryMessage(currentTime, 1);
			}
			long lastMsgTime = historyChannel.getLastMsgTime();
			if (historyTime < lastMsgTime) {
				if (messageList != null && !messageList.isEmpty()) {
					messageInfos = messageList;
				}
				updateLastUpdateTime(lastMsgTime);
				historyTime = lastMsgTime;
			}
			if (!TextUtils.isEmpty(channelId)) {
				ChatApiManager.getInstance().getConversationManager()
						.getChatSubject().onNext(channelId);
			}

			ChatApiManager.getInstance()
					.getGameManager()
					.notifyLastMessage(wrapper, messageInfos);

			if (!ChatSDKManager.getInstance().isMainlandChina()) {
				translateHistoryMsgs(channelType, channelId);
			}

			// 按开关删除本地存储的消息
			if (wrapper != null && wrapper.channelInfo != null) {
				ChannelInfo channelInfo = wrapper.channelInfo;
				if (SwitchManager.get().isNeedClearHistory()) {
					DBManager.getInstance().deleteMessages(channelInfo);
				}
			}
		}
		ChatApiManager.getInstance().getGameManager()
				.notifyChatTip(true);

		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(
					TAG,
					"onHandlerHistory duration = "
							+ (SystemClock.elapsedRealtime() - histroyStart));
		}
	}

	/**
	 * Translates the newest history messages of a channel only when the auto-translate switch is
	 * on, the stored "auto_translate" preference is true and the channel type is country, alliance
	 * or one of the switch-gated battlefield or plunder types. The conversation lookup and the
	 * translation call run on the io scheduler, and this method returns at once.
	 */
	private void translateHistoryMsgs(ChannelType channelType, String channelId) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "translateHistoryMsgs channelType: " + channelType + ", channelId: " + channelId);
		}
		if (!SwitchManager.get().isAutoTranslateEnable()) {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "translateHistoryMsgs isAutoTranslateDisable");
			}
			return;
		}
		if (!SPUtil.getBoolean("auto_translate")) {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "translateHistoryMsgs getBoolean not");
			}
			return;
		}
		if (ChannelType.COUNTRY == channelType
				|| ChannelType.ALLIANCE == channelType
				|| (SwitchManager.get().isTwdBattlefieldKvkenable() && ChannelType.BATTLEFIELD_KVK == channelType)
				|| (SwitchManager.get().isTwdBattlefieldCorpsenable() && ChannelType.BATTLEFIELD_CORPS == channelType)
				|| (SwitchManager.get().isTwdBattlefieldTvtenable() && ChannelType.BATTLEFIELD_TVT == channelType)
				|| (SwitchManager.get().isPlunderLandEnable() && ChannelType.PLUNDER_LAND == channelType)
				|| (SwitchManager.get().isTwdBattlefieldCampenable() && ChannelType.BATTLEFIELD_CAMP == channelType)) {
			Single.create(new SingleOnSubscribe<IConversation>() {
						@Override
						public void subscribe(
								SingleEmitter<IConversation> emitter)
								throws Exception {
							// RxJava 2 rejects a null value passed to onSuccess and signals
							// onError instead, where it is ignored.
							IConversation conversation = ConversationHelper
									.queryConversation(channelId, channelType);
							emitter.onSuccess(conversation);
						}
					}).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
					.subscribe(new SingleObserver<IConversation>() {
						@Override
						public void onSubscribe(Disposable d) {
						}

						@Override
						public void onSuccess(IConversation conversation) {
							List messages = conversation.getMessages();
							if (messages != null && !messages.isEmpty()) {
								int historyTranslateCount = ChatApiManager
										.getInstance().getConfigManager()
										.getConfig().getHistoryCount();
								// Takes the last historyCount messages: with 30 messages and a
								// count of 10, indices 20 to 29 are sent; with 8 messages, all of
								// them; a count of 0 gives an empty list.
								int translateToPos = messages.size() - 1;
								int translateFromPos = 0;
								List faceMessageList = new ArrayList();
								if (messages.size() <= historyTranslateCount) {
									translateFromPos = 0;
								} else {
									translateFromPos = messages.size()
											- historyTranslateCount;
								}
								if (SDKLog.isDebugLoggable()) {
									SDKLog.d(TAG,
											"translateHistoryMsgs historyTranslateCount: "
													+ historyTranslateCount
													+ ", translateFromPos: "
													+ translateFromPos
													+ ", translateToPos: "
													+ translateToPos);
								}
								for (int i = translateFromPos; i <= translateToPos; i++) {
									faceMessageList.add(messages.get(i));
								}
								TranslateHelper.autoMultiTranslate(channelType,
										channelId, faceMessageList);
							}
							
						}

						// Lookup errors are dropped, so a failed lookup simply translates nothing.
						@Override
						public void onError(Throwable e) {

						}
					});
		}
	}

	/**
	 * Persists the history time. Each handler call starts again from -1, so the first channel's
	 * time is written even when it is lower than a value persisted by an earlier response.
	 */
	private void updateLastUpdateTime(long value) {
		ChatApiManager.getInstance().getPersistence()
				.putLastHistoryTime(value);
	}

}
