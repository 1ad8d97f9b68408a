package com.dalrolio.mailsdk.model;

import java.util.Map;

/**
 * Data of get-mail-content: the content of each requested content id.
 */
public class MailCmdGetContentReceiveData {
    public Map<String, String> mailContentMap;
}
