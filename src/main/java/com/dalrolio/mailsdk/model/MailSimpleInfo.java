package com.dalrolio.mailsdk.model;

public class MailSimpleInfo {
    public long createTime;
    public long updateTime;
}
