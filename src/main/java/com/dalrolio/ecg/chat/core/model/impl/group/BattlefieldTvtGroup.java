/*
 * Gives the TVT battlefield channel its own group type; Group supplies all behaviour.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The TVT battlefield channel as a group.
 */
public class BattlefieldTvtGroup extends Group {
    public BattlefieldTvtGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
