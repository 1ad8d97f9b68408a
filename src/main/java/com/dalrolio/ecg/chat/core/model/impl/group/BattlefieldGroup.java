/*
 * Gives the KVK battlefield channel its own group type; Group supplies all behaviour.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The KVK battlefield channel as a group.
 */
public class BattlefieldGroup extends Group {
    public BattlefieldGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
