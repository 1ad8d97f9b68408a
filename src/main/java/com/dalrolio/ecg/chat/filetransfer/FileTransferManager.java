/*
 * Handles the current user's file traffic with the upload service. Picture and voice uploads go
 * through the private upload, which posts a multipart form synchronously on the heavy HTTP client
 * and reads back the stored url. Callers must therefore run off the main thread and handle the
 * exceptions it throws. uploadDB posts the database file asynchronously and records
 * DB_UPLOAD_VERSION in persistence only after a successful response, which is what stops later
 * unforced calls.
 */
package com.dalrolio.ecg.chat.filetransfer;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.lanvetor.db.DBManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

import org.json.JSONObject;

/**
 * The current user's files: the image cache directory, the upload of pictures and voice messages,
 * and the upload of the chat database for support (once per DB_UPLOAD_VERSION, or whenever forced).
 */
public class FileTransferManager {
    private static final String TAG = "FileTransferManager";
    /**
     * Raising this makes every user upload the database once more, because uploadDB compares it
     * with the stored version.
     */
    private static final int DB_UPLOAD_VERSION = 1;

    public File getImageDir() {
        File dir = new File(ChatApiManager.getInstance().getPersistence().getUserCacheDir(), "image");
        // The result of mkdirs is ignored; it returns false when the directory already exists, and
        // the File is returned either way.
        dir.mkdirs();
        return dir;
    }

    /** Uploads a picture the user picked; answers it as a photo: the url the upload service keeps it at, and its size. */
    public PhotoInfo uploadPicture(Uri uri) throws Exception {
        byte[] bytes;
        InputStream in = ChatCommonManager.getInstance().getActivity().getContentResolver().openInputStream(uri);
        try {
            // The whole picture is read into memory because the same bytes are both uploaded and
            // measured.
            bytes = Okio.buffer(Okio.source(in)).readByteArray();
        } finally {
            in.close();
        }
        String url = upload("picture", RequestBody.create(MediaType.parse("image/*"), bytes));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without building the bitmap; if the
        // bytes can't be decoded, both come back as -1.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, size);
        // The photo is built as JSON and then parsed into PhotoInfo, so these keys must match
        // PhotoInfo's JSON field names.
        JSONObject photo = new JSONObject().put("photoThumbUrl", url).put("photoWidth", size.outWidth).put("photoHeight", size.outHeight);
        return JSONHelper.fromJson(photo.toString(), PhotoInfo.class);
    }

    /** Uploads a recorded voice message; answers the url the upload service keeps it at. */
    public String uploadVoice(String path) throws Exception {
        return upload("voice", RequestBody.create(MediaType.parse("audio/amr"), new File(path)));
    }

    /** Posts the file (multipart part "file") to the upload service; answers the url it keeps it at. */
    private String upload(String name, RequestBody file) throws Exception {
        String url = ChatSDKManager.getInstance().isMainlandChina()
                ? ConstUrl.UPLOAD_PICTURE_MAINLAND_CHINA_URL : ConstUrl.UPLOAD_PICTURE_OVERSEA_URL;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", UserManager.getInstance().getCurrentUserId())
                .addFormDataPart("file", name, file)
                .build();
        // execute() blocks until the response arrives, and any IO failure is thrown to the caller.
        Response response = HttpManager.getInstance().getHeavyHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute();
        try {
            // The url is read from data.url in the JSON reply; a missing key throws JSONException,
            // and the finally block closes the response either way.
            return new JSONObject(response.body().string()).getJSONObject("data").getString("url");
        } finally {
            response.close();
        }
    }

    public void uploadDB(boolean force) {
        // force skips this check; otherwise a stored version at or above DB_UPLOAD_VERSION means
        // this user has already uploaded.
        if (!force && ChatApiManager.getInstance().getPersistence().getDBUploadVersion() >= DB_UPLOAD_VERSION) {
            return;
        }
        File db = new File(DBManager.getInstance().getDatabase().getPath());
        String url = ChatSDKManager.getInstance().isMainlandChina()
                ? ConstUrl.UPLOAD_PICTURE_MAINLAND_CHINA_URL : ConstUrl.UPLOAD_PICTURE_OVERSEA_URL;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", UserManager.getInstance().getCurrentUserId())
                .addFormDataPart("file", db.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), db))
                .build();
        HttpManager.getInstance().getHeavyHttpClient().newCall(new Request.Builder().url(url).post(body).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SDKLog.w(TAG, "uploadDB failed: " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            // The version is saved only on a 2xx response, so a failed or rejected
                            // upload is tried again on the next unforced call.
                            ChatApiManager.getInstance().getPersistence().putDBUploadVersion(DB_UPLOAD_VERSION);
                        }
                        response.close();
                    }
                });
    }
}
