/*
 * Gives the alliance channel its own group type; all behaviour comes from Group.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The alliance channel as a group.
 */
public class AllianceGroup extends Group {
    public AllianceGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
