package com.dalrolio.mailsdk.handler;

import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.mailsdk.controller.MailController;

import java.util.List;
import java.util.Map;

/**
 * Takes the gateway's mail push, {"cmd":"push.mail.update","data":{"mailIdList":[ids]}}, and has
 * the controller fetch those mails.
 */
public class MailMessageHandler implements WebSocketMessageHandler {
    public static final String CMD_MAIL_UPDATE = "push.mail.update";

    private final MailController mController;

    public MailMessageHandler(MailController controller) {
        mController = controller;
    }

    @Override
    public boolean onMessage(String cmd, Map<String, Object> data) {
        if (!CMD_MAIL_UPDATE.equals(cmd)) {
            return false;
        }
        Object body = data.get("data");
        Object ids = body instanceof Map ? ((Map<?, ?>) body).get("mailIdList") : null;
        String[] mailIds = new String[ids instanceof List ? ((List<?>) ids).size() : 0];
        for (int i = 0; i < mailIds.length; i++) {
            mailIds[i] = String.valueOf(((List<?>) ids).get(i));
        }
        mController.onMailUpdate(mailIds);
        return true;
    }
}
