/*
 * Provides one process-wide mail facade whose public static entry points log their arguments when
 * debug logging is on and forward to package-private Impl methods on the single instance, most of
 * which just delegate to one MailController. Initialization runs as a task on the controller's
 * executor: it records the area type, resets dot counts, wires a Unity bridge into the
 * notification observer, sets up the common chat layer, initializes the controller, applies
 * optional JSON game settings, waits up to 20 seconds for remote config, then starts the mail
 * service and loads mail data. Other code reaches the same instance, controller and ConfigManager
 * through the public getters. gameCallChat dispatches calls by method name and recognizes only one
 * name.
 */
package com.dalrolio.mailsdk;

import android.app.Activity;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.common.unity.UnityFunManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.config.ConfigManager;
import com.dalrolio.mailsdk.controller.MailController;
import com.dalrolio.mailsdk.dot.MailDotManager;
import com.dalrolio.mailsdk.model.MailGameConfig;
import com.dalrolio.mailsdk.model.MailGameExtraInfo;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.mailsdk.util.MailSDKUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MailSDKManager {
	private static final String TAG = "MailSDKManager";

	/**
	 * Written only inside the executor task of initMailSDKImpl; until that task runs it keeps the
	 * int default of 0, and isMainlandChina compares against it.
	 */
	private int mAreaType;
	private final UnityFunManager mUnityManager = new UnityFunManager();
	private final MailNotificationObserverImpl mObserver = new MailNotificationObserverImpl();
	private final MailController mController = new MailController();

	private final ConfigManager mConfigManager = new ConfigManager();
	/**
	 * Method name that gameCallChat matches to route a call to the lock-type count query.
	 */
	private static final String GET_UNREAD_OR_UNREWARD_MAIL_COUNT_WITH_LOCK_TYPE = "UnreadOrUnrewardMailCountWithLockType";

	/**
	 * Holder idiom: Instance is initialized by the JVM on the first getInstance call, and class
	 * initialization runs once under the JVM's own locking, so every caller sees the same object.
	 */
	private static class Instance {
		public static MailSDKManager instance = new MailSDKManager();
	}

	public static MailSDKManager getInstance() {
		return Instance.instance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private MailSDKManager() {
	}

	/**
	 * Returns at once; the real setup runs later on the controller's executor, so callers must not
	 * assume the SDK is ready when this returns. Parameter order is roleId then serverId, the
	 * reverse of the public initMailSDK.
	 */
	void initMailSDKImpl(final Activity context, final String appId, final String deviceId, final long roleId,
			final int serverId, final String alianceId, final int allianceRank, final int cityLevel,
			final int lordLevel, final String userLanguage, final String userExtra, String gameConfig,
			final String gameObject, final int areaType, String gameExtra) {
		try {
			mController.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Set first so isMainlandChina already reflects the new area for the
						// remaining steps and for anything reading it after this task.
						mAreaType = areaType;
						MailDotManager.getInstance().resetDotCount();
						// Registers the game object with the Unity bridge and hands the result to
						// the observer, which is how mail notifications get back to the game.
						mObserver.initUnityFunCall(mUnityManager.register(gameObject));
						// Only the fields this SDK receives are filled; the other slots get empty
						// strings or -1.
						UserInfo uInf = new UserInfo(String.valueOf(roleId), "", "", -1, serverId, cityLevel,
								userLanguage, lordLevel, alianceId, "", allianceRank, userExtra);
						ChatCommonManager.getInstance().init(context, appId, deviceId, uInf, areaType);
						// The chat layer above receives the Activity itself, while the controller
						// is given only the application context.
						mController.initMailSDK(context.getApplicationContext(), appId, roleId, String.valueOf(serverId),
								alianceId, allianceRank, cityLevel, lordLevel, userLanguage);

						// Runs before initConfig, so the BI switch is read from whatever config
						// ConfigManager holds at this point, not from the freshly loaded one.
						if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
							Map<String, Object> params = new HashMap<>();
							MailDotManager.getInstance().dot("TAG_INIT_MAIL_SDK", new JSONObject(params));
						}
						// Both JSON settings are optional: a null string, or a parse that yields
						// null, leaves the existing ConfigManager value untouched.
						if (gameConfig != null) {
							final MailGameConfig config = JSONHelper.fromJson(gameConfig, MailGameConfig.class);
							if (config != null)
								mConfigManager.setGameConfig(config);
						}
						if (gameExtra != null) {
							final MailGameExtraInfo gameExtraInfo = JSONHelper.fromJson(gameExtra,
									MailGameExtraInfo.class);
							if (gameExtraInfo != null)
								mConfigManager.setGameExtraInfo(gameExtraInfo);
						}
						// Blocks this executor thread for up to 20 seconds; the service and data
						// steps come after it so they start with the loaded, or at least checked,
						// config.
						initConfig();
						mController.initMailService();
						mController.initMailData();
					} catch (Exception e) {
						MailSDKUtils.exceptionBi(TAG, "initMailSDKImpl error:" + e);
					}
				}
			});
		} catch (Exception e) {
			if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
				Map<String, Object> params = new HashMap<>();
				params.put("error", "MailSDKManager initMailSDKImpl error!" + e);
				MailDotManager.getInstance().dot("TAG_MAIL_ERROR", new JSONObject(params));
			}
		}
	}

	/**
	 * Turns the asynchronous config load into a bounded wait on the calling thread.
	 */
	private void initConfig() {
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			mConfigManager.initConfig().subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) throws Exception {
					if (SDKLog.isDebugLoggable())
						SDKLog.d(TAG, "initConfig success");
					if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
						MailDotManager.getInstance().dot("TAG_INIT_MAIL_CONFIG_SUCCESS", null);
					}
					// The latch is released only from the success consumer; nothing else counts it
					// down.
					latch.countDown();
				}
			});
			// The boolean result is ignored, so after a timeout execution simply continues; if the
			// value was emitted synchronously during subscribe, the count is already zero and this
			// returns at once.
			latch.await(20, TimeUnit.SECONDS);
			// Runs whether or not the config value arrived within the timeout.
			mConfigManager.checkConfig();
		} catch (Exception e) {
			if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
				Map<String, Object> params = new HashMap<>();
				params.put("error", "MailSDKManager initConfig error!" + e);
				MailDotManager.getInstance().dot("TAG_MAIL_ERROR", new JSONObject(params));
			}
		}
	}

	public MailNotificationObserver getObserver() {
		return mObserver;
	}

	/**
	 * Meaningful only after the init task has stored the area type.
	 */
	public boolean isMainlandChina() {
		return mAreaType == AreaType.MainlandChina.value();
	}

	public MailController getController() {
		return mController;
	}

	public ConfigManager getConfigManager() {
		return mConfigManager;
	}

	void sendMailImpl(final long fromId, final long[] toId, final String[] toCrossRegion, final String title,
			final String content, final int contentType, final String userData, final long lifetime, String chatVersion) {
		mController.sendMailToPlayer(fromId, toId, toCrossRegion, title, content, contentType, userData, lifetime,
				chatVersion);
	}

	void queryMailListAfterTimeImpl(final int[] mailTypes, final long afterTime, final int number,
			final String mailTag) {
		mController.queryMailListAfterTime(mailTypes, afterTime, number, mailTag);
	}

	/**
	 * The afterTime parameter here carries the beforeTime passed by the public
	 * queryMailListBeforeTime.
	 */
	void queryMailListBeforeTimeImpl(final int[] mailTypes, final long afterTime, final int number,
			final String mailTag) {
		mController.queryMailListBeforeTime(mailTypes, afterTime, number, mailTag);
	}

	void queryMailListBeforeTimeMarksImpl(final int[] mailTypes, final int number, final String mailTag) {
		mController.queryMailListBeforeTimeMarks(mailTypes, number, mailTag);
	}

	void queryMailDetailInfoImpl(String mailId, long roleId) {
		mController.getMailDetailInfo(mailId, roleId);
	}

	void queryMailListDetailInfoImpl(String[] mailIds) {
		mController.getMailListDetailInfo(mailIds);
	}

	void markAsReadImpl(final int type, final int[] mailTypes, final String[] mailIds) {
		mController.markAsRead(type, mailTypes, mailIds);
	}

	void deleteMailImpl(final int type, final int[] mailTypes, final String[] mailIds) {
		mController.deleteMail(type, mailTypes, mailIds);
	}

	void lockMailImpl(String[] mailIds, boolean status) {
		mController.lockMail(mailIds, status);
	}

	void resetTimeMarksImpl() {
		mController.resetTimeMarks();
	}

	void queryLockedMailListImpl(int number, String mailTag) {
		mController.queryLockedMailList(number, mailTag);
	}

	void queryUnRewardMailCountImpl(int[] mailTypes, boolean isQueryLocked, String mailTag) {
		mController.queryUnRewardMailCount(mailTypes, isQueryLocked, mailTag);
	}

	void queryUnreadOrUnrewardMailCountImpl(final int[] mailTypes, final String mailTag) {
		mController.queryUnreadOrUnrewardMailCount(mailTypes, mailTag);
	}

	/**
	 * Parses a JSON argument string into the three inputs of the lock-channel count query, using
	 * defaults for absent keys. Example: {"mailTypes":[1,"2"],"mark":"a","lockType":3} gives
	 * mailTypes {1, 2}, mark "a" and lock type 3, while {} gives an empty array, "" and -1.
	 */
	@Deprecated
	void queryUnreadOrUnrewardMailCountWithLockTypeImpl(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(jsonObject);
			List mailList = new ArrayList();
			// If mailTypes is missing or not a List, the empty list stays and an empty int array
			// is sent.
			if (map != null && map.containsKey("mailTypes") && map.get("mailTypes") instanceof List) {
				mailList = (List) map.get("mailTypes");
			}
			int[] mailTypes = new int[mailList.size()];
			for (int i = 0; i < mailList.size(); i++) {
				// Each element goes through toString before parsing, so numbers and numeric
				// strings are both accepted; any other text throws and drops the whole query.
				mailTypes[i] = Integer.parseInt(mailList.get(i).toString());
			}
			String mark = "";
			if (map != null && map.containsKey("mark")) {
				// A mark value that is not a String makes this cast throw, which also abandons the
				// query.
				mark = (String) map.get("mark");
			}

			// -1 is the value sent when no lockType key is present.
			int lochType = -1;
			if (map != null && map.containsKey("lockType")) {
				lochType = Integer.parseInt(map.get("lockType").toString());
			}
			mController.queryUnreadOrUnrewardMailCountWithLockChannel(mailTypes, mark, lochType);
		} catch (Exception e) {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.e(TAG, e.getMessage());
			}
		}
	}

	void modifyUserdataImpl(final String mailId, final String userData) {
		mController.modifyUserdata(mailId, userData);
	}

	void modifyUserdataByTypeImpl(final int[] mailTypes, final String userData) {
		mController.modifyUserdataByType(mailTypes, userData);
	}

	void clearDBAndUpdateImpl() {
		mController.clearDBAndUpdate();
	}

	void setEnable(final boolean enable) {
		mController.setEnable(enable);
	}

	void destroyMailSDKImpl() {
		mController.destroyMailSDK();
	}

	/**
	 * Overload without game extra info; it forwards null, so only gameConfig can be applied. With
	 * debug logging on, the arguments are logged both here and in the overload it calls.
	 */
	public static void initMailSDK(final Activity context, final String appId, final String deviceId, final int sId,
			final long pId, final String allianceId, final int allianceRank, final int cityLevel, final int lordLevel,
			final String language, final String userExtra, String gameConfig, final String gameObject,
			final int areaType) throws InterruptedException {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG,
					"initMailSDK appId: " + appId + ", deviceId:" + deviceId + ", serverId: " + sId + ", roleId:" + pId
							+ ", allianceId: " + allianceId + ", allianceRank: " + allianceRank + ", cityLevel: "
							+ cityLevel + ", lordLevel:" + lordLevel + ", userLanguage: " + language + ", userExtra: "
							+ userExtra + ", gameConfig: " + gameConfig + ", areaType: " + areaType + ", gameObject: "
							+ gameObject);
		}
		initMailSDK(context, appId, deviceId, sId, pId, allianceId, allianceRank, cityLevel, lordLevel, language,
				userExtra, gameConfig, gameObject, areaType, null);
	}

	public static void initMailSDK(final Activity context, final String appId, final String deviceId, final int sId,
			final long pId, final String allianceId, final int allianceRank, final int cityLevel, final int lordLevel,
			final String language, final String userExtra, String gameConfig, final String gameObject,
			final int areaType, String gameExtra) throws InterruptedException {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG,
					"initMailSDK appId: " + appId + ", deviceId:" + deviceId + ", serverId: " + sId + ", roleId:" + pId
							+ ", allianceId: " + allianceId + ", allianceRank: " + allianceRank + ", cityLevel: "
							+ cityLevel + ", lordLevel:" + lordLevel + ", userLanguage: " + language + ", userExtra: "
							+ userExtra + ", gameConfig: " + gameConfig + ", areaType: " + areaType + ", gameObject: "
							+ gameObject + ", gameExtra: " + gameExtra);
		}
		// Swaps the id arguments so pId lands in the roleId slot and sId in the serverId slot of
		// initMailSDKImpl.
		getInstance().initMailSDKImpl(context, appId, deviceId, pId, sId, allianceId, allianceRank, cityLevel,
				lordLevel, language, userExtra, gameConfig, gameObject, areaType, gameExtra);
	}

	/**
	 * 发送邮件
	 */
	public static void sendMail(final long fromId, final long[] toId, final String[] toCrossRegion, final String title,
			final String content, final int contentType, final String userData, final long lifetime,
			String chatVersion) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG,
					"sendMail fromRoleId: " + fromId + ", toRoleIds: " + Arrays.toString(toId) + ", flags"
							+ Arrays.toString(toCrossRegion) + ", title: " + title + ", content: " + content
							+ ", mailType: " + contentType + ", userdata: " + userData + ", lifetime: " + lifetime
							+ ", version: " + chatVersion);
		}
		getInstance().sendMailImpl(fromId, toId, toCrossRegion, title, content, contentType, userData, lifetime,
				chatVersion);
	}

	/**
	 * 获取比指定时间点晚的邮件
	 * 
	 * @param mailTypes
	 *            邮件类型
	 * @param afterTime
	 *            指定时间点
	 * @param number
	 *            数量
	 */
	public static void queryMailListAfterTime(final int[] mailTypes, final long afterTime, final int number,
			final String mailTag) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryMailListAfterTime mailTypes: " + Arrays.toString(mailTypes) + ", afterTime: "
					+ afterTime + ", count:" + number + ", mark: " + mailTag);
		getInstance().queryMailListAfterTimeImpl(mailTypes, afterTime, number, mailTag);
	}

	/**
	 * 获取比指定时间点早的邮件
	 * 
	 * @param mailTypes
	 *            邮件类型
	 * @param beforeTime
	 *            指定时间点
	 * @param number
	 *            数量
	 */
	public static void queryMailListBeforeTime(final int[] mailTypes, final long beforeTime, final int number,
			final String mailTag) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryMailListBeforeTime mailTypes: " + Arrays.toString(mailTypes) + ", beforeTime: "
					+ beforeTime + ", count:" + number + ", mark: " + mailTag);
		getInstance().queryMailListBeforeTimeImpl(mailTypes, beforeTime, number, mailTag);
	}

	/**
	 * 获取指定邮件类型，指定多个start time点的早的邮件
	 * 
	 * @param mailTypes
	 *            邮件类型
	 * @param number
	 *            数量
	 */
	public static void queryMailListBeforeTimeMarks(final int[] mailTypes, final int number, final String mailTag) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryMailListBeforeTimeMarks mailTypes: " + Arrays.toString(mailTypes) + ", count: " + number
					+ ", mark: " + mailTag);
		// Logs the content CDN URL from the config as it stands at call time, which may still be
		// the pre-load config if init has not finished.
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "content CDN url = "
					+ MailSDKManager.getInstance().getConfigManager().getConfig().getMailContentCDNUrl());
		getInstance().queryMailListBeforeTimeMarksImpl(mailTypes, number, mailTag);
	}

	/**
	 * 获取邮件详情
	 * 
	 * @param mailId
	 *            邮件ID
	 * @param mailRoleId
	 *            邮件角色ID
	 */
	public static void queryMailDetailInfo(String mailId, long mailRoleId) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryMailDetailInfo mailId: " + mailId + " mailRoleId: " + mailRoleId);
		getInstance().queryMailDetailInfoImpl(mailId, mailRoleId);
	}

	/**
	 * 获取邮件详情列表
	 * 
	 * @param mailIds
	 *            一组邮件ID
	 */
	public static void queryMailListDetailInfo(String[] mailIds) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryMailDetailInfo mailIds: " + Arrays.toString(mailIds));
		getInstance().queryMailListDetailInfoImpl(mailIds);
	}

	/**
	 * 标记邮件为已读状态
	 * 
	 * @param type
	 *            标记范围
	 * @param mailIds
	 *            邮件ID列表
	 */
	public static void markAsRead(final int type, final int[] mailType, final String[] mailIds) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "markAsRead scope: " + type + ", mailTypes: " + Arrays.toString(mailType) + ", mailIds: "
					+ Arrays.toString(mailIds));

		// Arguments reach the controller unchanged; the scope value and the mail type and id lists
		// are interpreted there.
		getInstance().markAsReadImpl(type, mailType, mailIds);
	}

	/**
	 * 删除邮件
	 * 
	 * @param type
	 *            删除范围
	 * @param mailId
	 *            邮件ID列表
	 */
	public static void deleteMail(final int type, final int[] mailType, final String[] mailId) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "deleteMail scope: " + type + ", mailType: " + Arrays.toString(mailType) + ", mailId"
					+ Arrays.toString(mailId));

		// Like markAsRead, this passes its scope and lists through unchanged.
		getInstance().deleteMailImpl(type, mailType, mailId);
	}

	/**
	 * 锁定邮件
	 *
	 * @param mailIds
	 *            邮件ID列表
	 */
	public static void lockMail(String[] mailIds, boolean lockState) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "lockMail mailIds: " + Arrays.toString(mailIds) + ", isUnlock: " + lockState);

		// The boolean is forwarded to lockMail as its status argument.
		getInstance().lockMailImpl(mailIds, lockState);
	}

	/**
	 * 获取锁定邮件
	 * 
	 * @param number
	 *            个数
	 * @param mailTag
	 *            tag
	 */
	public static void queryLockedMailList(int number, String mailTag) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryLockedMailList count:" + number + ",mark = " + mailTag);
		getInstance().queryLockedMailListImpl(number, mailTag);
	}

	/**
	 * 重置TimeMarks
	 *
	 */
	public static void resetTimeMarks() {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "resetTimeMarks");
		// Forwards to the controller's own resetTimeMarks with no extra work here.
		getInstance().resetTimeMarksImpl();
	}

	/**
	 * 邮件红点查询
	 * 
	 * @param mailTypes
	 *            邮件类型
	 */
	public static void queryUnRewardMailCount(int[] mailTypes, boolean isQueryLocked, String mailTag) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryUnRewardMailCount mailTypes：" + Arrays.toString(mailTypes) + ", isUnReward:"
					+ isQueryLocked + ", mark:" + mailTag);

		// The three arguments are forwarded in the same order.
		getInstance().queryUnRewardMailCountImpl(mailTypes, isQueryLocked, mailTag);
	}

	/**
	 * 邮件数量查询
	 * 
	 * @param mailTypes
	 *            邮件类型
	 */
	public static void queryUnreadOrUnrewardMailCount(int[] mailTypes, String mailTag) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "queryUnreadOrUnrewardMailCount mailTypes：" + Arrays.toString(mailTypes) + ",   mark:" + mailTag);

		getInstance().queryUnreadOrUnrewardMailCountImpl(mailTypes, mailTag);
	}

	/**
	 * 修改邮件附加字段
	 * 
	 * @param mailId
	 *            邮件ID
	 * @param userdata
	 *            修改字段
	 */
	public static void modifyUserdata(String mailId, String userdata) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "modifyUserdata mailId:" + mailId + ", userdata: " + userdata);
		getInstance().modifyUserdataImpl(mailId, userdata);
	}

	/**
	 * 修改邮件类型的附加字段
	 * 
	 * @param mailTypes
	 *            邮件类型
	 * @param userdata
	 *            修改字段
	 */
	public static void modifyUserdataByType(int[] mailTypes, String userdata) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "modifyUserdataByType mailTypes:" + Arrays.toString(mailTypes) + ", userdata: " + userdata);
		getInstance().modifyUserdataByTypeImpl(mailTypes, userdata);
	}

	public static void clearDBAndUpdate() {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "clearDBAndUpdate");
		// This layer only logs and delegates; clearing and updating happen inside the controller.
		getInstance().clearDBAndUpdateImpl();
	}

	public static void disableMailSDK() {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "disableMailSDK");
		// Disabling and enabling share one setEnable path that differs only in the flag.
		getInstance().setEnable(false);
	}

	public static void enableMailSDK() {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "enableMailSDK");
		getInstance().setEnable(true);
	}

	/**
	 * Only the controller is torn down here; the singleton and its other fields stay in place.
	 */
	public static void destroyMailSDK() {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "destroyMailSDK");
		getInstance().destroyMailSDKImpl();
	}

	/**
	 * Logs the call and hands the lock-type count query on to its Impl.
	 */
	public static void gameCallChat(String methodName, String paramStr) {
		if (SDKLog.isDebugLoggable())
			SDKLog.d(TAG, "methodName: " + methodName + ", paramStr = " + paramStr);
		// The constant is the receiver of equals, so a null methodName is simply ignored; every
		// other name does nothing beyond the debug log.
		if (GET_UNREAD_OR_UNREWARD_MAIL_COUNT_WITH_LOCK_TYPE.equals(methodName))
			getInstance().queryUnreadOrUnrewardMailCountWithLockTypeImpl(paramStr);
	}
}
