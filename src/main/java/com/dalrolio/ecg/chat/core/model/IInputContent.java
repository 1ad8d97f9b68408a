package com.dalrolio.ecg.chat.core.model;

/**
 * An item typed into the input box besides plain text, such as an @-mention of a user.
 */
public interface IInputContent {
}
