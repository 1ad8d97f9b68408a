package com.dalrolio.chat.unity.comm;

import com.dalrolio.chat.common.model.ECKClickExtraInfo;

/**
 * Description: 需要在Unity C# 中定义对应的接口
 */

public interface UnityFunAPI {
    /**
     * Notify Game player jumped in chat activity(channel details)
     *
     * @param channelId
     * @param channelType
     */
    public void notifyRoomJoin(String channelId, int channelType);

    /**
     * Notify Game player leave chat activity(channel details)
     *
     * @param channelId
     * @param channelType
     */
    public void notifyRoomQuit(String channelId, int channelType);

    /**
     * Notify Game ChatKit UI Status
     *
     * @param show
     */
    public void notifyChatUIStatus(boolean show);

    /**
     * Notify Game The specified chatKit UI display state and scaling ratio
     *
     * @param chatUIStatus I=chatKit gone; H=chatKit shown,The maximum； M=chatKit shown,The miniMax
     * @param radio        scaling ratio
     */
    public void notifyChatUIStatusNew(int chatUIStatus, float radio);

    /**
     * Notify game chat Init Finish !
     */
    public void notifyChatInitFinish();
    /**
     * Notify game player account information-[Forbid Talking] time-out, the countdown has been processed.
     */
    public void notifyBanEndTime(long endTime);

    /**
     * Notify game current activity
     *
     * @param resId 当前显示的Fragment ID
     */
    public void notifyCurrentChatTab(int resId, String channelId, int channelType);

    /**
     * Notify game pause game sound
     */
    public void notifyPauseGameSound();

    /**
     * Notify game restore game sound
     */
    public void notifyRestoreGameSound();

    /**
     * Notify game show game ui(example:allianceUI)
     * @param type GAME_UI_TYPE_MONTH_CARD
     */
    void showGameUI(int type, String param);

    /**
     * Notify game chat last message
     *
     * @param content
     */
    public void notifyLastMessage(String content);

    /**
     * Notify game show player information
     * （用于: deshead的 point属性的人，玩家点击头像时，显示玩家信息。）
     *
     * @param content
     */
    public void showPlayer(String content);

    /**
     * Notify game join alliance
     */
    public void joinAlliance();

    /**
     * Notify game chat tip
     *
     * @param chatTip
     */
    public void notifyChatTip(String chatTip);

    /**
     * Notify game chat special click
     *
     * @param keyId
     * @param extraInfo
     */
    public void specialMessageClick(String keyId, ECKClickExtraInfo extraInfo);

    /**
     * get Dialog Text from Game
     *
     * @param textID
     * @return
     */
    public String getDialogFromGame(String textID);

    /**
     * Tips! This method will work, if Game target multiLanguage is false!
     * get XML Dialog Text from Game
     *
     * @param textID
     * @return
     */
    public String getDialogFromGameXml(String textID);

    /**
     * SAVE: Call this fun when SDK send ChatRedEnvelope successful
     *
     * @param redEnvelope
     */
    public void onChatSendRedEnvelope(String redEnvelope);

    /**
     * 获取频道类型
     */
    public void onPlayerSelectChatChannel(String channelTypeList);

    /**
     * notify add current chat tab 频道列表更新
     *
     * @param channelTypeList
     */
    public void updateChannelTypeList(String channelTypeList);

    /**
     * query Dynamic Emoji State
     */
    public void queryDynamicEmojiState();

    /**
     * Values for the type argument of showGameUI, which sends it to the game as the "type" field
     * of its JSON payload.
     */
    public static final int USE_PROPS = 2;

    /**
     * Same numbering space as USE_PROPS: each value must stay unique among these action codes.
     */
    public static final int GET_PROPS = 3;

    public static final int CHAT_BUBBLE = 4;

    /**
     * Red packet list action code, in the same numbering space as the codes above.
     */
    public static final int RED_PACKETLIST = 5;

    /**
     * Voice message click action code; the game side must map the same number.
     */
    public static final int CHAT_VOICE_CLICK = 6;

    /**
     * This shares the value 1 with GAMEUI_ACTION_TYPE_CHAT_BUBBLE, so the two constants belong to
     * different code sets and must not be compared with each other.
     */
    public static final int GAME_UI_TYPE_MONTH_CARD = 1;

    /**
     * type of the UI add in AndroidNativeCall
     */
    public static final int GAMEUI_ACTION_TYPE_CHAT_BUBBLE = 1;

}
