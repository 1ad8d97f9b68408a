package com.dalrolio.ecg.chat.service.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.ChatHttpServer;

/** The chat REST calls as ChatCommonService declares them, signed as the SDK signs them. */
@RunWith(RobolectricTestRunner.class)
public class ChatCommonServiceTest {

    private static ChatCommonService service;

    @BeforeClass
    public static void startServer() {
        ChatHttpServer.start();
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("chat.http.url") + "/chat_v2/")
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ChatCommonService.class);
    }

    @Test
    public void reportBanAndRelationReachTheServerSignedAndTheRelationComesBack() {
        SignInfo sign = new SignInfo("app1", ChatHttpServer.SECRET);
        assertTrue(service.reportUserMessage(sign.getAppId(), sign.getTime(), sign.getSign(),
                new ReportMessageInfo("app1", "u1", "u2", "uuid-9", "c1", 1)).blockingGet().isSuccess());
        JsonObject report = ChatHttpServer.reports.get(ChatHttpServer.reports.size() - 1);
        assertEquals("uuid-9", report.get("messageUuid").getAsString());
        assertEquals("u2", report.get("senderId").getAsString());

        assertTrue(service.banUserMessage(sign.getAppId(), sign.getTime(), sign.getSign(),
                new BanUserMessageInfo("app1", "u2", 3600)).blockingGet().isSuccess());
        assertEquals(Long.valueOf(3600), ChatHttpServer.bans.get("u2"));

        assertTrue(service.updateUserRelationList(sign.getAppId(), sign.getTime(), sign.getSign(),
                new UserRelationInfo("app1", "u1", "shield", Arrays.asList("u2", "u3"))).blockingGet().isSuccess());
        Map<String, UserRelationInfo> relations = service.queryUserRelationList(sign.getAppId(), sign.getTime(),
                sign.getSign(), new UserRelationParams("app1", "u1")).blockingGet().getData();
        assertEquals(Arrays.asList("u2", "u3"), relations.get("shield").getUserIds());
    }

    @Test
    public void aCallSignedWithAnotherSecretIsRefused() {
        SignInfo sign = new SignInfo("app1", "not-the-secret");
        int reports = ChatHttpServer.reports.size();
        Result<Void> result = service.reportUserMessage(sign.getAppId(), sign.getTime(), sign.getSign(),
                new ReportMessageInfo("app1", "u1", "u2", "uuid-10", "c1", 1)).blockingGet();
        assertTrue(result.isFailed());
        assertEquals(reports, ChatHttpServer.reports.size());
    }
}
