package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * The "extra" object of a message: recall flag, red envelope id and status, and the picture of an
 * image message.
 */
public class MessageInfoExtra {
    /**
     * 1 when the message has been recalled.
     */
    @Expose
    private int recall;
    @Expose
    private String redEnvelopeId;
    @Expose
    private int status;
    @Expose
    private PhotoInfo photoInfo;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageInfoExtra that = (MessageInfoExtra) o;
        return recall == that.recall && status == that.status && Objects.equals(redEnvelopeId, that.redEnvelopeId)
                && Objects.equals(photoInfo, that.photoInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(recall, redEnvelopeId, status, photoInfo);
    }
}
