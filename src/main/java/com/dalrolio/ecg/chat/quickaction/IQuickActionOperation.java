package com.dalrolio.ecg.chat.quickaction;

/**
 * Marks a message as one the quick-action menu (long press) can act on.
 */
public interface IQuickActionOperation {
}
