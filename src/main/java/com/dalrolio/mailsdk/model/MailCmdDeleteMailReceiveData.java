package com.dalrolio.mailsdk.model;

/**
 * Data of update-del-status; the SDK reads only the reply's retCode.
 */
public class MailCmdDeleteMailReceiveData {
}
