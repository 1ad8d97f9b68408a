/*
 * Gives the camp battlefield channel its own group type; Group supplies all behaviour.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The camp battlefield channel as a group.
 */
public class BattlefieldCampGroup extends Group {
    public BattlefieldCampGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
