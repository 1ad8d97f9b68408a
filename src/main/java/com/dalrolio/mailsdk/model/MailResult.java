package com.dalrolio.mailsdk.model;

/**
 * Reply of every gateway command: retCode "succ" on success, and the command's data.
 */
public class MailResult<T> {
    public String retCode;
    public T data;
}
