package com.dalrolio.mailsdk.controller.api;

import com.dalrolio.mailsdk.model.MailCmdDeleteMailReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetContentReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailDataReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailListReceiveData;
import com.dalrolio.mailsdk.model.MailCmdInitMailReceiveData;
import com.dalrolio.mailsdk.model.MailResult;

import java.util.Map;

import io.reactivex.Single;
import okhttp3.FormBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The mail gateway: every command is a form POST to the base url (.../gateway/), told apart by
 * its "cmd" field.
 */
public interface MailService {
    // cmd get-mail-time
    @POST(".")
    Call<MailResult<MailCmdInitMailReceiveData>> initMailList(@Body FormBody body);

    // cmd get-updated-mail-list
    @POST(".")
    Call<MailResult<MailCmdGetMailListReceiveData>> getNewMailListSyn(@Body FormBody body);

    // cmd get-updated-mail-list
    @POST(".")
    Single<MailResult<MailCmdGetMailListReceiveData>> getNewMailList(@Body FormBody body);

    // cmd get-mail-content
    @POST(".")
    Single<MailResult<MailCmdGetContentReceiveData>> getMailContent(@Body FormBody body);

    // cmd get-mail
    @FormUrlEncoded
    @POST(".")
    Single<MailResult<MailCmdGetMailDataReceiveData>> getMailData(@FieldMap Map<String, String> map);

    // cmd send-user-mail
    @FormUrlEncoded
    @POST(".")
    Single<MailResult> sendMail(@FieldMap Map<String, String> map);

    // cmd update-read-status
    @POST(".")
    Single<MailResult> readMail(@Body FormBody body);

    // cmd update-del-status
    @POST(".")
    Single<MailResult<MailCmdDeleteMailReceiveData>> deleteMail(@Body FormBody body);

    // cmd update-lock-status
    @POST(".")
    Single<MailResult> lockMail(@Body FormBody body);

    // cmd update-userdata
    @POST(".")
    Single<MailResult> updateUserdata(@Body FormBody body);
}
