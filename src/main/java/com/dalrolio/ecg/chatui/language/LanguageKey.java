/*
 * Holds the keys for chat UI text as public string constants, loosely grouped by screen or
 * feature. Values take several forms: numeric ids such as "105512", letter-prefixed ids such as
 * "E100068", and named keys such as "menu_user_list". Some constants share a value and so resolve
 * to identical text. Each initializer is a literal, so Java treats these as compile-time constants
 * and copies the value into every class that reads them. Changing a value therefore means
 * recompiling those classes as well as this one.
 */
package com.dalrolio.ecg.chatui.language;

/**
 * 文本的Key
 * <p/>
 */
public class LanguageKey {
    // 系统聊天界面Menu
    public static final String MENU_USER_LIST = "menu_user_list";

    //Games Text
    public static final String KEY_NEW_MESSAGE = "176889";
    /**
     * "chat00001" is a different key from "chat001" and "chat002" further down. Digit counts
     * matter, so copy values exactly.
     */
    public static final String CHAT_EMOJI_REPLACE_TXT = "chat00001";

    public static final String KEY_TOP_TITLE = "105512";
    /**
     * Holds the same value as KEY_LIST_MESSAGE, so both look up the same text. Editing one
     * constant does not change the other.
     */
    public static final String KEY_HALF_LIST_TITLE= "105516";
    public static final String KEY_NEARLY_THIRTIES= "105517";
    /**
     * 105505 and KEY_SEND_IMG_CONFIG's 105506 continue the 105500–105504 run of failure keys
     * declared further down. Check the whole class before reusing a number near these.
     */
    public static final String KEY_PLAYERS_LIMIT= "105505";
    public static final String KEY_MODIFY_GROUP_CONTENT="105518";
    public static final String KEY_MODIFY_GROUP_TITLE="105519";

    public static final String TIP_TRANSLATED_BY = "105321";

    public static final String NAME_NEW_GROUP_CHAT = "name_new_group_chat";
    public static final String NEW_GROUP_CHAT = "new_group_chat";

    public static final String TIP_GIF = "13215712";
    public static final String SEND = "send";
    public static final String REPLY = "105454";
    public static final String REPLY_TO = "105457";
    public static final String MULTIPLE = "Multiple";
    public static final String SINGLE_CHOOSE = "single_choose";
    public static final String MESSAGES_TO_FRIENDS = "Messages_to_friends";
    public static final String RECALL = "recall";
    public static final String SEND_TO = "send_to";
    public static final String TAKE_PHOTO = "132158";
    public static final String TIP_YOU = "105347";
    public static final String THIS_MESSAGE_HAS_BEN_WITHDRAW = "105458";
    public static final String RALLY_IS_OVER = "105456";
    public static final String RECENT_CONTACTS = "recent_contacts";
    public static final String NEW_GROUP_CHAT_PARTICIPANTS = "new_group_chat_participants";

    /**
     * The value refers to a group chat even though the constant name does not. Lookups see only
     * the value, never the name.
     */
    public static final String MENU_NEW_CHAT = "menu_new_group_chat";
    public static final String MESSAGE_EDIT = "message_edit";
    public static final String MESSAGE_RECALL = "message_recall";
    public static final String MESSAGE_VERSION_NO_SUPPORT = "105110";
    public static final String CHAT_CONVERSATION_CONFIRM_DELETION = "chat00002";
    // 翻译框
    public static final String MENU_TRANSLATE = "menu_translate";


    // 频道Key
    public static final String KEY_GLOBAL_CHAT = "132281";
    public static final String KEY_LOCAL_CHAT = "132280";
    public static final String KEY_MESSAGE_PUSH = "132507";
    public static final String KEY_NEW_FRIEND = "132514";
    public static final String KEY_FRIEND = "132512";
    /**
     * Same value as KEY_CREATE_GROUP. Both constants resolve to one piece of text.
     */
    public static final String KEY_NEW_GROUP_CHAT = "132510";
    public static final String KEY_QUIT_GROUP_CHAT = "132518";

    public static final String KEY_SYSTEM = "132519";
    public static final String BATTLEFIELD_CHAT = "BattleField_Chat";
    public static final String ALLIANCE_CHAT = "Alliance_Chat";
    public static final String KEY_BGT_CHAT = "Bgt_chat";
    public static final String TVT_CHAT = "Tvt_Chat";
    public static final String CAMP_CHAT = "Camp_Chat";
    public static final String COUNTRY_CHAT = "Country_Chat";
    public static final String CORPS_CHAT = "Corps_Chat";
    public static final String KEY_CHAT = "164322";
    /**
     * "176018", "176019" and KEY_AT_ALL's "176020" form a run. KEY_SEND and KEY_NEW_MESSAGE sit
     * apart at 176888 and 176889.
     */
    public static final String KEY_OTHER = "176018";
    public static final String KEY_MESSAGES = "176019";


    public static final String KEY_CHAT_INFO = "132511";

    public static final String KEY_QUIT_GROUP = "105344";


    public static final String KEY_SHIELD_LIST = "132516";

    public static final String KEY_MOD = "132000";
    /**
     * Two named keys among numeric ones. Their values share no common prefix or style with the
     * surrounding ids.
     */
    public static final String KEY_CANCEL = "cancel_btn_label";
    public static final String KEY_OK = "confirm";

    public static final String KEY_SHIELD = "105312";
    public static final String KEY_SHIELD_TIP = "105313";
    public static final String KEY_UNSHIELD = "105315";
    public static final String KEY_CHOICE_MEMBER = "132509";

    /**
     * Repeats KEY_NEW_GROUP_CHAT's value rather than having its own id.
     */
    public static final String KEY_CREATE_GROUP = "132510";
    public static final String KEY_TRANSLATE="105326";
    public static final String KEY_COUNTRY="105300";
    public static final String KEY_BAN="105207";
    public static final String KEY_UNBAN="105209";
    public static final String KEY_CHAT_MESSAGE_LORD_LIMIT="105353";
    public static final String KEY_CHAT_MESSAGE_CHARACTER_MUCH="105358";
    public static final String KEY_CHAT_MESSAGE_FREQUENCY_LIMIT="105355";
    public static final String KEY_CHAT_MESSAGE_INPUT_EMPTY="105356";
    public static final String KEY_CHAT_MESSAGE_NEW="105357";
    public static final String KEY_ALL_MEMBER = "115672";
    public static final String KEY_MESSAGE = "115791";
    public static final String KEY_COPY="105050";
    /**
     * KEY_DELETE and KEY_PROFILE hold Chinese literal text rather than an id-style value. Whatever
     * receives them gets that text itself as the key.
     */
    public static final String KEY_DELETE="删除";
    public static final String KEY_PROFILE="个人信息";
    public static final String KEY_FORWARD_MUTIL_MESSAGE="105455";

    public static final String KEY_ACCEPT="132112";
    public static final String KEY_IGNORE="139501";
    public static final String KEY_RENAME="110001";
    public static final String KEY_NAME = "165222";
    public static final String KEY_LORD_NAME = "140247";
    public static final String KEY_SEARCH_HINT="140248";
    public static final String KEY_SUCCESS_NAME = "105436";
    /**
     * Same value as KEY_HALF_LIST_TITLE.
     */
    public static final String KEY_LIST_MESSAGE="105516";
    public static final String KEY_BLOCK = "";
    public static final String KEY_BLOCK_MESSAGE = "";
    public static final String KEY_TIMELINE = "";
    public static final String KEY_ADD_MEMBER = "105415";
    public static final String KEY_NOTIFY_R4 = "105634";
    public static final String KEY_QUIT_GROUP_TIP = "105350";
    /**
     * Values 105463 to 105472 run in order except that KEY_RED_PACKAGE_CONTENT (105466) is
     * declared after KEY_CORPS (105467). Declaration order does not follow value order, so scan by
     * value when looking for a free id.
     */
    public static final String KEY_BATTLEFIELD = "105463";
    public static final String KEY_RED_PACKAGE = "105464";
    public static final String KEY_RED_PACKAGE_OPEN = "105465";
    public static final String KEY_CORPS = "105467";
    public static final String KEY_RED_PACKAGE_CONTENT = "105466";
    public static final String KEY_TVT = "105468";
    public static final String KEY_CAMP = "105469";
    public static final String KEY_RED_PACKAGE_LIST = "105470";
    public static final String KEY_RED_TEAM = "105471";
    public static final String KEY_BLUE_TEAM = "105472";
    public static final String KEY_MUTE_TITLE = "105473";
    public static final String KEY_JOIN_ALLIANCE = "150473";
    public static final String KEY_UNBLOCK = "";
    public static final String KEY_DELETE_MEMBER = "105416";
    public static final String KEY_SEND = "176888";
    public static final String FORWARD = "105452";
    /**
     * The number in the name is not the key. The value 132374 is what gets looked up.
     */
    public static final String LINK_CHAT_ERROR_CODE_105201 = "132374";
    public static final String TIP_USEITEM = "105332";
    public static final String TIP_ITEM_NOT_ENOUGH = "105333";
    public static final String TIP_CORN_NOT_ENOUGH = "104912";
    public static final String EMPTY_MESSAGE_TIP = "empty_message_tip";
    public static final String ALBUM = "132159";
    public static final String MUTILPLE_FORWARD = "105453";
    public static final String TIP_IMAGE = "132157";
    public static final String KEY_CHAT_UNION_MATE = "chatUnionMating";
    public static final String KEY_CHAT_WORLD_MATE = "chatWorldMating";
    /**
     * Message reporting and photo reporting each pair a main key with a tip key. The pairs are
     * 105392/105393 and 105777/105778.
     */
    public static final String KEY_REPORT_MESSAGE="105392";

    public static final String KEY_REPORT_MESSAGE_TIP="105393";

    public static final String KEY_REPORT_PHOTO="105777";

    public static final String KEY_REPORT_PHOTO_TIP="105778";
    public static final String TIP_AUDIO = "132156";
    public static final String REQUEST_AUDIO_PERMISSION_TIP = "105462";
    public static final String SAVE_PICTURE = "save_picture";
    public static final String SAVE_PICTURE_SUCCESSFULLY = "670595";
    public static final String SAVE_PICTURE_FAIL = "670596";
    public static final String SEND_UNSAFE_PICTURE = "670597";


    public static final String KEY_GROUP_CHAT = "132515";
    /**
     * Permission-request keys come from the 670598–670600 range, together with
     * KEY_VOICE_PERSSION_TIP. REQUEST_AUDIO_PERMISSION_TIP instead uses 105462.
     */
    public static final String REQUEST_CAMERA_PERMISSION="670600";
    public static final String REQUEST_STORAGE_PERMISSION="670598";
    /**
     * KEY_ALLIANCE ("115000"), ALLIANCE ("670601") and ALLIANCE_CHAT ("Alliance_Chat") are three
     * distinct keys despite similar names. Choose by the text required, not by the name.
     */
    public static final String KEY_ALLIANCE="115000";
    public static final String ALLIANCE="670601";
    public static final String LEVEL="level";
    public static final String TIP_RED_PACKAGE_CONTENT="104974";
    /**
     * The _2 suffix marks a separate key, 104986, not a variant of TIP_RED_PACKAGE_CONTENT's
     * 104974. TIP_RECYCLE_TIME_2 follows the same pattern.
     */
    public static final String TIP_RED_PACKAGE_CONTENT_2="104986";
    public static final String TIP_AUDIO_RECORD_DURATION_TOO_SHORT="tip_audio_record_duration_too_shot";
    public static final String KEY_VOICE_PERSSION_TIP="670599";
    public static final String NAME_SEND_RECORD_AUDIO="name_send_record_audio";
    public static final String NAME_RECORD_AUDIO="name_record_audio";
    public static final String NAME_NEW_GROUP_HINT="name_new_group_hint";
    public static final String NAME_NEW_GROUP_DIALOG_TITLE="name_new_group_dialog_title";
    public static final String NAME_NEW_GROUP_DIALOG_CONTENT="name_new_group_dialog_content";
    public static final String NAME_NEW_GROUP_DIALOG_CANCEL="name_new_group_dialog_cancel";
    public static final String NAME_NEW_GROUP_DIALOG_DISCARD="name_new_group_dialog_discard";
    public static final String TIP_DRAFT="132205";
    public static final String TIP_RECYCLE_TIME="132204";
    public static final String TIP_RECYCLE_TIME_2="132232";
    public static final String PERMISSION_INFO_WRITE_SD_CARD="132133";
    /**
     * Numeric ids are not fixed width: this one has seven digits and TIP_GIF has eight. Code must
     * not assume a length.
     */
    public static final String PERMISSION_EXPLAIN_WRITE_SD_CARD="2100013";
    public static final String PERMISSION_INFO_NEARBY = "2100020";
    public static final String PERMISSION_MANUAL_WRITE_SD_CARD="132497";
    public static final String TIME_MIN="105590";
    public static final String TIME_HOUR="105591";
    public static final String TIME_DAY="105592";
    public static final String TIME_BEFORE="105593";
    public static final String TIP_HORN="104371";
    /**
     * "chat002" and "chat001" are short forms distinct from the five-digit "chat00001" and
     * "chat00002" keys above.
     */
    public static final String TIP_NO_NETWORK="chat002";
    public static final String TIP_SEND_MSG_FAILED="chat001";
    /**
     * Consecutive ids 105500 to 105504 cover the network and config failures. Their declaration
     * order differs from their numeric order.
     */
    public static final String KEY_GET_HISTORY_FAILURE="105502";
    public static final String KEY_WEBSOCKET_CONNECT_FAILURE="105500";
    public static final String KEY_UPLOAD_FAILURE="105501";
    public static final String KEY_GET_CONFIG_FAILURE="105503";
    public static final String KEY_DOWNLOAD_VOICE_FAILURE="105504";
    /**
     * The "groupChat" series is spread across the class. Some keys are named by number, such as
     * KEY_GROUPCHAT06, and others by meaning, such as KEY_GROUP_NAME for "groupChat02". Search
     * every value before adding one so a number is not reused.
     */
    public static final String KEY_GROUPCHAT06="groupChat06";
    /**
     * CHAT_AT_ALL ("chat_at_all") and KEY_AT_ALL ("176020") are separate keys that can hold
     * different text.
     */
    public static final String CHAT_AT_ME = "chat_at_me";
    public static final String CHAT_AT_ALL = "chat_at_all";
    public static final String CHAT_AT_CHOICE_LEADER = "chat_at_leader";
    public static final String KEY_HIDDEN_CHAT_CHANNEL_TITLE = "chatChannelsHiddenTitle";
    public static final String KEY_HIDDEN_CHAT_CHANNEL_TIPS = "chatChannelsHiddenTips";
    public static final String KEY_HIDDEN_CHAT_HIDE_SHARE_CARD_TITLE = "chatCardHiddenSetting";
    public static final String KEY_HIDDEN_CHAT_HIDE_SHARE_CARD_TIPS = "chatCardHiddenTips";


    public static final String GROUP_NO_PROMT = "105508";
    public static final String GROUP_CHANGE_NAME = "105507";
    public static final String KEY_SEND_IMG_CONFIG = "105506";
    public static final String USER_MAIL_ERROR_TIP = "105509";
    public static final String GROUP_CHANGE_GROUP_OWNER = "105511";
    public static final String GIF_GET = "105459";
    public static final String GIF_UNLOCK = "105460";
    public static final String CHAT_BUBBLE_SKIN = "105461";
    public static final String NEW_MESSAGE_ALERT = "105352";

    public static final String GROUP_ADD_MEMBER = "group_add_member";
    public static final String GROUP_DELETE_MEMBER = "group_delete_member";
    public static final String KEY_EDIT_GROUP_NAME = "105521";
    public static final String KEY_BAN_TIPS_MESSAGE = "105513";
    public static final String KEY_CONVERSION = "105515";

    /**
     * CamelCase keys with a numeric suffix form their own series, separate from the snake_case and
     * numeric keys.
     */
    public static final String KEY_CHATSETTING001 = "chatSetting001";
    public static final String KEY_ERROR_CODE_001 = "errorCode001";
    public static final String KEY_ERROR_CODE_002 = "errorCode002";

    /**
     * In these names the code and the value differ for 100001, E100195 and E100196, while E100335,
     * 132501 and 114104 use the code itself as the key. Read the value, not the name, to know what
     * is looked up.
     */
    public static final String TIP_CHAT_ERROR_CODE_100001 = "132372";
    public static final String TIP_CHAT_ERROR_CODE_E100195 = "132375";
    public static final String TIP_CHAT_ERROR_CODE_E100196 = "132377";
    public static final String TIP_CHAT_ERROR_CODE_E100335 = "E100335";
    public static final String TIP_CHAT_ERROR_CODE_132501 = "132501";
    public static final String TIP_CHAT_ERROR_CODE_114104 = "114104";

    /**
     * Pairs with TIP_CHAT_ERROR_CODE_E100195, but the two hold different keys (132376 vs 132375),
     * so each can carry its own text.
     */
    public static final String LINK_CHAT_ERROR_CODE_E100195 = "132376";

    public static final String KEY_AT_ALL = "176020";
    public static final String KEY_EVERYONE_CAN_ADD ="groupChat39";
    public static final String KEY_OWNER_ADMIN_CAN_ADD ="groupChat40";
    public static final String KEY_EVERYONE_CAN_RENAME ="groupChat41";
    public static final String KEY_OWNER_ADMIN_CAN_RENAME ="groupChat42";
    public static final String KEY_EVERYONE_CAN_SEND ="groupChat43";
    /**
     * "groupChat54" is declared among 39–43 rather than with the 51–62 block below.
     */
    public static final String KEY_GROUPCHAT54 ="groupChat54";
    public static final String KEY_OWNER_TRANSFORM = "groupChat08";
    public static final String KEY_ADD_MANAGERS = "groupChat37";
    public static final String KEY_REMOVE_MANAGERS = "groupChat38";

    public static final String KEY_GROUP_NAME = "groupChat02";
    public static final String KEY_CHECK_ALL_MEMBER = "groupChat01";
    public static final String KEY_STICKY_ON_TOP = "groupChat04";
    public static final String KEY_NO_PROMPT = "groupChat05";
    public static final String KEY_ONLY_OWNER_CHANGE_NAME = "groupChat07";
    public static final String KEY_GROUP_ADMIN = "groupChat12";
    public static final String KEY_AMIN_RULE_TITLE = "groupChat13";
    public static final String KEY_AMIN_RULE_FIRST = "groupChat14";
    public static final String KEY_AMIN_RULE_SECOND = "groupChat15";
    public static final String KEY_AMIN_RULE_THIRD = "groupChat16";
    public static final String KEY_AMIN_RULE_FORTH = "groupChat17";
    public static final String KEY_SPEECH_MANAGE_TITLE = "groupChat18";
    public static final String KEY_SPEECH_ALL = "groupChat19";
    public static final String KEY_SPEECH_SOMEONE = "groupChat22";
    public static final String KEY_SPEECH_MANAGE = "groupChat10";
    public static final String KEY_NO_PERMISSION_TO_SEND_MSG = "groupChat36";
    public static final String KEY_OWNER_SET_SEND_PERMISSION = "groupChat34";
    public static final String KEY_SOME_ONE_CAN_SEND = "groupChat35";
    /**
     * The "empty_" prefix is shared by both list-empty keys. Their constant names do not follow
     * the prefix consistently.
     */
    public static final String KEY_FRIEND_SHIELD_EMPTY = "empty_blockList";
    public static final String KEY_GROUP_LIST_EMPTY = "empty_chatGroup";

    public static final String KEY_GROUP_MANAGE_SETTINGS = "groupChat09";
    /**
     * A letter-prefixed key in the same form as TIP_CHAT_ERROR_CODE_E100335's value.
     */
    public static final String KEY_NO_ALLIANCE_TIP = "E100068";
    public static final String KEY_CANNOT_SENT_GIFT = "canNotSentGift";



    public static final String KEY_GROUP_CHAT_23 = "groupChat23";
    public static final String KEY_GROUP_CHAT_24 = "groupChat24";
    public static final String KEY_GROUP_CHAT_25 = "groupChat25";
    public static final String KEY_GROUP_CHAT_26 = "groupChat26";
    public static final String KEY_GROUP_CHAT_27 = "groupChat27";
    public static final String KEY_GROUP_CHAT_28 = "groupChat28";
    public static final String KEY_GROUP_CHAT_29 = "groupChat29";
    /**
     * The numbered keys jump from 45 to 51. Numbers in between are either used by meaning-named
     * constants elsewhere or not declared at all.
     */
    public static final String KEY_GROUPCHAT44 ="groupChat44";
    public static final String KEY_GROUPCHAT45 ="groupChat45";
    public static final String KEY_GROUPCHAT51 ="groupChat51";
    public static final String KEY_GROUPCHAT52 ="groupChat52";
    public static final String KEY_GROUPCHAT53 ="groupChat53";
    public static final String KEY_GROUPCHAT55 ="groupChat55";
    public static final String KEY_GROUPCHAT56 ="groupChat56";
    public static final String KEY_GROUPCHAT57 ="groupChat57";
    public static final String KEY_GROUPCHAT58 ="groupChat58";
    public static final String KEY_GROUPCHAT59 ="groupChat59";
    public static final String KEY_GROUPCHAT60 ="groupChat60";
    public static final String KEY_GROUPCHAT61 ="groupChat61";
    public static final String KEY_GROUPCHAT62 ="groupChat62";

    /**
     * Snake_case named key, unlike the camelCase "groupChat" keys just above it.
     */
    public static final String ALLIANCE_MANAGEMENT_GROUP = "alliance_management_group";




}
