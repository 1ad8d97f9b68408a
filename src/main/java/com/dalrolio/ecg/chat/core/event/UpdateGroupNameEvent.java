/*
 * Carries only the new name, fixed when constructed; it does not say which group changed.
 */
package com.dalrolio.ecg.chat.core.event;

/**
 * EventBus event: a group got a new name.
 */
public class UpdateGroupNameEvent {
    private final String name;

    public UpdateGroupNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
