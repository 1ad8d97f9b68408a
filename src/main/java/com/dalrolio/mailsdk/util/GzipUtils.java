package com.dalrolio.mailsdk.util;

import android.util.Base64;

import com.dalrolio.chat.log.SDKLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    private static final String TAG = "GzipUtils";

    /**
     * Unwraps a server-gzipped content: Base64 text of the gzip bytes of UTF-8 text. Returns null
     * when it is not such text.
     */
    public static String unGzip(String str) {
        if (str == null) {
            return null;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "unGzip err:", e);
            return null;
        }
    }
}
