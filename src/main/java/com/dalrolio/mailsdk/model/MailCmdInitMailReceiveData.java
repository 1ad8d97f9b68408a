package com.dalrolio.mailsdk.model;

import java.util.HashMap;

/**
 * Data of get-mail-time: the times of each mail of the role, by mail id.
 */
public class MailCmdInitMailReceiveData {
    public HashMap<String, MailSimpleInfo> mailIdTimeMap;
}
