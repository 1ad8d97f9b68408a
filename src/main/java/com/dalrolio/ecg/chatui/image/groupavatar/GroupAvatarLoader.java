/*
 * Builds a group avatar for Glide. buildLoadData picks a square size and keys the request by the
 * GroupMember. The Fetcher downloads up to four member photos one after another, draws them onto
 * one bitmap and hands it back as PNG bytes. A request fails only when no photo could be loaded.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.dalrolio.chat.log.SDKLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Glide's loader for GroupMember: downloads the members' photos and draws them as one square
 * picture (one photo whole, two side by side, three or four in a 2x2 grid).
 */
public class GroupAvatarLoader implements ModelLoader<GroupMember, InputStream> {
    private static final String TAG = "GroupAvatarLoader";
    /**
     * Side in pixels used when the request has no fixed size.
     */
    private static final int DEFAULT_SIZE = 120;
    /**
     * Connect and read timeout of each photo download, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public LoadData<InputStream> buildLoadData(GroupMember model, int width, int height, Options options) {
        // The larger of the two sides makes the square; SIZE_ORIGINAL or a non-positive size falls
        // back to 120.
        int size = Math.max(width, height);
        // ObjectKey(model) relies on GroupMember's equals and hashCode, so equal URL lists share
        // one cache entry.
        return new LoadData<>(new ObjectKey(model), new Fetcher(model, size == Target.SIZE_ORIGINAL || size <= 0 ? DEFAULT_SIZE : size));
    }

    @Override
    public boolean handles(GroupMember model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GroupMember, InputStream> {
        @Override
        public ModelLoader<GroupMember, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new GroupAvatarLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final GroupMember model;
        private final int size;
        /**
         * Volatile so that a cancel from another thread is seen between downloads.
         */
        private volatile boolean cancelled;

        Fetcher(GroupMember model, int size) {
            this.model = model;
            this.size = size;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            List<Bitmap> photos = new ArrayList<>();
            for (String url : model.getPhotoUrls()) {
                // Downloads run one at a time and stop at four photos or on cancel; a failed URL
                // is skipped, so with five URLs and the second failing, photos 1, 3, 4 and 5 are
                // drawn.
                if (cancelled || photos.size() == 4) {
                    break;
                }
                Bitmap photo = download(url);
                if (photo != null) {
                    photos.add(photo);
                }
            }
            if (photos.isEmpty()) {
                callback.onLoadFailed(new IOException("no member photo loaded for " + model));
                return;
            }
            Bitmap avatar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatar);
            // With size 120, half is 60; an odd size such as 121 can leave a one-pixel transparent
            // strip on the right and bottom.
            int half = size / 2;
            for (int i = 0; i < photos.size(); i++) {
                Rect cell;
                if (photos.size() == 1) {
                    cell = new Rect(0, 0, size, size);
                } else if (photos.size() == 2) {
                    // Two photos: (0,0,60,120) and (60,0,120,120), each stretched over its half.
                    cell = new Rect(i * half, 0, (i + 1) * half, size);
                } else {
                    // Three or four photos fill the 2x2 grid row by row: i=2 gives (0,60,60,120);
                    // with three photos the bottom-right cell stays transparent.
                    cell = new Rect((i % 2) * half, (i / 2) * half, (i % 2 + 1) * half, (i / 2 + 1) * half);
                }
                canvas.drawBitmap(photos.get(i), null, cell, null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value does not change the output.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            callback.onDataReady(new ByteArrayInputStream(out.toByteArray()));
        }

        private static Bitmap download(String url) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                InputStream in = connection.getInputStream();
                try {
                    // An undecodable body gives null, which loadData skips like a failed download.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                SDKLog.w(TAG, "member photo " + url + " not loaded: " + e);
                return null;
            } finally {
                if (connection != null) {
                    // Disconnect runs on every path, including failures.
                    connection.disconnect();
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
