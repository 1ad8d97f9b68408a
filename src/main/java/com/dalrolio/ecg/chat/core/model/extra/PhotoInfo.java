/*
 * Gson fills the URL and the size from a message's extra, and BaseConversation also writes an
 * uploaded PhotoInfo back into an extra. Equality is by value, so MessageInfoExtra.equals can
 * compare pictures.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * The picture of an image message: its thumbnail URL and size in pixels (0 when unknown).
 */
public class PhotoInfo {
    @Expose
    private String photoThumbUrl;
    @Expose
    private int photoWidth;
    @Expose
    private int photoHeight;

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhotoInfo that = (PhotoInfo) o;
        // The sizes are compared first, then the URL, which may be null on both sides.
        return photoWidth == that.photoWidth && photoHeight == that.photoHeight
                && Objects.equals(photoThumbUrl, that.photoThumbUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(photoThumbUrl, photoWidth, photoHeight);
    }
}
