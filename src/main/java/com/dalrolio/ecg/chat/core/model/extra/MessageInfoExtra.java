/*
 * Gson maps a message's extra JSON to these fields, and BaseConversation builds instances by
 * parsing small JSON strings. The red envelope status is the only field that can change
 * afterwards. Equality is by value over all five fields.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * The "extra" object of a message: recall flag, red envelope id and status, the picture of an
 * image message and the length of a voice message.
 */
public class MessageInfoExtra {
    /**
     * 1 when the message has been recalled.
     */
    @Expose
    private int recall;
    @Expose
    private String redEnvelopeId;
    /**
     * Changed only through setStatus; because it takes part in equals and hashCode, changing it on
     * an instance used as a hash key makes that entry unfindable.
     */
    @Expose
    private int status;
    @Expose
    private PhotoInfo photoInfo;
    /**
     * A voice message's length in seconds.
     */
    @Expose
    private int audioLength;

    public int getRecall() {
        return recall;
    }

    public String getRedEnvelopeId() {
        return redEnvelopeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public int getAudioLength() {
        return audioLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageInfoExtra that = (MessageInfoExtra) o;
        // Compares all five fields, photoInfo through PhotoInfo.equals, so two extras parsed from
        // equal JSON are equal.
        return recall == that.recall && status == that.status && Objects.equals(redEnvelopeId, that.redEnvelopeId)
                && Objects.equals(photoInfo, that.photoInfo) && audioLength == that.audioLength;
    }

    @Override
    public int hashCode() {
        return Objects.hash(recall, redEnvelopeId, status, photoInfo, audioLength);
    }
}
