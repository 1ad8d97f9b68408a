package com.dalrolio.mailsdk.model;

/**
 * The game's extra info (initMailSDK gameExtra JSON); the SDK keeps it and reads no member.
 */
public class MailGameExtraInfo {
}
