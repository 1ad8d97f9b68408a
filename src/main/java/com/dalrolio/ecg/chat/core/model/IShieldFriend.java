/*
 * A single flag, so a list entry can show whether the shield still holds.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * An entry of the shield (block) list: whether the user is still shielded.
 */
public interface IShieldFriend {
    boolean isShield();
}
