package com.dalrolio.mailsdk.model;

public class MailCmdGetMailDataReceiveData {
    public MailInfo mailData;
}
