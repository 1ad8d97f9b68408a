/*
 * Copies a view's CopyListener content to the system clipboard. The class shares its name with the
 * platform's, so the platform class is named in full inside copy.
 */
package com.dalrolio.ecg.chatui.common;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;

/**
 * Copies what a message view offers (CopyListener) to the system clipboard.
 */
public class ClipboardManager {
    public interface CopyListener {
        CharSequence getCopyContent();
    }

    /** Returns false when there is nothing to copy. */
    public static boolean copy(Context context, CopyListener listener) {
        // A null listener gives null text, which takes the same path as empty text.
        CharSequence text = listener == null ? null : listener.getCopyContent();
        // Null or empty content returns false and leaves the clipboard untouched.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is "chat"; the text is stored as a plain String.
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", text.toString()));
        return true;
    }
}
