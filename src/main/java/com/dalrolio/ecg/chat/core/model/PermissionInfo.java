package com.dalrolio.ecg.chat.core.model;

/**
 * 群权限: the permission settings of a group as the server sends them in its group info; kept in the
 * Channel row and passed on as they are.
 */
public class PermissionInfo {
}
