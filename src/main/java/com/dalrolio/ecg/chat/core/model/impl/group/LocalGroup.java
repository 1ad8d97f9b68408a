/*
 * Builds the local room's group from the special channel wrapper that ChannelManager holds for the
 * LOCAL type.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * The local (language) room as a group.
 */
public class LocalGroup extends Group {
    public LocalGroup() {
        super(ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.LOCAL));
    }
}
