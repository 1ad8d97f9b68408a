/*
 * Builds the conversation list from the channel wrappers cached in ChannelManager, and looks up or
 * creates single conversations by channel id and type. queryAndSortConversationList filters,
 * deduplicates and wraps the cached channels through convertToConversation, then sortConversation
 * moves divider-type conversations ahead of the others in a fixed order and sorts the rest.
 * Several paths call initMessageList, which tops up a channel's in-memory messages from the
 * message database and updates its hasMoreMessage flag, so building or looking up a conversation
 * can hit the database. Lookups that find no cached channel create a new wrapper and register it
 * with ChannelManager, where later lookups find it.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.conversation.BaseConversation;
import com.dalrolio.ecg.chat.core.model.impl.conversation.BattleConversion;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationHelper {
    private static final String TAG = "ConversationHelper";

    public static List<IConversation> queryAndSortConversationList() {
        List<ChannelInfoWrapper> channelControllerList = ChannelManager.getInstance().getChannelInfoWrappers();
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"queryAndSortConversationList-channelControllerList.size()" + channelControllerList.size());
        }
        List<IConversation> conversationList = convertToConversation(channelControllerList);
        ChatApiManager.getInstance().getConfigManager().getConfig().isShowSystemMessage();
        return sortConversation(conversationList);
    }


    /**
     * Wraps every cached wrapper in a Conversation in ChannelManager's order, without the type,
     * shield, destroy, validity or duplicate-id filtering that convertToConversation applies.
     */
    public static List<IConversation> queryBlockConversationList() {
        List<ChannelInfoWrapper> channelControllerList = ChannelManager.getInstance().getChannelInfoWrappers();
        List<IConversation> list = new ArrayList<>(channelControllerList.size());
        for (ChannelInfoWrapper wrap : channelControllerList) {
            list.add(new Conversation(wrap));
        }
        return list;
    }


    /**
     * Returns a new list: divider conversations in a fixed order (COUNTRY, BATTLEFIELD_KVK,
     * BATTLEFIELD_CORPS, BATTLEFIELD_TVT, PLUNDER_LAND, BATTLEFIELD_CAMP, BATTLE, ALLIANCE,
     * GLOBAL, LOCAL), followed by all other conversations sorted by IConversation.COMPARATOR.
     */
    private static List<IConversation> sortConversation(List<IConversation> conversationList) {
        List<IConversation> priorityList = new ArrayList<>();
        Map<ChannelType, IConversation> priorityDividerMap = new HashMap<>();//特殊的Conversation
        List<IConversation> channelList = new ArrayList<>();

        for (IConversation conversation : conversationList) {
            // Null entries are dropped here, so neither the divider map nor the comparator ever
            // sees them.
            if (conversation == null) {
                continue;
            }
            if (isDivider(conversation.getChannelType())) {
                // Keyed by type, so if two conversations share a divider type, only the last one
                // seen survives.
                priorityDividerMap.put(conversation.getChannelType(), conversation);
            } else {
                channelList.add(conversation);
            }
        }

        //是否支持用户修改频道频道的展示隐藏
        Map<String, String> userVisibilityChannelMap = new HashMap<>();
        // The stored per-user visibility map is loaded only when the switch is on and the config
        // lists user-modifiable channels; otherwise it stays empty and every divider present is
        // shown.
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable()
                && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()) {
            userVisibilityChannelMap = LocalConfig.getChannelVisibilityConfig(
                    ChatCommonManager.getInstance().getContext(),
                    UserManager.getInstance().getCurrentUserId());
        }

        // A divider is kept when the map is empty, has no entry for the type's numeric value, or
        // stores "0" for it; any other stored value, such as "1", hides that divider.
        if (priorityDividerMap.containsKey(ChannelType.COUNTRY)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.COUNTRY.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.COUNTRY.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.COUNTRY));
        }
        if (priorityDividerMap.containsKey(ChannelType.BATTLEFIELD_KVK)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_KVK.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.BATTLEFIELD_KVK.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.BATTLEFIELD_KVK));
        }

        if (priorityDividerMap.containsKey(ChannelType.BATTLEFIELD_CORPS)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.BATTLEFIELD_CORPS));
        }
        if (priorityDividerMap.containsKey(ChannelType.BATTLEFIELD_TVT)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_TVT.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.BATTLEFIELD_TVT));
        }
        if (priorityDividerMap.containsKey(ChannelType.PLUNDER_LAND)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.PLUNDER_LAND.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.PLUNDER_LAND.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.PLUNDER_LAND));
        }
        if (priorityDividerMap.containsKey(ChannelType.BATTLEFIELD_CAMP)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.BATTLEFIELD_CAMP));
        }

        if (priorityDividerMap.containsKey(ChannelType.BATTLE)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.BATTLE.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.BATTLE.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.BATTLE));
        }

        if (priorityDividerMap.containsKey(ChannelType.ALLIANCE)
                && (userVisibilityChannelMap.isEmpty()
                || !userVisibilityChannelMap.containsKey(String.valueOf(ChannelType.ALLIANCE.value()))
                || "0".equals(userVisibilityChannelMap.get(String.valueOf(ChannelType.ALLIANCE.value()))))) {
            priorityList.add(priorityDividerMap.get(ChannelType.ALLIANCE));
        }

        // GLOBAL and LOCAL ignore the user visibility map and, when present, always come after the
        // other dividers.
        if (priorityDividerMap.containsKey(ChannelType.GLOBAL)) {
            priorityList.add(priorityDividerMap.get(ChannelType.GLOBAL));
        }
        if (priorityDividerMap.containsKey(ChannelType.LOCAL)) {
            priorityList.add(priorityDividerMap.get(ChannelType.LOCAL));
        }

        // Only the non-divider part is sorted; the divider order above is never changed by the
        // comparator.
        sort(channelList, IConversation.COMPARATOR);
        priorityList.addAll(channelList);
        return priorityList;
    }

    /**
     * Sorts in place; a null or empty list is a no-op. Collections.sort is stable, so
     * conversations the comparator ranks equal keep their cached order.
     */
    public static void sort(List<IConversation> convList, Comparator<IConversation> comparator) {
        if (convList == null || convList.isEmpty()) return;
        Collections.sort(convList, comparator);
    }

    /**
     * Filters the cached wrappers into conversations: skips null wrappers, the listed divider
     * types, hidden single chats, disabled or left management groups, and invalid channels. It
     * keeps only the first wrapper for each channel id.
     */
    private static List<IConversation> convertToConversation(List<ChannelInfoWrapper> channelControllerList) {
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"convertToConversation-before-size():" + channelControllerList.size());
        }
        // Returns a fresh mutable list so callers can add to or sort the result.
        if (channelControllerList.isEmpty()) {
            return new ArrayList<>();
        }
        List<IConversation> temp = new ArrayList<>(channelControllerList.size());

        Set<String> channelIds = new HashSet<>(channelControllerList.size());
        for (ChannelInfoWrapper channelInfoWrapper : channelControllerList) {
            if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null) {
                continue;
            }
            int channelType = channelInfoWrapper.channelInfo.getChannelType().value();

            // These divider types never enter the list built here; BATTLE is not among them and
            // goes on to the checks below.
            if (channelType == ChannelType.COUNTRY.value()) {
                continue;
            } else if (channelType == ChannelType.BATTLEFIELD_KVK.value()) {
                continue;
            } else if (channelType == ChannelType.BATTLEFIELD_CORPS.value()) {
                continue;
            } else if (channelType == ChannelType.BATTLEFIELD_TVT.value()) {
                continue;
            } else if (channelType == ChannelType.PLUNDER_LAND.value()) {
                continue;
            } else if (channelType == ChannelType.BATTLEFIELD_CAMP.value()) {
                continue;
            } else if (channelType == ChannelType.ALLIANCE.value()) {
                continue;
            } else if (channelType == ChannelType.LOCAL.value()) {
                continue;
            } else if (channelType == ChannelType.GLOBAL.value()) {
                continue;
            } else if (channelType == ChannelType.SINGLE.value()) { //好友
                // For a single chat the channel id is the other user's id, which is compared
                // against the shield list and the current user.
                String singleChatUserId = channelInfoWrapper.channelInfo.getChannelId();
                //首先判断当前用户是否被屏蔽
                if (UserManager.getInstance().getUserRelation().isShield(singleChatUserId) ||
                        UserManager.getInstance().getCurrentUserId().equals(singleChatUserId)) { //被屏蔽的联系人和当前用户都不显示
                    continue;
                }

                //其次，判断是否被销毁
                if (SwitchManager.get().isUserDestroyEnable()
                        && UserManager.getInstance().getUser(singleChatUserId) != null
                        && UserManager.getInstance().getUser(singleChatUserId).isDestrayed()) {//用户已经被销毁了
                    continue;
                }
            }

            if (channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()
                    && (channelInfoWrapper.channelInfo.isDeleted() // 已经退群了
                    || !SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()//版本开关
            )) {
                continue;
            }

            if (!CheckHelper.checkChannel(channelInfoWrapper)) {
                continue;
            }

            String channelId = channelInfoWrapper.channelInfo.getChannelId();
            // The first wrapper for a channel id wins; a later wrapper with the same id is dropped
            // even if its type differs.
            if (!channelIds.contains(channelId)) {
                IConversation conv = BaseConversation.wrap(channelInfoWrapper);
                //联盟管理群组能置顶，且默认置顶
                if (channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()
                        && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                    // Management groups are pinned on every rebuild, with the current time as the
                    // pin time.
                    conv.setTop(true, System.currentTimeMillis(), false);
                }

                // Only channels still flagged as having more messages are topped up, so a channel
                // whose database history is exhausted causes no query here.
                if (channelInfoWrapper.channelInfo.hasMoreMessage()) {
                    initMessageList(channelInfoWrapper);
                }
                channelIds.add(channelId);
                temp.add(conv);
            }
        }

        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"convertToConversation-after-size():" + temp.size());
        }
        return temp;
    }

    /**
     * Runs only while the channel holds fewer than 20 messages in memory. It loads up to 20 from
     * the message database and appends those not already held, skipping messages from destroyed
     * senders when the destroy switch is on. It then sets hasMoreMessage from how many rows the
     * database returned.
     */
    private static void initMessageList(ChannelInfoWrapper wrapper) {
        if (wrapper.channelInfo.getMessages().size() < 20) {
            List<MessageInfo> listFromDB = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(wrapper.channelInfo, -1L, 20);
            List<MessageInfo> listAdd = new ArrayList<>();
            List<String> needQueryUserList = null;
            // The list stays null when the slow-loading switch is on; the two uses below check the
            // same switch, so it is never read while null.
            if (!SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
                needQueryUserList = new ArrayList<>();
            }
            for (MessageInfo message : listFromDB) {
                if (!wrapper.channelInfo.containMessage(message)) {
                    UserInfo userInfo = UserManager.getInstance().getUser(message.getSenderUserId());

                    boolean added = false;
                    if (SwitchManager.get().isUserDestroyEnable()) { //用户删除功能打开情况下，对于被销毁(不是删除)的用户信息，对应的频道、单聊、会话和消息都不要显示
                        // A sender unknown to UserManager counts as not destroyed, so the message
                        // is kept.
                        if (userInfo == null || !userInfo.isDestrayed()) {
                            added = true;
                        } else {
                            added = false;
                        }
                    } else {
                        added = true;
                    }

                    if (added) {
                        listAdd.add(message);
                    }

                    // Collects sender ids for a user-table query below; rejected messages still
                    // add their sender here.
                    if (!SwitchManager.get().isLoadingSlowlyBugFixEnable() && UserManager.getInstance().hasUser(message.getSenderUserId()) && !TextUtils.isEmpty(message.getSenderUserId())) {
                        needQueryUserList.add(message.getSenderUserId());
                    }
                }
            }

            if (!SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
                // Queries the user table with the collected ids and inserts the results into
                // UserManager.
                List<UserInfo> users = ECKDBManager.getInstance().getUserDB().queryUser(needQueryUserList);
                UserManager.getInstance().insertUsers(users, true);
            }

            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG,"initMessageList-listFromDB.size：" + listAdd.size());
            }
            wrapper.channelInfo.addMessages(listAdd);
            // True only if the database returned a full 20 rows; filtered-out rows still count.
            // Example: 12 rows returned with 3 filtered gives false, so later top-ups skip this
            // channel.
            wrapper.channelInfo.setHasMoreMessage(!(listFromDB.size() < 20));
        }
    }

    /**
     * Must stay in step with the fixed order in sortConversation: a type that returns true here
     * but has no branch there is silently dropped from the sorted list.
     */
    private static boolean isDivider(ChannelType channelType) {
        if (channelType == null) {
            return false;
        }
        if (ChannelType.COUNTRY == channelType
                || ChannelType.ALLIANCE == channelType
                || ChannelType.GLOBAL == channelType
                || ChannelType.LOCAL == channelType
                || ChannelType.BATTLE == channelType
                || ChannelType.BATTLEFIELD_KVK == channelType
                || ChannelType.BATTLEFIELD_CORPS == channelType
                || ChannelType.BATTLEFIELD_TVT == channelType
                || ChannelType.BATTLEFIELD_CAMP == channelType
                || ChannelType.PLUNDER_LAND == channelType) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null type. Special channels come from ChannelManager's special-channel
     * store, BATTLE gets a newly built conversation on every call, and any other type goes through
     * the id lookup.
     */
    public static IConversation queryConversation(String channelId, ChannelType impl) {
        if (impl == null) {
            return null;
        }

        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"queryConversation-type:" + impl);
        }

        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"queryConversation-channelId:" + channelId);
        }
        //如果是特殊的频道，则直接返回对应的特殊频道对象
        if(ChannelManager.isSpecialChannel(impl)){
            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(impl);
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo!=null && channelInfoWrapper.channelInfo.hasMoreMessage()) {
                initMessageList(channelInfoWrapper);
            }
            // The more-messages flag is read after the top-up, so it reflects what the database
            // returned. The wrapper may be null here and is passed to wrap as is.
            return BaseConversation.wrap(channelInfoWrapper,channelInfoWrapper !=null && channelInfoWrapper.channelInfo!=null && channelInfoWrapper.channelInfo.hasMoreMessage());
        }
        if (ChannelType.BATTLE == impl) {
            return getBattleConversation();
        } else {
            return getConversationById(channelId,impl);
        }
    }

    /**
     * Each call creates a BATTLE ChannelInfo with an empty id, registers its wrapper with
     * ChannelManager, and returns a new BattleConversion around it.
     */
    private static IConversation getBattleConversation() {
        ChannelInfo channelInfo = new ChannelInfo("", ChannelType.BATTLE);
        ChannelInfoWrapper channelInfoWrapper = new ChannelInfoWrapper(channelInfo);
        ChannelManager.getInstance().addChannelInfoWrapper(channelInfoWrapper);
        IConversation conversation = new BattleConversion(channelInfoWrapper, false);
        return conversation;
    }


    /**
     * Synchronized on the class, so two callers asking for the same missing id cannot both create
     * and register a wrapper through this method. Returns null when ChannelManager's list is null
     * or empty, and creates nothing in that case.
     */
    private synchronized static IConversation getConversationById(String channelId, ChannelType impl) {
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"getConversationById-channelId:" + channelId + ",channelType = " + impl);
        }
        List<ChannelInfoWrapper> channelControllerList = ChannelManager.getInstance().getChannelInfoWrappers();
        if (channelControllerList != null && !channelControllerList.isEmpty()) {//存在Controller列表
            for (ChannelInfoWrapper controller : channelControllerList) {
                if (CheckHelper.checkChannel(controller) && controller.channelInfo.getChannelId().equals(channelId)) {//存在满足的ChannelInfo 可以直接返回
                    // A cached wrapper with the same id but a different type value is not a match;
                    // the search goes on, and if nothing matches, a new wrapper is created for the
                    // requested type.
                    if (controller.channelInfo.getChannelType().value() != impl.value()) {
                        if (SDKLog.isDebugLoggable()){
                            SDKLog.d(TAG,"channelController channelType = " + impl + ",ChannelId = " + channelId + ",channelController.channelInfo.getChannelType() = " + controller.channelInfo.getChannelType());
                        }
                        continue;
                    }
                    boolean hasMoreData = hasMoreData(controller);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channelController channelType = " + controller.channelInfo.getChannelType() +
                                ",ChannelId = " + controller.channelInfo.getChannelId());
                    }
                    return BaseConversation.wrap(controller, hasMoreData);
                }
            }

            //不存在满足的ChannelId，需要创建ChannelInfo
            ChannelInfo channelInfo = new ChannelInfo(channelId, impl);
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG,"222 channelInfo-channelId:" + channelId + ",channelType = " + impl);
            }
            //创建新的ChannelController 并缓存
            ChannelInfoWrapper newChannelInfoWrapper = new ChannelInfoWrapper(channelInfo);
            ChannelManager.getInstance().addChannelInfoWrapper(newChannelInfoWrapper);
            return BaseConversation.wrap(newChannelInfoWrapper);
        }
        return null;
    }

    /**
     * Tops up the message list first, so the flag returned is the one set by initMessageList. A
     * missing wrapper or ChannelInfo gives false.
     */
    private static boolean hasMoreData(ChannelInfoWrapper controller){
        if (controller != null && controller.channelInfo != null) {
            if (controller.channelInfo.hasMoreMessage()) {
                initMessageList(controller);
            }
            return controller.channelInfo.hasMoreMessage();
        }
        return false;
    }

    /**
     * owerId is used only for GROUP, ALLIANCE_MANAGEMENT_GROUP and SINGLE. Example:
     * ALLIANCE_MANAGEMENT_GROUP with the version switch off is not SINGLE, so it falls through to
     * the special-channel lookup for its type, as do BATTLE, GLOBAL and LOCAL.
     */
    public static ChannelInfoWrapper getChannel(String owerId, ChannelType type) {
        if (ChannelType.COUNTRY == type) {
            return getCountryChannel();
        } else if (ChannelType.ALLIANCE == type) {
            return getAllianceChannel();
        } else if (ChannelType.BATTLEFIELD_KVK == type) {//跨服战
            return getBattlefieldChannel();
        } else if (ChannelType.BATTLEFIELD_CORPS == type) {//军团战
            return getBattlefieldCorpsChannel();
        } else if (ChannelType.BATTLEFIELD_TVT == type){//盟约之战
            return getBattlefieldTvtChannel();
        }else if (ChannelType.PLUNDER_LAND == type){//掠夺之地
            return getPlunderLandChannel();
        }else if (ChannelType.BATTLEFIELD_CAMP == type){//阵营战
            return getBattlefieldCampChannel();
        } else if (ChannelType.GROUP == type) {
            return ChannelManager.getInstance().getChannelInfoWrapper(owerId, ChannelType.GROUP);
        } else if (
                ChannelType.ALLIANCE_MANAGEMENT_GROUP == type
                        && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            return ChannelManager.getInstance().getChannelInfoWrapper(owerId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        } else if (ChannelType.SINGLE == type) {
            return ChannelManager.getInstance().getChannelInfoWrapper(owerId, ChannelType.SINGLE);
        } else if (type != null) {
            //其他类型直接取其特殊频道
            return ChannelManager.getInstance().getSpecialChannelInfoWrapper(type);
        } else {
            return null;
        }
    }

    /**
     * Each of these getters reads one divider type from ChannelManager's special-channel store.
     */
    public static ChannelInfoWrapper getCountryChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY);
    }

    public static ChannelInfoWrapper getAllianceChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
    }

    public static ChannelInfoWrapper getBattlefieldChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_KVK);
    }

    public static ChannelInfoWrapper getBattlefieldCorpsChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_CORPS);
    }

    public static ChannelInfoWrapper getBattlefieldTvtChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_TVT);
    }

    public static ChannelInfoWrapper getPlunderLandChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.PLUNDER_LAND);
    }

    public static ChannelInfoWrapper getBattlefieldCampChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_CAMP);
    }

    /**
     * Removes the wrapper from ChannelManager, then deletes the channel through the channel
     * operation when ChannelInfo is present. A null wrapper throws IllegalArgumentException, which
     * is caught and logged with any other exception. Returns false on every path, including after
     * a successful delete.
     */
    public static boolean deleteConversation(ChannelInfoWrapper channelInfoWrapper) {
        try {
            if (channelInfoWrapper == null) {
                throw new IllegalArgumentException("Conversation is null!");
            }
            ChannelManager.getInstance().deleteChannel(channelInfoWrapper);
            if (channelInfoWrapper.channelInfo != null) {
                ChatApiManager.getInstance().getChannelOp().delete(channelInfoWrapper.channelInfo.getChannelId(), channelInfoWrapper.channelInfo.getChannelType());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteConversation err:", e);
        }
        return false;
    }
}
