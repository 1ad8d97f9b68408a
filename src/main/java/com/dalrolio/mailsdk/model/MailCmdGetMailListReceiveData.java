package com.dalrolio.mailsdk.model;

import java.util.ArrayList;

public class MailCmdGetMailListReceiveData {
    public ArrayList<MailInfo> mailList;
}
