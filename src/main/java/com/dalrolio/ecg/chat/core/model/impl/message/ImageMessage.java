package com.dalrolio.ecg.chat.core.model.impl.message;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

/**
 * A picture message; the picture (PhotoInfo) is in its extra.
 */
public class ImageMessage extends BaseMessage {

    public ImageMessage(MessageInfo message) {
        super(message);
    }
}
