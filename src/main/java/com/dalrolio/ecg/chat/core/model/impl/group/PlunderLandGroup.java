/*
 * Gives the plunder land channel its own group type; Group supplies all behaviour.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The plunder land channel as a group.
 */
public class PlunderLandGroup extends Group {
    /**
     * Passes the wrapper to Group unchanged.
     */
    public PlunderLandGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
