package com.dalrolio.ecg.chat.core.event;

/**
 * EventBus event: the number of friends chosen in a picker changed.
 */
public class UpdateSeletCountEvent {
}
