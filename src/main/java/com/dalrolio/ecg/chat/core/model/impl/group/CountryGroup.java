/*
 * Gives the country channel its own group type; all behaviour comes from Group.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The country channel as a group.
 */
public class CountryGroup extends Group {
    public CountryGroup(ChannelInfoWrapper wrapper) {
        super(wrapper);
    }
}
