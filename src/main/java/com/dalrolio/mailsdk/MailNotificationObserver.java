/*
 * Declares the callbacks through which the mail SDK reports to the game: init start and finish,
 * mail updates, paged mail lists, details, locked mail, counts, sends and userdata edits. The only
 * implementation shown forwards each call to a game function of the same name.
 */
package com.dalrolio.mailsdk;

import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.model.MailListInfo;
import com.dalrolio.mailsdk.model.MailLockedList;
import com.dalrolio.mailsdk.model.MailUnreadInfo;
import com.dalrolio.mailsdk.model.MailUnreadOrUnrewardMailCountResult;

/**
 * The mail SDK's answers to the game.
 */
public interface MailNotificationObserver {
    void notifyStartMailSDKInit();

    void notifyFinishMailSDKInit();

    void notifyMailUpdate(MailInfo[] mails);

    void notifyGameMailTypeList(MailUnreadInfo unreadInfo);

    void notifyGameUnreadOrUnrewardMailCount(MailUnreadOrUnrewardMailCountResult result);

    void notifyGameMailListAfterTime(MailListInfo listInfo);

    void notifyGameMailListBeforeTime(MailListInfo listInfo);

    void notifyGameMailListBeforeTimeMarks(MailListInfo listInfo);

    void notifyGameMailDetailInfo(MailInfo mailInfo);

    void notifyGameMailListDetailInfo(MailInfo[] mails);

    void notifyLockedMailList(MailLockedList lockedList);

    void notifyGameResetTimeMarks();

    /**
     * Carries every field of the send along with success, so the whole request reaches the game
     * with its outcome.
     */
    void notifyGameSendMail(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content,
                            int mailType, String userdata, long lifetime, String version, boolean success);

    void notifyUnRewardMailCount(int count, int[] mailTypes, boolean isQueryLocked, String mark);

    void notifyModifyUserdata(String mailId, String userdata, boolean success);

    void notifyModifyUserdataByType(int[] mailTypes, String userdata, boolean success);
}
