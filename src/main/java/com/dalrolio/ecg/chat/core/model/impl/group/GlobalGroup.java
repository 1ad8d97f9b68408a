/*
 * Builds the global room's group from the special channel wrapper that ChannelManager holds for
 * the GLOBAL type.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The global room as a group.
 */
public class GlobalGroup extends Group {
    public GlobalGroup() {
        super(ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.GLOBAL));
    }
}
