/*
 * Builds and holds the ordered list of chat tabs for the chat screen, decides which tab types
 * appear, and turns a tab or a position into its fragment and localized title. updateTabList
 * rebuilds chatTabList from the configured tab order, the current user's state, feature switches
 * and any saved per-user visibility. It then either refreshes the main chat fragment or raises
 * isTabListChanged. The count, index, title and tab-based fragment lookups all read that same
 * list, so they reflect the last rebuild. initTab separately assigns fixed position numbers that
 * only createFragment uses, and it runs at most once on the shared instance.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatChannelFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTabManager {
    public static final String TAG = "ChatTabManager";
    /**
     * Per-channel enable flags. initTab sets all of them once; updateTabList overwrites the five
     * battlefield, camp, tvt, corps and plunder flags on every rebuild, so createFragment sees
     * whichever call ran last.
     */
    private boolean battlefieldEnable;
    private boolean corpsEnable;
    private boolean tvtEnable;
    private boolean plunderEnable;
    private boolean campEnable;
    private boolean globalEnable;
    private boolean allianceEnable;
    private boolean countryEnable;
    private boolean mateEnable;
    private boolean languageEnable;
    private boolean customEnable;

    /**
     * Guards initTab so a second call cannot reassign flags or positions.
     */
    private boolean hasInit = false;

    /**
     * Tab total counted by initTab; getTabCount reports the size of chatTabList instead, so the
     * two can differ after a rebuild.
     */
    private int TAB_COUNT;
    /**
     * Positions assigned by initTab and read only by createFragment. A disabled tab gets 0, the
     * same number as the first enabled tab, so each comparison must also check the matching enable
     * flag.
     */
    private int tabTvt;
    private int tabPlunder;
    private int tabCamp;
    private int tabBattlefield;
    private int tabCorps;
    private int tabCountry;
    private int tabAlliance;
    private int tabGlobal;
    private int tabMate;
    private int tabLanguage;
    private int tabCustom;
    /**
     * Private so the only instance is the one reached through get().
     */
    private ChatTabManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance when get() first touches this class, once and
     * under its class-init lock, with no explicit synchronization.
     */
    private static class InstanceHolder {
        private static ChatTabManager instance = new ChatTabManager();
    }

    public static ChatTabManager get() {
        return InstanceHolder.instance;
    }

    /**
     * Sets fixed flags for the always-on and always-off channels, takes the five battlefield-type
     * flags from the caller, then numbers the enabled tabs.
     */
    public void initTab(boolean isBattlefieldEnable, boolean isCorpsEnable, boolean isTvtEnable, boolean isCampEnable, boolean isPlunderEnable) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        allianceEnable = true;//联盟官方频道
        countryEnable = true;//国家
        customEnable = true;//自定义
        mateEnable = false;//交配
        languageEnable = false;//本地
        globalEnable = false;//全球
        battlefieldEnable = isBattlefieldEnable;
        corpsEnable = isCorpsEnable;
        tvtEnable = isTvtEnable;
        plunderEnable = isPlunderEnable;
        campEnable = isCampEnable;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "ChatTabManager battlefieldEnable:" + battlefieldEnable + ",BuildConfig.battlefieldEnable = true,isBattlefieldEnable = " + isBattlefieldEnable);
            SDKLog.d(TAG, "ChatTabManager isCorpsEnable:" + isCorpsEnable + ",BuildConfig.isCorpsEnable = true,isCorpsEnable = " + isCorpsEnable);
        }
        // Enabled tabs take consecutive positions in this fixed order: tvt, plunder, camp,
        // battlefield, country, corps, language, global, alliance, mate, custom. With all five
        // arguments true: tvt 0, plunder 1, camp 2, battlefield 3, country 4, corps 5, alliance 6,
        // custom 7, TAB_COUNT 8. With all false: country 0, alliance 1, custom 2, TAB_COUNT 3.
        TAB_COUNT = 0;
        int tab = 0;
        if (tvtEnable) {
            tabTvt = (tab++);
            TAB_COUNT++;
        } else {
            tabTvt = 0;
        }
        if (plunderEnable) {
            tabPlunder = (tab++);
            TAB_COUNT++;
        } else {
            tabPlunder = 0;
        }
        if (campEnable) {
            tabCamp = (tab++);
            TAB_COUNT++;
        } else {
            tabCamp = 0;
        }
        if (battlefieldEnable) {
            tabBattlefield = (tab++);
            TAB_COUNT++;
        } else {
            tabBattlefield = 0;
        }
        if (countryEnable) {
            tabCountry = (tab++);
            TAB_COUNT++;
        } else {
            tabCountry = 0;
        }
        if (corpsEnable) {
            tabCorps = (tab++);
            TAB_COUNT++;
        } else {
            tabCorps = 0;
        }
        if (languageEnable) {
            tabLanguage = (tab++);
            TAB_COUNT++;
        } else {
            tabLanguage = 0;
        }
        if (globalEnable) {
            tabGlobal = (tab++);
            TAB_COUNT++;
        } else {
            tabGlobal = 0;
        }
        if (allianceEnable) {
            tabAlliance = (tab++);
            TAB_COUNT++;
        } else {
            tabAlliance = 0;
        }
        if (mateEnable) {
            tabMate = (tab++);
            TAB_COUNT++;
        } else {
            tabMate = 0;
        }
        if (customEnable) {
            tabCustom = (tab++);
            TAB_COUNT++;
        } else {
            tabCustom = 0;
        }
    }

    /**
     * Counts what updateTabList last built, not TAB_COUNT; the list is empty until the first
     * rebuild.
     */
    public int getTabCount() {
        return chatTabList == null ? 0 :  chatTabList.size();
    }

    /**
     * Finds the tab's position by comparing value(), not identity. If the tab is absent, it
     * returns 0, which is the same as the first tab's position.
     */
    public int getTab(ChatTab chatTab) {
        List<ChatTab> chatTabList = getChatTabList();
        if (chatTabList != null) {
            for (int i = 0; i < chatTabList.size(); i++) {
                if (chatTabList.get(i).value() == chatTab.value()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns null rather than throwing for a negative or past-the-end index.
     */
    public ChatTab getTabByIndex(int index) {
        if (chatTabList == null) {
            return null;
        }
        if (index < 0 || index >= chatTabList.size()) {
            return null;
        }
        return chatTabList.get(index);
    }

    /**
     * Matches a position against initTab's numbering, not against chatTabList. Checks run country
     * first and camp last. Because disabled tabs also hold 0, the enable flag in each test keeps
     * position 0 from matching them. Any position no enabled tab owns falls through to the custom
     * fragment.
     */
    public BaseFragment createFragment(int position) {
        if (countryEnable && position == tabCountry) {
            return ChatChannelFragment.newInstance(ChannelType.COUNTRY);
        }
        if (allianceEnable && position == tabAlliance) {
            return ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
        }
        if (mateEnable && position == tabMate) {
            return ChatChannelFragment.newInstance(ChannelType.DRAGON_MATE);
        }
        if (languageEnable && position == tabLanguage) {
            return ChatChannelFragment.newInstance(ChannelType.LOCAL);
        }
        if (globalEnable && position == tabGlobal) {
            return ChatChannelFragment.newInstance(ChannelType.GLOBAL);
        }
        if (battlefieldEnable && position == tabBattlefield) {
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_KVK);
        }
        if (corpsEnable && position == tabCorps) {
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CORPS);
        }
        if (tvtEnable && position == tabTvt) {
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_TVT);
        }
        if (plunderEnable && position == tabPlunder) {
            return ChatChannelFragment.newInstance(ChannelType.PLUNDER_LAND);
        }
        if (campEnable && position == tabCamp) {
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CAMP);
        }
        return CustomFragment.newInstance();
    }


    /**
     * Maps a tab straight to its channel fragment, ignoring enable flags and positions. CUSTOM and
     * any tab type not listed get a CustomFragment; only a null tab returns null.
     */
    public BaseFragment createFragmentByTab(ChatTab chatTab) {
        if (chatTab == null) {
            return null;
        }
        BaseFragment fragment;
        switch (chatTab) {
            case COUNTRY:
                fragment = ChatChannelFragment.newInstance(ChannelType.COUNTRY);
                break;
            case ALLIANCE:
                fragment = ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
                break;
            case MATE:
                fragment = ChatChannelFragment.newInstance(ChannelType.DRAGON_MATE);
                break;
            case LOCAL:
                fragment = ChatChannelFragment.newInstance(ChannelType.LOCAL);
                break;
            case GLOBAL:
                fragment = ChatChannelFragment.newInstance(ChannelType.GLOBAL);
                break;
            case BATTLEFIELD:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_KVK);
                break;
            case BATTLEFIELD_CORPS:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CORPS);
                break;
            case BATTLEFIELD_TVT:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_TVT);
                break;
            case PLUNDER_LAND:
                fragment = ChatChannelFragment.newInstance(ChannelType.PLUNDER_LAND);
                break;
            case BATTLEFIELD_CAMP:
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CAMP);
                break;
            case CUSTOM:
            default:
                fragment = CustomFragment.newInstance();
                break;
        }
        // Records which tab the fragment belongs to, so the caller does not have to.
        fragment.setChatTab(chatTab);
        return fragment;
    }

    /**
     * The array length follows the current list size, one title per tab in list order.
     */
    public String[] getTabTitles() {

        int count = getTabCount();
        String[] tabTitles = new String[count];
        for (int i = 0; i < count; i++) {
            // Re-reads the list size on each pass, so an index past a list that shrank meanwhile
            // leaves that slot null instead of failing.
            if (i < getChatTabList().size()) {
                tabTitles[i] = getTitleByTab(chatTabList.get(i));
            }
        }
        return tabTitles;
    }


    /**
     * An index outside the list gets the same default title key that getTitleByTab uses for a null
     * tab.
     */
    public String getTitle(int index) {
        if (index >= 0 && index < chatTabList.size()) {
            return getTitleByTab(chatTabList.get(index));
        }
        return LanguageManager.getLangKey("105515");
    }

    /**
     * Picks the title key from the channel's battle type: 1 and 2 each have their own key.
     */
    public String getSpecialTitle(ChannelType type) {
        String specialTitle = null;
        double battleType = getBattleType(type);
        if (battleType == 1) {
            specialTitle = LanguageManager.getLangKey("105471");
        } else if (battleType == 2) {
            specialTitle = LanguageManager.getLangKey("105472");
        } else {
            specialTitle = LanguageManager.getLangKey("105468");
        }
        return specialTitle;
    }

    /**
     * Reads the current user's per-channel settings and returns 1 or 2. It defaults to 1 when the
     * user, extra data or channel list is missing, when there is no entry for this channel, or
     * when the stored value is neither 1 nor 2.
     */
    public int getBattleType(ChannelType type) {

        int battleType = 1;
        double battleType2 = 1;
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getExtra() != null && currentUser.getExtra().getChannelList() != null) {
            HashMap<String, Object> channelList = currentUser.getExtra().getChannelList();
            if (channelList != null) {
                try {
                    // The channel map goes through JSON and back so nested values come out as
                    // maps; the entry for this channel is looked up by type.toString().
                    JSONObject jsonObject = new JSONObject(channelList);
                    HashMap<String, Object> objectMap = (HashMap<String, Object>) ECKMapJsonUtil.mapForJsonObject(jsonObject).get(type.toString());
                    if (objectMap != null && objectMap.containsKey("battleType")) {
                        // The stored number is read as a Double. For example, 2.0 yields 2, while
                        // 3.0 leaves the default 1.
                        battleType2 = (Double) objectMap.get("battleType");
                        if (battleType2 == 1) {
                            battleType = 1;
                        } else if (battleType2 == 2) {
                            battleType = 2;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
        return battleType;
    }

    /**
     * Tabs without their own case, CUSTOM among them, keep the default key. Only the TVT and
     * plunder titles depend on the user's battle type.
     */
    public String getTitleByTab(ChatTab chatTab) {
        String title = LanguageManager.getLangKey("105515");
        if (chatTab == null) {
            return title;
        }
        switch (chatTab) {
            case MATE:
                title = LanguageManager.getLangKey("chatWorldMating");
                break;
            case LOCAL:
                title = LanguageManager.getLangKey("132280");
                break;
            case GLOBAL:
                title = LanguageManager.getLangKey("132281");
                break;
            case COUNTRY:
                title = LanguageManager.getLangKey("105300");
                break;
            case ALLIANCE:
                title = LanguageManager.getLangKey("115000");
                break;
            case BATTLEFIELD:
                title = LanguageManager.getLangKey("105463");
                break;
            case BATTLEFIELD_CAMP:
                title = LanguageManager.getLangKey("Camp_Chat");
                break;
            case BATTLEFIELD_TVT:
                title = getSpecialTitle(ChannelType.BATTLEFIELD_TVT);
                break;
            case PLUNDER_LAND:
                title = getSpecialTitle(ChannelType.PLUNDER_LAND);
                break;
            case BATTLEFIELD_CORPS:
                title = LanguageManager.getLangKey("Corps_Chat");
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Shared tab order read by every lookup above. getChatTabList returns this live list itself,
     * and updateTabList clears and refills it in place.
     */
    private List<ChatTab> chatTabList = new ArrayList<>();

    public List<ChatTab> getChatTabList() {
        return chatTabList;
    }

    /**
     * True while the list has been rebuilt but the main chat fragment has not yet been refreshed
     * with it; a rebuild that refreshes the fragment sets it to false.
     */
    public static boolean isTabListChanged = true;

    public void updateTabList() {
        updateTabList(false);
    }


    /**
     * With force false, the refresh is deferred whenever the main fragment's view is not ready,
     * there is no activity, or isInChat(activity) is true. With force true, only a missing
     * fragment defers it.
     */
    public void updateTabList(boolean force) {
        long l1 = SystemClock.elapsedRealtime();
        if (chatTabList == null) {
            chatTabList = new ArrayList<>();
        }
        // Recomputes the battlefield-type flags from the current user and switches before
        // filtering, so they override whatever initTab set.
        battlefieldEnable = !TextUtils.isEmpty(UserManager.getInstance().getKvkId());
        campEnable = SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance().isShowCamp();
        tvtEnable = SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance().isShowTvt();
        corpsEnable = SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps();
        plunderEnable = SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance().isShowPlunder();
        // The list is emptied before rebuilding, so a null or empty tab order from config leaves
        // no tabs at all.
        chatTabList.clear();
        // Tabs appear in the order of this config array. Unknown keys and tab types with no branch
        // below, such as MATE, LOCAL or GLOBAL, are skipped. A repeated key adds the tab twice.
        List<Integer> tabTypeArray = ChatApiManager.getInstance().getConfigManager().getConfig().getTabTypeArray();
        Map<String, String> configMap = new HashMap<>();
        // Saved per-user visibility is used only when the switch is on and the config's
        // modifiable-channel list is not empty; otherwise the map stays empty and nothing is
        // hidden.
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable() && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()) {
            configMap = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId());
        }
        if (tabTypeArray != null) {
            for (Integer tabKey : tabTypeArray) {
                ChatTab chatTab = ChatTab.getChatTabByValue(tabKey);
                if (chatTab == ChatTab.BATTLEFIELD) {
                    if (battlefieldEnable) {
                        // A channel is shown when the map is empty, has no entry for the channel's
                        // numeric value, or holds "0" there. Any other stored value hides it; for
                        // example, "1" under the KVK channel's value drops the battlefield tab.
                        if (configMap.isEmpty() || !configMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_KVK.value())) || "0".equals(configMap.get(String.valueOf(ChannelType.BATTLEFIELD_KVK.value())))) {
                            chatTabList.add(ChatTab.BATTLEFIELD);
                        }
                    }
                } else if (chatTab == ChatTab.BATTLEFIELD_CAMP) {
                    if (campEnable) {
                        if (configMap.isEmpty() || !configMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value())) || "0".equals(configMap.get(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value())))) {
                            chatTabList.add(ChatTab.BATTLEFIELD_CAMP);
                        }
                    }
                } else if (chatTab == ChatTab.BATTLEFIELD_TVT) {
                    if (tvtEnable) {
                        if (configMap.isEmpty() || !configMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_TVT.value())) || "0".equals(configMap.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value())))) {
                            chatTabList.add(ChatTab.BATTLEFIELD_TVT);
                        }
                    }
                } else if (chatTab == ChatTab.PLUNDER_LAND) {
                    if (plunderEnable) {
                        if (configMap.isEmpty() || !configMap.containsKey(String.valueOf(ChannelType.PLUNDER_LAND.value())) || "0".equals(configMap.get(String.valueOf(ChannelType.PLUNDER_LAND.value())))) {
                            chatTabList.add(ChatTab.PLUNDER_LAND);
                        }
                    }
                } else if (chatTab == ChatTab.BATTLEFIELD_CORPS) {
                    if (corpsEnable) {
                        if (configMap.isEmpty() || !configMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value())) || "0".equals(configMap.get(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value())))) {
                            chatTabList.add(ChatTab.BATTLEFIELD_CORPS);
                        }
                    }
                } else if (chatTab == ChatTab.COUNTRY) {
                    // Country and alliance skip any enable flag and are filtered only by the
                    // visibility map.
                    if (configMap.isEmpty() || !configMap.containsKey(String.valueOf(ChannelType.COUNTRY.value())) || "0".equals(configMap.get(String.valueOf(ChannelType.COUNTRY.value())))) {
                        chatTabList.add(ChatTab.COUNTRY);
                    }
                } else if (chatTab == ChatTab.ALLIANCE) {
                    if (configMap.isEmpty() || !configMap.containsKey(String.valueOf(ChannelType.ALLIANCE.value())) || "0".equals(configMap.get(String.valueOf(ChannelType.ALLIANCE.value())))) {
                        chatTabList.add(ChatTab.ALLIANCE);
                    }
                } else if (chatTab == ChatTab.CUSTOM) {
                    // Custom is added whenever the config lists it, regardless of saved
                    // visibility.
                    chatTabList.add(ChatTab.CUSTOM);
                }
            }
        }
        // After the list is rebuilt, it is either pushed to the main chat fragment now or flagged
        // for later.
        ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
        Activity activity = ChatCommonManager.getInstance().getActivity();
        // The inner null check on chatMainFragment is repeated because the outer one is part of an
        // OR chain. With force true, only the leading null check on chatMainFragment gates the
        // else branch.
        if (chatMainFragment == null || (!force && (chatMainFragment == null || !(chatMainFragment != null && chatMainFragment.isHasInitView()) || activity == null || ChatSDKManager.isInChat(activity)))) {
            // The UI is left stale here; the raised flag marks that a refresh is still owed.
            isTabListChanged = true;
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "chatMainFragment = " + (chatMainFragment == null) + ",chatMainFragment.isHasInitView() = " + (chatMainFragment.isHasInitView()) + ",activity  = " + (activity != null) + ",ChatSDKManager.isInChat(activity) = " + (ChatSDKManager.isInChat(activity)));
            }
            // Asks the main fragment to rebuild its tabs and show them from the new list.
            chatMainFragment.updateAndShowFragmentNew();
            isTabListChanged = false;
        }
        // Elapsed-realtime milliseconds spent rebuilding, logged only in debug.
        long l2 = SystemClock.elapsedRealtime();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateTabList duration = " + (l2 - l1));
        }
    }

}
