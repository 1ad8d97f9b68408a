/*
 * Copies a file Glide has downloaded into the chat image directory, named by the MD5 of the source
 * URL, on an IO-scheduler thread. The copy goes to a ".part" file, which is renamed into place
 * only after it is fully written.
 */
package com.dalrolio.ecg.chatui.image;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.schedulers.Schedulers;

/**
 * Receives a picture that Glide downloaded (downloadOnly) and keeps a copy in the chat's image
 * directory under the MD5 of its URL, where the message views look for it first.
 */
public class CustomSimpleTarget extends SimpleTarget<File> {
    private static final String TAG = "CustomSimpleTarget";
    /**
     * The source URL; its MD5 is the target file's name, so one URL always maps to one file.
     */
    private final String mUrl;

    public CustomSimpleTarget(String url) {
        mUrl = url;
    }

    @Override
    public void onResourceReady(final File resource, Transition<? super File> transition) {
        // Runs the copy on RxJava's IO scheduler so the file work stays off the thread that
        // delivers the callback.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                File target = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), EncryptHelper.md5(mUrl));
                // Writing to the side file means the target name never points at a half-written
                // copy.
                File part = new File(target.getPath() + ".part");
                try {
                    InputStream in = new FileInputStream(resource);
                    try {
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    SDKLog.e(TAG, "copy " + mUrl + " err:", e);
                    // On a failed read or write, the partial file is removed and the target is
                    // left as it was.
                    part.delete();
                    return;
                }
                part.renameTo(target);
            }
        });
    }
}
