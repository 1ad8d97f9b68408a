/*
 * A chat message that carries a picture, counted valid only while the picture's file is on this
 * device.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.io.File;

/**
 * A picture message; the picture (PhotoInfo) is in its extra.
 */
public class ImageMessage extends BaseMessage {

    public ImageMessage(MessageInfo message) {
        super(message);
    }

    /** The picture is kept on this device (the image row loads it from there, else from its url). */
    @Override
    public boolean isValid() {
        // An empty path returns false before any File is built, and a path whose file was deleted
        // also makes the message invalid.
        return !TextUtils.isEmpty(getLocalPath()) && new File(getLocalPath()).exists();
    }
}
