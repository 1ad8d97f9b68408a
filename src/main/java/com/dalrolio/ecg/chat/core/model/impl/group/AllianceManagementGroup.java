/*
 * Gives the alliance management channel its own group type, with all behaviour taken from Group.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The alliance management group channel as a group.
 */
public class AllianceManagementGroup extends Group {
    public AllianceManagementGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
