/*
 * Gives the corps battlefield channel its own group type; Group supplies all behaviour.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The corps battlefield channel as a group.
 */
public class BattlefieldCorpsGroup extends Group {
    public BattlefieldCorpsGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
