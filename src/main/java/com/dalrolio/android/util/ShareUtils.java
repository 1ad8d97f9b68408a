/*
 * Keeps at most one pending share in static fields between the permission request and
 * MainActivity's call back into ReShare. send builds the intent and starts the chooser.
 */
package com.dalrolio.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Sharing from the game: a text and an image go out through Android's share chooser. The image is
 * put into the device's pictures so that the chosen app can read it, which needs
 * WRITE_EXTERNAL_STORAGE. A share that lacks it asks under {@link #CODE_FOR_WRITE_PERMISSION} and
 * waits; once it is granted, MainActivity calls {@link #ReShare}, which sends it.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";

    public static final int CODE_FOR_WRITE_PERMISSION = 0x5A01;

    /**
     * Only one share can wait at a time; a second image share made before the answer overwrites
     * the first.
     */
    private static String waitingText;
    private static String waitingImagePath;

    /** The game's share: a text and the path of an image file (empty for none). */
    public static void Share(Activity activity, String text, String imagePath) {
        // Text-only shares never ask for the permission; only an image needs to be written out.
        if (!TextUtils.isEmpty(imagePath) && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            waitingText = text;
            waitingImagePath = imagePath;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
            // Nothing is sent now. The share stays in the fields until ReShare runs or a later
            // waiting share replaces it.
            return;
        }
        send(activity, text, imagePath);
    }

    /** Sends the share that waited for the storage permission. */
    public static void ReShare(Activity activity) {
        // Only image shares ever wait, so a null path means nothing is pending.
        if (waitingImagePath == null) {
            Log.i(TAG, "ReShare: no share is waiting in " + activity.getLocalClassName());
            return;
        }
        String text = waitingText;
        String imagePath = waitingImagePath;
        // Clearing the fields before sending keeps a repeated ReShare from sending the same share
        // twice.
        waitingText = null;
        waitingImagePath = null;
        send(activity, text, imagePath);
    }

    private static void send(Activity activity, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The intent starts as plain text and becomes an image share only once the picture has
        // been stored.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap image = BitmapFactory.decodeFile(imagePath);
            // A file that cannot be decoded gives no bitmap and skips the insert. insertImage
            // returns the new picture's content URI as a string, or null when it fails.
            String uri = image == null ? null : MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    image, new File(imagePath).getName(), text);
            if (uri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            } else {
                Log.e(TAG, "Share: the image " + imagePath + " could not be put into the pictures");
            }
        }
        Log.i(TAG, "Share: " + intent + " " + intent.getExtras());
        // A chooser with no title lets the user pick the target app each time. If the image
        // failed, the text still goes out on its own.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
