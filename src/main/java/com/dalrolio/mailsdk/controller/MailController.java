/*
 * Keeps a local mail database for one game role in step with a mail gateway and reports mails,
 * counts and operation results to the game through the SDK observer. initMailSDK stores the
 * session fields and opens the database, initMailService builds the Retrofit service, and
 * initMailData or a later reconnect runs getMailTimes. getMailTimes compares the server's
 * id-to-time pairs with local rows, deletes mails the server no longer lists on a full sync, and
 * splits the ids to fetch into a newer and an older buffer that are pulled in batches. Most public
 * operations are posted to one single-thread executor, so they run one at a time in submission
 * order, while CDN callbacks arrive on OkHttp threads. Missing mail content is filled from the
 * database first, then from the CDN, then from the get-mail-content endpoint, and fetched content
 * is stored back as ContentPair rows; each gateway request carries the signed common parameters
 * from getCommonParameter.
 */
package com.dalrolio.mailsdk.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.controller.api.MailService;
import com.dalrolio.mailsdk.db.MailDBManager;
import com.dalrolio.mailsdk.dot.MailDotManager;
import com.dalrolio.mailsdk.handler.MailMessageHandler;
import com.dalrolio.mailsdk.http.MailHttpManager;
import com.dalrolio.mailsdk.model.MailCmdDeleteMailReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetContentReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailDataReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailListReceiveData;
import com.dalrolio.mailsdk.model.MailCmdInitMailReceiveData;
import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.model.MailListInfo;
import com.dalrolio.mailsdk.model.MailLockedList;
import com.dalrolio.mailsdk.model.MailResult;
import com.dalrolio.mailsdk.model.MailSendData;
import com.dalrolio.mailsdk.model.MailSimpleInfo;
import com.dalrolio.mailsdk.model.MailUnreadInfo;
import com.dalrolio.mailsdk.model.MailUnreadOrUnrewardMailCountResult;
import com.dalrolio.mailsdk.persistence.PersistenceManager;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.mailsdk.util.GzipUtils;
import com.dalrolio.mailsdk.util.MailSDKUtils;
import com.dalrolio.mailsdk.util.StringUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance holds the session fields, the two load buffers and the executor. service stays null
 * until initMailService runs and loadingMailIdBuffer2 is first assigned by getMailTimes, so
 * initMailSDK, initMailService and initMailData are meant to run before the other operations.
 */
public class MailController {
    /**
     * Sent as the type parameter by both getCommonParameter overloads, so every gateway request is
     * tagged with this value.
     */
    public static final String TYPE = "mail";
    /**
     * Static and reset by each initMailSDK to a whole number from 1 to 10000. getCommonParameter
     * joins it with reconnectCount into the mark parameter, so with randomMark 5001 and two
     * reconnects the mark is 5001_2.
     */
    public static int randomMark;
    private static final String TAG = "MailController";
    /**
     * Passed to retry on every Single, which resubscribes up to three more times after an error,
     * so one call makes at most four attempts before its onError runs.
     */
    private static final int RETRY_TOTAL = 3;

    /**
     * Replies whose retCode differs from this value are treated as failures. Handlers that compare
     * with RETURN_CODE_SUCCESS.equals count a null retCode as a failure instead of throwing.
     */
    public final String RETURN_CODE_SUCCESS = "succ";
    public String allianceId;
    public int allianceRank;
    public String appId;
    public Context context;
    public int cityLevel;
    public long roleId;
    public String serverId;
    /**
     * isAfterInited turns true when the newer buffer first finishes in onLoadingOver. isInited
     * turns true when the older buffer finishes in onLoadingOver2; it gates update pushes to the
     * game and the database clear in initMailData, and initMailSDK resets it when the role
     * changes. Both are volatile because they are written and read from more than one thread.
     */
    private volatile boolean isAfterInited = false;
    private volatile boolean isInited = false;
    public int lordLevel;
    /**
     * Registered with the login manager only the first time initMailSDK runs; its success callback
     * routes every login success to onWsReconnect.
     */
    private LoginListener loginListener;

    /**
     * Paging cursor for queryLockedMailList: it starts at Long.MAX_VALUE, moves to the createTime
     * of the last locked mail each page returns, and is reset by initMailSDK and resetTimeMarks.
     */
    private long lockMailTimeMark;
    /**
     * The newer buffer: ids to fetch that were created after lastLocalTime, or the first batch of
     * ids when the database was empty. loadingMailIndex is the position after the last id already
     * sent. onMailUpdate reuses the same pair for pushed updates.
     */
    private volatile ArrayList<String> loadingMailIdBuffer;
    private volatile int loadingMailIndex;
    /**
     * The older buffer and its index, filled by getMailTimes and drained by the batched older pass
     * or by initMailDataBeforeLocal; onLoadingOver2 rewinds the index and empties the list in
     * place.
     */
    private volatile ArrayList<String> loadingMailIdBuffer2;
    private volatile int loadingMailIndex2;

    /**
     * Static counter of reconnects since the last initMailSDK. onWsReconnect increments it before
     * re-pulling, which changes the suffix of the mark parameter on later requests.
     */
    public static AtomicInteger reconnectCount;
    private final MailDBManager dbManager;
    /**
     * Per-role persistence looked up with the role id as a string; initMailData reads and writes
     * the pull-all version through it.
     */
    private final PersistenceManager manager;
    public String userLanguage;
    /**
     * Passed as is to getMailListBeforeTimeMarks; this class only replaces it with an empty map in
     * initMailSDK and resetTimeMarks and sets it to null in destroyMailSDK.
     */
    private Map<Integer, Long> timeMarks;

    private ArrayList<ContentPair> loadContentBuffer;
    /**
     * Null until initMailService runs; every gateway request goes through it.
     */
    private MailService service;

    /**
     * False after initMailSDK. The first onWsReconnect only sets it and each later one triggers a
     * re-pull, so the first login success after init does not start a pull next to initMailData.
     */
    private volatile boolean wsConnected = false;

    /**
     * Set true by initMailSDK, false by destroyMailSDK, and changed by setEnable; most tasks check
     * it first and return without work when it is false.
     */
    private volatile boolean isEnable = false;

    /**
     * Single worker thread: posted tasks run one at a time in submission order, so the fields they
     * touch are not changed by another posted task in the middle of a run.
     */
    private final ExecutorService executor;

    /**
     * Registers a MailMessageHandler bound to this controller with the shared transport as soon as
     * the controller exists. The database manager is created here but only receives a Context in
     * initMailSDK.
     */
    public MailController() {
        manager = new PersistenceManager();
        final MailMessageHandler mailMessageHandler = new MailMessageHandler(this);
        ChatCommonManager.getInstance().getTransport().registerMessageHandler(mailMessageHandler);
        dbManager = new MailDBManager();
        executor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory("mail_work"));
    }

    /**
     * Stores the session fields for a role and opens the database; it sends no requests. Calling
     * it again for another role clears isInited, so the next initMailData may reset the database
     * and onLoadingOver2 reports init finished again.
     */
    public void initMailSDK(final Context context, final String appId, final long roleId, final String serverId,
                            final String allianceId, final int allianceRank, final int cityLevel, final int lordLevel,
                            final String userLanguage) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailSDK！！！");
        }
        // Compared before roleId is overwritten; for the same role a finished init stays finished,
        // so a repeated call does not trigger a second database clear.
        if (this.roleId != roleId) {
            isInited = false;
        }
        this.context = context;
        this.appId = appId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.allianceId = allianceId;
        this.allianceRank = allianceRank;
        this.cityLevel = cityLevel;
        this.lordLevel = lordLevel;
        this.userLanguage = userLanguage;
        dbManager.initDB(context);
        isEnable = true;
        // Reset so the first login success after this call only marks the connection instead of
        // re-pulling; see onWsReconnect.
        wsConnected = false;
        // A fresh time-mark map, and a lock cursor of Long.MAX_VALUE for the first
        // queryLockedMailList of this session.
        timeMarks = new HashMap<>();
        lockMailTimeMark = Long.MAX_VALUE;

        loadingMailIdBuffer = new ArrayList<>();
        loadingMailIndex = 0;
        // Math.random() lies in [0, 1), so the expression is floor(r * 10000) + 1, from 1 to
        // 10000; r = 0.5 gives 5001. The same formula makes each httpMark that pairs a send report
        // with its receive report.
        randomMark = (int) (Math.random() * (10000 - 1 + 1) + 1);

        reconnectCount = new AtomicInteger(0);
        // The null check keeps repeated initMailSDK calls from registering a second listener; the
        // registered one keeps calling into this controller.
        if (loginListener == null) {
            loginListener = new LoginListener() {
                @Override
                public void onLoginSuccess() {
                    onWsReconnect();
                }

                @Override
                public void onLoginFailed() {
                    MailSDKUtils.exceptionBi(TAG, "initMailSDK onLoginFailed!!");
                }
            };
            ChatCommonManager.getInstance().getLoginManager().registerListener(loginListener);
        }

        // Sent last, after the database is open and the fields are set, so an observer reacting to
        // it sees the new session.
        MailSDKManager.getInstance().getObserver().notifyStartMailSDKInit();
    }

    /**
     * Builds the Retrofit service on the shared OkHttp client with Gson conversion and RxJava 2
     * Singles. The base URL is the configured server URL plus /gateway/, which ends in a slash as
     * Retrofit requires; this must run before any request because service is null until then.
     */
    public void initMailService() {
        MailHttpManager.getInstance().setDebugMode(Log.isLoggable(TAG, Log.DEBUG));
        final String apiUrl = MailSDKManager.getInstance().getConfigManager().getConfig().getServerUrl()
                + "/gateway/";
        // RxJava2CallAdapterFactory.create() yields synchronous Singles: subscribe runs the HTTP
        // call and then onSuccess or onError on the subscribing thread, which for posted tasks is
        // the executor thread.
        service = new Retrofit.Builder().baseUrl(apiUrl).client(MailHttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(MailService.class);
    }

    /**
     * Starts a full sync on the caller's thread: it may first wipe the database for a pull-all,
     * then calls getMailTimes(0), whose work includes blocking network calls. Any exception is
     * reported rather than thrown.
     */
    public void initMailData() {
        if (!isEnable) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "MailSDK is disable!");
            }
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailData！！！");
        }

        try {
            // A pull-all clears local rows so everything is fetched again. It happens when the
            // stored pull-all version is lower than the configured one or the pull-all switch is
            // 1, and only while isInited is false. Example: stored 2 and configured 3 clears and
            // stores 3; the next init compares 3 < 3 and skips the clear unless the switch is 1.
            final long pullAllVersion = manager.getPersistence(String.valueOf(roleId)).getPullAllVersion(context);
            long configVer = MailSDKManager.getInstance().getConfigManager().getConfig().getPullAllFromServerVersion();
            if (pullAllVersion < configVer
                    || MailSDKManager.getInstance().getConfigManager().getConfig().getPullAllSwitch() == 1) {
                if (!isInited) {
                    dbManager.clearDB();
                    manager.getPersistence(String.valueOf(roleId)).putPullAllVersion(context,
                            MailSDKManager.getInstance().getConfigManager().getConfig().getPullAllFromServerVersion());
                }
            }

            // Zero means a full sync, the only mode in which getMailTimes deletes local mails the
            // server did not list.
            getMailTimes(0);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, " initMailData error!" + e);
        }
    }

    /**
     * Syncs the id list with the server and starts fetching changed mails. It fetches the
     * id-to-time map, drops local rows missing from it on a full sync, collects ids whose server
     * updateTime is newer than the local copy, sorts them newest first and splits them into the
     * two buffers, then hands both to a loader chosen by config. If the map cannot be fetched the
     * buffers end up empty and the loaders still run their completion steps, so init is reported
     * as finished.
     */
    private void getMailTimes(long timeBeforeNow) {
        try {
            if (!isEnable) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "MailSDK is disable!");
                }
                return;
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getMailTimes！！！roleId:" + roleId + ", timeBefore:" + timeBeforeNow);
            }
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("timeBeforeNow", timeBeforeNow);
                MailDotManager.getInstance().dot("TAG_GET_MAIL_TIMES", new JSONObject(map));
            }
            final FormBody.Builder requestBody = new FormBody.Builder();
            String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            this.getCommonParameter(requestBody, appId, apikey, serverId, roleId, "get-mail-time",
                    randomMark);
            requestBody.add("timeBeforeNow", String.valueOf(timeBeforeNow));

            final ArrayList<MailUpdateInfo> mailUpdateInfoList = new ArrayList<>();
            ArrayList<String> loadingMailIdBufferTemp = new ArrayList<>();
            ArrayList<String> loadingMailIdBuffer2Temp = new ArrayList<>();
            // Read before the server call, so the deletion pass compares against the rows present
            // when this sync began.
            final ArrayList<String> localMailIdList = dbManager.getAllMailIdList();
            ArrayList<String> mailIdList = new ArrayList<>();
            // Null on any failure; the buffers below then stay empty.
            final HashMap<String, MailSimpleInfo> serverIdTimeMap = getMailTimesFromServer(timeBeforeNow);
            if (serverIdTimeMap != null) {

                // 处理本地已删除的邮件
                long lastLocalTime = 0;
                // lastLocalTime is the createTime of the last id in getAllMailIdList; ids created
                // after it go to the newer buffer. With no local rows it stays 0, but that case
                // uses the fixed first-batch split below instead.
                if (localMailIdList.size() != 0) {
                    final MailInfo mailInfo = dbManager.getMailInfoById(localMailIdList.get(localMailIdList.size() - 1));
                    lastLocalTime = mailInfo.getCreateTime();
                }
                // Only a full sync (timeBeforeNow 0) deletes: local ids absent from the server map
                // are removed. Reconnect calls pass the configured window, which is nonzero unless
                // configured as 0, and keep local rows.
                if (0 == timeBeforeNow) {
                    for (String id : localMailIdList) {
                        if (!serverIdTimeMap.containsKey(id)) {
                            mailIdList.add(id);
                        }
                    }
                    dbManager.deleteMails(mailIdList);
                }

                // 汇总要更新的邮件
                for (Map.Entry<String, MailSimpleInfo> entry : serverIdTimeMap.entrySet()) {
                    // A mail is skipped when a local copy exists and its updateTime is at least
                    // the server's. Example: local 100 with server 100 skips; server 120 queues
                    // it; no local copy queues it.
                    final MailInfo mailInfo = dbManager.getMailInfoById(entry.getKey());
                    if (mailInfo != null && mailInfo.getUpdateTime() >= entry.getValue().updateTime) {
                        continue;
                    }
                    mailUpdateInfoList.add(new MailUpdateInfo(entry.getKey(), entry.getValue().createTime,
                            entry.getValue().updateTime));
                }
                // Newest createTime first, so the first batches sent hold the most recent mails.
                Collections.sort(mailUpdateInfoList, new Comparator<MailUpdateInfo>() {
                    @Override
                    public int compare(MailUpdateInfo obj1, MailUpdateInfo obj2) {
                        return Long.compare(obj2.createTime, obj1.createTime);
                    }
                });

                // With an empty database the first getPullFirstCountWhenEmpty ids of the sorted
                // list form the newer buffer and the rest the older one. Example: a limit of 50
                // and 120 changed ids give 50 and 70.
                if (localMailIdList.isEmpty()) {
                    for(int i=0;i<mailUpdateInfoList.size();i++){
                        if(i<MailSDKManager.getInstance().getConfigManager().getConfig().getPullFirstCountWhenEmpty()){
                            loadingMailIdBufferTemp.add(mailUpdateInfoList.get(i).mailId);
                        }else{
                            loadingMailIdBuffer2Temp.add(mailUpdateInfoList.get(i).mailId);
                        }
                    }
                } else {
                    // Otherwise the split is by age against lastLocalTime: with lastLocalTime
                    // 1000, a mail created at 1200 goes to the newer buffer and an updated mail
                    // created at 900 to the older one.
                    for (int i = 0; i < mailUpdateInfoList.size(); i++) {
                        if (mailUpdateInfoList.get(i).createTime > lastLocalTime) {
                            loadingMailIdBufferTemp.add(mailUpdateInfoList.get(i).mailId);
                        } else {
                            loadingMailIdBuffer2Temp.add(mailUpdateInfoList.get(i).mailId);
                        }
                    }
                }
            }
            // Indexes are reset and fresh lists assigned, so both loaders start at position 0 of
            // this sync's ids.
            loadingMailIndex = 0;
            loadingMailIdBuffer = loadingMailIdBufferTemp;
            loadingMailIndex2 = 0;
            loadingMailIdBuffer2 = loadingMailIdBuffer2Temp;

            // The config flag picks the loader: initMailData(lists) sends newer batches in a loop
            // and the older ones from one executor task, while initMailDataAfterLocal chains each
            // batch from the end of the previous one.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().isInitMailDataStackOverFlowFixEnable()) {
                initMailData(loadingMailIdBuffer, loadingMailIdBuffer2);
            } else {
                initMailDataAfterLocal();
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, " getMailTimes error!" + e + ", timeBeforeNow:" + timeBeforeNow);
        }
    }


    /**
     * Fetches the newer buffer batch by batch on the current thread, blocking on each call, then
     * runs onLoadingOver. The older buffer is fetched afterwards by one executor task that counts
     * its batches down on a latch and calls onLoadingOver2 at the end, so completion of the older
     * pass comes after every task queued before it.
     */
    private void initMailData(ArrayList<String> loadingMailIdBufferTemp, ArrayList<String> loadingMailIdBuffer2Temp) {

        int pullCountPerTimes = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();
        // Both partitions are subList views into the current buffers. Example: 25 ids with a batch
        // size of 10 give views of 10, 10 and 5 ids.
        final List<List<String>> sp = subList(loadingMailIdBufferTemp, pullCountPerTimes);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailData:处理最新消息列表," + "共有邮件:" + loadingMailIdBufferTemp.size() + "封；" + " 每次轮训的数量:" + pullCountPerTimes);
        }
        final List<List<String>> loadingMailIdBuffer2TempSp = subList(loadingMailIdBuffer2Temp, pullCountPerTimes);
        // One count per older batch; each getInitMailListBefore call that reaches the network
        // counts down once in its success or error path.
        final CountDownLatch countDownLatch = new CountDownLatch(loadingMailIdBuffer2TempSp.size());
        if (!sp.isEmpty()) {
            for (int i = 0; i < sp.size(); i++) {
                // Each view is copied into its own list before it is sent, so the batch does not
                // depend on the backing buffer, which onLoadingOver clears.
                List<String> subLoadingMailIdBuffer = new CopyOnWriteArrayList<>(sp.get(i));
                try {
                    // A failing batch is logged and the loop moves on, so later newer batches are
                    // still fetched.
                    getInitMailListAfter(subLoadingMailIdBuffer);
                } catch (Exception e) {
                    Log.d(TAG, "initMailData exception :" + e.getMessage());
                }
            }
        }
        // Runs after every newer batch has returned, whether or not each succeeded.
        onLoadingOver();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailDataBeforeLocal! initMailData:BeforeLocal start sp List.size():" + loadingMailIdBuffer2TempSp.size());
        }
        // Posting the older pass lets this method return to its caller while the older ids load
        // after any tasks already queued.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!loadingMailIdBuffer2TempSp.isEmpty()) {
                    for (int i = 0; i < loadingMailIdBuffer2TempSp.size(); i++) {
                        // Copied inside the task, before onLoadingOver2 clears
                        // loadingMailIdBuffer2 in the finally block.
                        List<String> subLoadingMailIdBuffer = new CopyOnWriteArrayList<>(loadingMailIdBuffer2TempSp.get(i));
                        getInitMailListBefore(subLoadingMailIdBuffer, countDownLatch);
                    }
                }
                try {
                    // Since each Single completes inside its subscribe call, the batches that
                    // reached the network have counted down before this wait begins.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Log.d(TAG, e.getMessage());
                } finally {
                    // In finally so onLoadingOver2 still runs, and init is still reported
                    // finished, when the wait is interrupted.
                    onLoadingOver2();
                }
            }
        });
    }

    /**
     * Requests one older batch through the retrying Single and stores the returned mails. Both
     * callbacks count the caller's latch down, and only one of them runs per subscription, so each
     * call that reaches the network counts down once.
     */
    private void getInitMailListBefore(List<String> mailIdTemp, CountDownLatch countDownLatch) {
        if (!isEnable) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "MailSDK is disable!");
            }
            return;
        }
        final FormBody.Builder requestBody = new FormBody.Builder();
        final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        this.getCommonParameter(requestBody, appId, apikey, serverId, roleId, "get-updated-mail-list",
                randomMark);
        // The form repeats the mailIdArray key once per id.
        for (String id : mailIdTemp) {
            requestBody.add("mailIdArray", id);
        }
        final FormBody body = requestBody.build();
        // A random tag from 1 to 10000 that pairs the send report with the receive report of this
        // one call.
        final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
        MailSDKUtils.httpSendBi(TAG, "initMailList service.getNewMailList", httpMark);

        Single<MailResult<MailCmdGetMailListReceiveData>> single = service.getNewMailList(body);

        single.retry(RETRY_TOTAL)
                .subscribe(new SingleObserver<MailResult<MailCmdGetMailListReceiveData>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(MailResult<MailCmdGetMailListReceiveData> mailResult) {
                        try {
                            if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailList", httpMark);
                                // Mails are stored before the locked-mail prefetch, which checks
                                // the database for content already present.
                                dbManager.insertMails(mailResult.data.mailList);
                                requestInitMailListContent(mailResult.data.mailList);
                            } else {
                                MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailList fail:" + JSONHelper.toJson(mailResult));
                            }

                        } catch (Exception e) {
                            MailSDKUtils.exceptionBi(TAG, "getNewMailList onSuccess err:" + e);
                        } finally {
                            // The countdown runs in finally, so the latch is released for this
                            // batch even if the success handler throws.
                            countDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MailSDKUtils.exceptionBi(TAG, "getNewMailList onError err:" + e);
                        countDownLatch.countDown();
                    }
                });
    }


    /**
     * Blocking variant used by the newer pass: call.execute() holds the current thread until the
     * reply, and an IOException reaches the caller, which logs it and goes on to the next batch.
     * Retrofit returns a null body for non-2xx replies, reported here as a warning.
     */
    private void getInitMailListAfter(List<String> mailIdTemp) throws IOException {
        if (!isEnable) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "MailSDK is disable!");
            }
            return;
        }
        if (mailIdTemp.isEmpty()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "mailIds is Empty!");
            }
            return;
        }
        final FormBody.Builder requestBody = new FormBody.Builder();
        final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        this.getCommonParameter(requestBody, appId, apikey, serverId, roleId, "get-updated-mail-list",
                randomMark);
        for (String id : mailIdTemp) {
            requestBody.add("mailIdArray", id);
        }
        final FormBody body = requestBody.build();
        final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
        MailSDKUtils.httpSendBi(TAG, "service.getNewMailListSyn", httpMark);
        retrofit2.Call<MailResult<MailCmdGetMailListReceiveData>> call = service.getNewMailListSyn(body);
        retrofit2.Response<MailResult<MailCmdGetMailListReceiveData>> response = call.execute();
        MailResult<MailCmdGetMailListReceiveData> mailResult = response.body();
        if (mailResult == null) {
            MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn mailResult is null");
        } else {
            if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailListSyn", httpMark);
                dbManager.insertMails(mailResult.data.mailList);
                requestInitMailListContent(mailResult.data.mailList);
            } else {
                MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn fail:" + JSONHelper.toJson(mailResult));
            }
        }
    }


    /**
     * Splits the list into consecutive subList views of at most pullCountPerTimes ids, the last
     * one shorter. Example: 7 ids with step 3 give [0,3), [3,6) and [6,7). An empty list gives no
     * views; the step must be positive for the index to advance. The views share storage with the
     * input, so they stay usable only while the input keeps its size.
     */
    private List<List<String>> subList(List<String> loadingMailIdBuffer, int pullCountPerTimes) {
        List<List<String>> list = new ArrayList<>();
        for (int i = 0; i < loadingMailIdBuffer.size(); i = i + pullCountPerTimes) {
            int end = i + pullCountPerTimes;
            list.add(loadingMailIdBuffer.subList(i, end > loadingMailIdBuffer.size() ? loadingMailIdBuffer.size() : end));
        }
        return list;
    }

    // 从服务器获取邮件基础信息列表，没有邮件内容，但包含每封邮件的修改时间
    private HashMap<String, MailSimpleInfo> getMailTimesFromServer(long timeBeforeNow) {
        // Returns the server's id-to-time map, or null when the body is missing, the retCode is
        // not succ, data or its map is null, or the call throws. Only the thrown case schedules a
        // retry; the other failures are only reported.
        HashMap<String, MailSimpleInfo> serverIdTimeMap = null;
        try {
            final FormBody.Builder requestBody = new FormBody.Builder();
            String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            this.getCommonParameter(requestBody, appId, apikey, serverId, roleId, "get-mail-time",
                    randomMark);
            requestBody.add("timeBeforeNow", String.valueOf(timeBeforeNow));
            final FormBody body = requestBody.build();

            final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
            MailSDKUtils.httpSendBi(TAG, "service.initMailList", httpMark);

            retrofit2.Call<MailResult<MailCmdInitMailReceiveData>> call = service.initMailList(body);
            retrofit2.Response<MailResult<MailCmdInitMailReceiveData>> response = call.execute();
            MailResult<MailCmdInitMailReceiveData> mailResult = response.body();
            if (mailResult == null) {
                MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result is null!");
            } else {
                if (!mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                    MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result.retCode is not succ!");
                } else {
                    if (mailResult.data == null) {
                        MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result.data is null!");
                    } else {
                        if (mailResult.data.mailIdTimeMap == null) {
                            MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result.data.mailIdTimeMap is null!");
                        } else {
                            MailSDKUtils.httpReceiveBi(TAG, "service.initMailList", httpMark);
                            serverIdTimeMap = mailResult.data.mailIdTimeMap;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer error!" + e);
            // The retry is posted from a timer rather than run here, so this method still returns
            // null at once.
            onGetMailTimesFromServerException(timeBeforeNow);
        }
        return serverIdTimeMap;
    }

    /**
     * When the config's mail-time retry flag is true this returns without scheduling anything.
     * Otherwise a new Timer waits 5000 ms and posts getMailTimes with the same window to the
     * executor, so the retry runs in order with other posted work; a retry that throws again
     * schedules another one the same way.
     */
    private void onGetMailTimesFromServerException(long timeBeforeNow) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getMailTimeRetry()) {
            return;
        }
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getMailTimes(timeBeforeNow);
                    }
                });
            }
        }, 5000);
    }


    /**
     * Chained loader for the newer buffer: each call takes the window from loadingMailIndex to
     * loadingMailIndex plus the batch size, advances the index and fetches it through
     * getInitMailList(1), which calls back here while ids remain, each batch one stack level
     * deeper. Example: 25 ids with batch size 10 send windows ending at 10, 20 and 25, after which
     * onLoadingOver runs and the older pass is posted.
     */
    private void initMailDataAfterLocal() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initMailDataAfterLocal! loadingMailIndex:" + loadingMailIndex + " , loadingMailIdBuffer.size():" + loadingMailIdBuffer.size());
            }
            // An empty buffer ends the newer pass at once and posts the older pass, so init still
            // completes when nothing new was found.
            if (loadingMailIdBuffer.isEmpty()) {
                onLoadingOver();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        initMailDataBeforeLocal();
                    }
                });
                return;
            }
            int pullCountPerTimes = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();
            List<String> subLoadingMailIdBuffer = loadingMailIdBuffer.subList(loadingMailIndex, Math.min(loadingMailIndex + pullCountPerTimes, loadingMailIdBuffer.size()));
            // The index moves before the request, so the next call starts after this window even
            // if the request fails.
            loadingMailIndex = Math.min(loadingMailIndex + pullCountPerTimes, loadingMailIdBuffer.size());
            getInitMailList(1, subLoadingMailIdBuffer);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "initMailDataAfterLocal error!" + e);
        }

    }

    /**
     * Chained loader for the older buffer, fed through getInitMailList(2), whose callbacks call
     * back here while loadingMailIndex2 is below the buffer size. An empty buffer ends the older
     * pass through onLoadingOver2.
     */
    private void initMailDataBeforeLocal() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initMailDataBeforeLocal! loadingMailIndex2:" + loadingMailIndex2 + " , loadingMailIdBuffer2.size():" + loadingMailIdBuffer2.size());
            }
            if (loadingMailIdBuffer2.isEmpty()) {
                onLoadingOver2();
                return;
            }
            int pullCountPerTimes = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();
            List<String> subLoadingMailIdBuffer2 = loadingMailIdBuffer2.subList(loadingMailIndex2, Math.min(loadingMailIndex2 + pullCountPerTimes, loadingMailIdBuffer2.size()));
            loadingMailIndex2 = Math.min(loadingMailIndex2 + pullCountPerTimes, loadingMailIdBuffer2.size());
            getInitMailList(2, subLoadingMailIdBuffer2);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "initMailDataBeforeLocal error!" + e);
        }
    }

    /**
     * Sends one batch and continues the chain for its buffer: index 1 uses a blocking call and
     * continues in this method, index 2 uses the retrying Single and continues in its callbacks.
     * Any other index builds the form and sends nothing.
     */
    private void getInitMailList(int index, List<String> loadingMailIdBufferTemp) throws IOException {
        try {
            if (!isEnable) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "MailSDK is disable!");
                }
                return;
            }

            final FormBody.Builder requestBody = new FormBody.Builder();
            final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            this.getCommonParameter(requestBody, appId, apikey, serverId, roleId, "get-updated-mail-list",
                    randomMark);
            for (String id : loadingMailIdBufferTemp) {
                requestBody.add("mailIdArray", id);
            }
            final FormBody body = requestBody.build();

            // An empty newer batch skips the request and posts the older pass directly.
            if (index == 1) {
                if (loadingMailIdBufferTemp.isEmpty()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            initMailDataBeforeLocal();
                        }
                    });
                    return;
                }

                String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                MailSDKUtils.httpSendBi(TAG, "service.getNewMailListSyn", httpMark);
                retrofit2.Call<MailResult<MailCmdGetMailListReceiveData>> call = service.getNewMailListSyn(body);
                retrofit2.Response<MailResult<MailCmdGetMailListReceiveData>> response = call.execute();
                MailResult<MailCmdGetMailListReceiveData> mailResult = response.body();
                if (mailResult == null) {
                    MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn mailResult is null");
                    return;
                }
                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                    MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailListSyn", httpMark);
                    // Stored before the locked-mail prefetch so that step sees these rows.
                    dbManager.insertMails(mailResult.data.mailList);
                    requestInitMailListContent(mailResult.data.mailList);
                } else {
                    MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn fail:" + JSONHelper.toJson(mailResult));
                }
                // Continues while ids remain in the newer buffer, otherwise ends the newer pass
                // and posts the older one; this runs after both a succ reply and a failure code.
                if (loadingMailIndex < loadingMailIdBuffer.size()) {
                    initMailDataAfterLocal();
                } else {
                    onLoadingOver();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            initMailDataBeforeLocal();
                        }
                    });
                }
            } else if (index == 2) {
                if (loadingMailIdBufferTemp.isEmpty()) {
                    onLoadingOver2();
                }
                final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                MailSDKUtils.httpSendBi(TAG, "initMailList service.getNewMailList", httpMark);
                Single<MailResult<MailCmdGetMailListReceiveData>> singleLoadBefore = service.getNewMailList(body);

                // With synchronous Singles these callbacks run before subscribe returns, so the
                // recursion into initMailDataBeforeLocal happens on this same thread.
                singleLoadBefore.retry(RETRY_TOTAL)
                        .subscribe(new SingleObserver<MailResult<MailCmdGetMailListReceiveData>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(MailResult<MailCmdGetMailListReceiveData> mailResult) {
                                try {
                                    // Debug-only listing of each returned mail's id, reward status
                                    // and lock flag.
                                    if(SDKLog.isDebugLoggable() && mailResult.data != null){
                                        for(MailInfo info:mailResult.data.mailList){
                                            SDKLog.d(TAG," getNewMailList: mailId: "+info.getMailId()+", rewardStatus: "+info.getRewardStatus()+", islock: "+info.isLock());
                                        }
                                    }
                                    if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                        MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailList", httpMark);
                                        dbManager.insertMails(mailResult.data.mailList);

                                        requestInitMailListContent(mailResult.data.mailList);
                                    } else {
                                        MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailList fail:" + JSONHelper.toJson(mailResult));
                                    }
                                    // The next batch is chained after a success code and after a
                                    // non-success reply alike, so the chain reaches onLoadingOver2.
                                    if (loadingMailIndex2 < loadingMailIdBuffer2.size()) {
                                        initMailDataBeforeLocal();
                                    } else {
                                        onLoadingOver2();
                                    }
                                } catch (Exception e) {
                                    MailSDKUtils.exceptionBi(TAG, "getNewMailList onSuccess err:" + e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                MailSDKUtils.exceptionBi(TAG, "getNewMailList onError err:" + e);
                                // A request that still fails after its retries continues the chain
                                // too, so the older pass reaches onLoadingOver2 and reports init
                                // finished.
                                if (loadingMailIndex2 < loadingMailIdBuffer2.size()) {
                                    initMailDataBeforeLocal();
                                } else {
                                    onLoadingOver2();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getInitMailList err:" + e);
        }
    }

    /**
     * During the initial sync, prefetches content from the CDN only for returned mails that are
     * locked and have no stored content. It does nothing when the config switch or the game's
     * need-content flag is off, or when no mail qualifies; other mails get content when the query
     * methods ask for it.
     */
    private void requestInitMailListContent(ArrayList<MailInfo> mailList) {
        if (!MailSDKManager.getInstance().getConfigManager().getConfig().getRequestInitMailListContentEnable()) {
            return;
        }

        if (!MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
            return;
        }

        if (mailList == null || mailList.size() <= 0)
            return;

        // 已锁定且本地数据库中没有内容的邮件
        ArrayList<MailInfo> requestList = new ArrayList<>();
        for (MailInfo mailInfo : mailList) {
            // TextUtils.isEmpty treats null and an empty string alike, so either result from
            // getMailContent lets the mail qualify.
            if (mailInfo.isLock()
                    && TextUtils.isEmpty(dbManager.getMailContent(mailInfo.getMailId()))) {
                requestList.add(mailInfo);
            }
        }

        if (requestList.size() <= 0)
            return;

        // 从CDN拉取邮件内容
        getContentFromCDN(requestList);
    }

    private void getContentFromLocalDB(List<MailInfo> requestList) {
    }

    /**
     * Drives pushed updates from onMailUpdate: it sends the next window of loadingMailIdBuffer
     * through getUpdatedMailList(list), whose path through notifyMailUpdate calls back here while
     * ids remain. An empty buffer ends the run with onLoadingOver and a report.
     */
    private void getUpdatedMailList() {
        try {
            if (loadingMailIdBuffer.isEmpty()) {
                onLoadingOver();
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                    Map<String, Object> map = new HashMap<>();
                    MailDotManager.getInstance().dot("TAG_MAIL_LOAD_UPDATE_OVER", new JSONObject(map));
                }
                return;
            }
            int pullCountPerTimes = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();
            // Example: 12 pushed ids with a batch size of 5 send windows ending at 5, 10 and 12.
            List<String> subLoadingMailIdBuffer = loadingMailIdBuffer.subList(loadingMailIndex, Math.min(loadingMailIndex + pullCountPerTimes, loadingMailIdBuffer.size()));
            loadingMailIndex = Math.min(loadingMailIndex + pullCountPerTimes, loadingMailIdBuffer.size());
            getUpdatedMailList(subLoadingMailIdBuffer);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList err:" + e);
        }
    }

    /**
     * Fetches one batch of updated mails, stores them, unzips their inline content for the game
     * and passes them to notifyMailUpdate, which fills missing content and moves the batch chain
     * on.
     */
    private void getUpdatedMailList(List<String> loadingMailIdBufferTemp) {
        try {
            if (!isEnable) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "MailSDK is disable!");
                }
                MailSDKUtils.warningBi(TAG, "getUpdatedMailList mailSDK is disable!");
                return;
            }

            // The report is made before the empty check, so even an empty batch is recorded.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("mailIds", JSONHelper.toJson(loadingMailIdBufferTemp));
                MailDotManager.getInstance().dot("TAG_GET_UPDATE_MAIL_LIST", new JSONObject(map));
            }

            if (loadingMailIdBufferTemp == null || loadingMailIdBufferTemp.isEmpty()) {
                MailSDKUtils.warningBi(TAG, "getUpdatedMailList mailIds is empty!");
                return;
            }

            final FormBody.Builder requestBody = new FormBody.Builder();
            final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            this.getCommonParameter(requestBody, appId, apikey, serverId, roleId, "get-updated-mail-list",
                    randomMark);
            for (String id : loadingMailIdBufferTemp) {
                requestBody.add("mailIdArray", id);
            }
            FormBody body = requestBody.build();
            final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
            MailSDKUtils.httpSendBi(TAG, "getUpdatedMailList service.getNewMailList", httpMark);
            Single<MailResult<MailCmdGetMailListReceiveData>> singleLoadAfter = service.getNewMailList(body);
            singleLoadAfter.retry(RETRY_TOTAL)
                    .subscribe(new SingleObserver<MailResult<MailCmdGetMailListReceiveData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(MailResult<MailCmdGetMailListReceiveData> mailResult) {
                            try {
                                SDKLog.isDebugLoggable();
                                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                    MailSDKUtils.httpReceiveBi(TAG, "getUpdatedMailList service.getNewMailList", httpMark);
                                    // Stored before unzipping, so the database keeps content in
                                    // the form the server sent, alongside its gzip flag.
                                    dbManager.insertMails(mailResult.data.mailList);
                                    for (MailInfo mailInfo : mailResult.data.mailList) {
                                        // Present content that the server gzipped is stored as it
                                        // came and unzipped before it is sent to the game.
                                        if (!TextUtils.isEmpty(mailInfo.getContent()) && mailInfo.isServerGzip()) {
                                            mailInfo.setContent(GzipUtils.unGzip(mailInfo.getContent()));
                                        }
                                    }
                                    notifyMailUpdate(mailResult.data.mailList);
                                } else {
                                    MailSDKUtils.warningBi(TAG, "getUpdatedMailList getNewMailList onSuccess fail:" + JSONHelper.toJson(mailResult));
                                }
                            } catch (Exception e) {
                                MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList getNewMailList onSuccess err:" + e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList getNewMailList onError err:" + e);
                        }
                    });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList err:" + e);
        }
    }

    /**
     * Completes a batch of updated mails before it reaches the game. When the game needs content,
     * each mail of a content-needing type without content is filled from the database, then the
     * CDN, and the rest by content id from get-mail-content. The batch then goes to
     * notifyMailUpdateToGame and the chain moves to the next window or ends with onLoadingOver.
     */
    private void notifyMailUpdate(final ArrayList<MailInfo> mailList) {
        try {
            if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                // 需要调用getMailContent接口的邮件
                Map<String, MailInfo> contentIdMail = new HashMap<>();
                ArrayList<MailInfo> contentCacheList = new ArrayList<>();
                // 尽量不调用getMailContent接口，先尝试从数据库获取
                for (MailInfo mailInfo : mailList) {
                    // Mails that already carry content, or whose type is in the not-need list, are
                    // left untouched.
                    if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                        String content = dbManager.getMailContent(mailInfo.getMailId());
                        if (!TextUtils.isEmpty(content)) {
                            mailInfo.setContent(content);
                        } else {
                            contentCacheList.add(mailInfo);
                        }
                    }
                }

                // getContentFromCDN sets content on these same MailInfo objects, which is why the
                // list is checked again afterwards.
                getContentFromCDN(contentCacheList);

                for (MailInfo mailInfo : contentCacheList) {
                    if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                        // Keyed by content id, so mails sharing one content id request it once.
                        contentIdMail.put(mailInfo.getContentId(), mailInfo);
                    }
                }

                // Nothing left to request: the batch is pushed and the chain continues here
                // instead of from a callback.
                if (contentIdMail.isEmpty()) {
                    notifyMailUpdateToGame(mailList);

                    if (loadingMailIndex < loadingMailIdBuffer.size()) {
                        getUpdatedMailList();
                    } else {
                        onLoadingOver();
                    }
                    return;
                }

                final FormBody.Builder contentList = new FormBody.Builder();
                String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                this.getCommonParameter(contentList, appId, apikey, serverId, roleId, "get-mail-content",
                        randomMark);
                for (String id : contentIdMail.keySet()) {
                    contentList.add("mailContentIdList", id);
                }

                FormBody contentBody = contentList.build();
                final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                MailSDKUtils.httpSendBi(TAG, "notifyMailUpdate service.getMailContent", httpMark);
                Single<MailResult<MailCmdGetContentReceiveData>> singleGetContent = service.getMailContent(contentBody);
                singleGetContent.retry(RETRY_TOTAL)
                        .subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                try {
                                    if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                        MailSDKUtils.httpReceiveBi(TAG, "notifyMailUpdate service.getMailContent", httpMark);
                                        ArrayList<ContentPair> contentPairs = new ArrayList<>();
                                        for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {
                                            for (int i = 0; i < mailList.size(); i++) {
                                                if (mailList.get(i).getContentId().equals(entry.getKey())) {
                                                    // The row keeps the value as received together with
                                                    // the gzip flag, while the MailInfo passed to the
                                                    // game gets the unzipped text.
                                                    contentPairs.add(new ContentPair(mailList.get(i).getMailId(), entry.getValue(), mailList.get(i).isServerGzip()));
                                                    if (mailList.get(i).isServerGzip()) {
                                                        mailList.get(i).setContent(GzipUtils.unGzip(entry.getValue()));
                                                    } else {
                                                        mailList.get(i).setContent(entry.getValue());
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        dbManager.insertMailContent(contentPairs);

                                        notifyMailUpdateToGame(mailList);
                                        if (loadingMailIndex < loadingMailIdBuffer.size()) {
                                            getUpdatedMailList();
                                        } else {
                                            onLoadingOver();
                                        }
                                    }
                                } catch (Exception e) {
                                    MailSDKUtils.exceptionBi(TAG, "notifyMailUpdate getMailContent onSuccess err:" + e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                MailSDKUtils.exceptionBi(TAG, "notifyMailUpdate getMailContent onError err:" + e);
                            }
                        });
            } else {
                // When the game does not need content, the batch is pushed as it came.
                notifyMailUpdateToGame(mailList);

                if (loadingMailIndex < loadingMailIdBuffer.size()) {
                    getUpdatedMailList();
                } else {
                    onLoadingOver();
                }
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "notifyMailUpdate err:" + e);
        }
    }

    private void onUpdateOver() {
    }

    /**
     * Ends a pass over the newer buffer: marks the newer pass done, rewinds the index, empties the
     * buffer in place and sends fresh counts to the game. It also ends each run of pushed updates,
     * which share this buffer.
     */
    private void onLoadingOver() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLoadingOver!");
        }
        if (!isAfterInited) {
            isAfterInited = true;
        }
        loadingMailIndex = 0;
        loadingMailIdBuffer.clear();
        notifyGameMailTypeList();
    }

    /**
     * Ends the older pass. Only the first completion while isInited is false tells the observer
     * init finished and sets isInited, which lets later update pushes through; every completion
     * rewinds and empties the older buffer and sends fresh counts.
     */
    private void onLoadingOver2() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLoadingOver2!");
        }
        if (!isInited) {
            MailSDKManager.getInstance().getObserver().notifyFinishMailSDKInit();
            isInited = true;
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("appId", appId);
                map.put("roleId", roleId);
                map.put("serverId", serverId);
                map.put("timeStamp", System.currentTimeMillis());
                MailDotManager.getInstance().dot("TAG_INIT_MAIL_SDK_OVER", new JSONObject(map));
            }
        }
        loadingMailIndex2 = 0;
        loadingMailIdBuffer2.clear();
        notifyGameMailTypeList();
    }

    /**
     * Pushes updated mails to the game in chunks and drops them while isInited is false. The list
     * is sorted newest first in place, changing the caller's order. Example: 5 mails with a chunk
     * size of 2 send 2, 2 and 1; a chunk size of 0 never matches the size test, so all mails go in
     * one final chunk.
     */
    private void notifyMailUpdateToGame(final ArrayList<MailInfo> mailArray) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "notifyMailUpdateToGame isInited:" + isInited);
            }
            if (!isInited) {
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                    MailSDKUtils.warningBi(TAG, "notifyMailUpdateToGame isInited is false!!");
                }
                return;
            }
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("count", mailArray.size());
                MailDotManager.getInstance().dot("TAG_NOTIFY_UPDATE_MAIL_LIST_TO_GAME", new JSONObject(map));
            }

            int notifyUpdatePerTime = MailSDKManager.getInstance().getConfigManager().getConfig().getNotifyUpdatePerTime();
            Collections.sort(mailArray, new Comparator<MailInfo>() {
                @Override
                public int compare(MailInfo obj1, MailInfo obj2) {
                    return Long.compare(obj2.getCreateTime(), obj1.getCreateTime());
                }
            });

            ArrayList<MailInfo> subMailArray = new ArrayList<>();

            for (int i = 0; i < mailArray.size(); i++) {
                subMailArray.add(mailArray.get(i));

                if (subMailArray.size() == notifyUpdatePerTime || i == mailArray.size() - 1) {
                    // toArray copies the chunk before clear, so the observer keeps its array while
                    // the list is reused.
                    MailSDKManager.getInstance().getObserver().notifyMailUpdate(subMailArray.toArray(new MailInfo[subMailArray.size()]));
                    subMailArray.clear();
                }
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, " notifyMailUpdateToGame error!" + e);
        }
    }

    /**
     * Config picks the count form: per-type unread-or-unrewarded counts from the database, or
     * unread counts built by getMailTypeListInfo. An error is reported and no notification is
     * sent.
     */
    private void notifyGameMailTypeList() {
        try {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getUnreadOrUnrewardMailCountEnable()) {
                MailUnreadOrUnrewardMailCountResult result = getMailUnreadOrUnrewardMailCountResult();
                MailSDKManager.getInstance().getObserver().notifyGameUnreadOrUnrewardMailCount(result);

            } else {
                MailUnreadInfo mailUnreadInfo = getMailTypeListInfo();
                MailSDKManager.getInstance().getObserver().notifyGameMailTypeList(mailUnreadInfo);

            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "notifyGameMailTypeList err:" + e);
        }
    }

    /**
     * Counts unread mails per mail type. Example: unread types 1, 1 and 3 give {1=2, 3=1} and an
     * unread count of 3. On an error the result is still returned, holding whatever was set before
     * it.
     */
    private MailUnreadInfo getMailTypeListInfo() {
        MailUnreadInfo mailUnreadInfo = new MailUnreadInfo();
        try {
            Map<Integer, Integer> mailTypeHashMap = new HashMap<>();
            ArrayList<MailInfo> unreadMailList = dbManager.getUnreadMails();
            int unreadCount = 0;
            for (int i = 0; i < unreadMailList.size(); i++) {
                MailInfo mailInfo = unreadMailList.get(i);
                unreadCount++;
                if (mailTypeHashMap.get(mailInfo.getMailType()) == null) {
                    mailTypeHashMap.put(mailInfo.getMailType(), 1);
                } else {
                    mailTypeHashMap.put(mailInfo.getMailType(), mailTypeHashMap.get(mailInfo.getMailType()) + 1);
                }
            }

            mailUnreadInfo.setMailTypeMap(mailTypeHashMap);
            mailUnreadInfo.setUnreadCount(unreadCount);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailTypeListInfo err:" + e);
        }
        return mailUnreadInfo;
    }

    /**
     * Passes null as the type filter to the count query; on an error the result is returned
     * without a map.
     */
    private MailUnreadOrUnrewardMailCountResult getMailUnreadOrUnrewardMailCountResult() {
        MailUnreadOrUnrewardMailCountResult result = new MailUnreadOrUnrewardMailCountResult();
        try {
            Map<Integer, Integer> mailTypeHashMap = dbManager.getUnreadOrUnrewardMailCount(null);
            result.setMailTypeMap(mailTypeHashMap);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailTypeListInfo err:" + e);
        }
        return result;
    }

    /**
     * Posts a send of one mail to the given roles. The mail itself travels as JSON in mailData,
     * while the signed roleId is this controller's own role. The game is notified only after a
     * succ reply; a failure code or error is only reported.
     */
    public void sendMailToPlayer(final long fromRoleId, final long[] toRoleIds, final String[] flags,
                                 final String title, final String content, final int mailType, final String userdata,
                                 final long lifetime, final String version) {

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("fromRoleId", fromRoleId);
                        map.put("toRoleIds", JSONHelper.toJson(toRoleIds));
                        map.put("title", title);
                        map.put("mailType", mailType);
                        // The report keeps at most the first 20 characters of the content;
                        // Math.min keeps a shorter content whole.
                        map.put("content", content.substring(0, Math.min(20, content.length())));
                        MailDotManager.getInstance().dot("TAG_SEND_MAIL", new JSONObject(map));
                    }
                    MailSendData mailSendData = new MailSendData(fromRoleId, toRoleIds, flags, title, content, mailType, userdata, lifetime, version);
                    String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    // The map overload of the common parameters is used because sendMail takes a
                    // field map.
                    Map<String, String> map = getCommonParameter(appId, apikey, serverId, roleId, "send-user-mail", randomMark);
                    map.put("mailData", JSONHelper.toJson(mailSendData));
                    final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                    MailSDKUtils.httpSendBi(TAG, "sendMailToPlayer service.sendMail", httpMark);
                    Single<MailResult> singleFromPlayer = service.sendMail(map);
                    singleFromPlayer.retry(RETRY_TOTAL)
                            .subscribe(new SingleObserver<MailResult>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(MailResult mailResult) {
                                    try {
                                        if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                            MailSDKUtils.httpReceiveBi(TAG, "sendMailToPlayer service.sendMail", httpMark);
                                            // The success flag passed here is true, since this
                                            // branch runs only on a succ code.
                                            MailSDKManager.getInstance().getObserver().notifyGameSendMail(fromRoleId,
                                                    toRoleIds, flags, title, content, mailType, userdata, lifetime,
                                                    version, mailResult.retCode.equals(RETURN_CODE_SUCCESS));
                                            if (SDKLog.isDebugLoggable()) {
                                                SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                            }
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "sendMailToPlayer sendMail fail:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "sendMailToPlayer sendMail onSuccess err");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "sendMailToPlayer sendMail onError err");
                                }
                            });
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "sendMailToPlayer err:" + e);
        }
    }

    /**
     * Posts a query for up to count mails after afterTime from the database and answers the game
     * with mark. When the game needs content, mails missing it are filled from the database, then
     * the CDN, then get-mail-content for those with a content id; mails without a content id are
     * sent without content.
     */
    public void queryMailListAfterTime(final int[] mailTypes, final long afterTime, final int count, String mark) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("mailTypes", JSONHelper.toJson(mailTypes));
                            map.put("afterTime", afterTime);
                            map.put("count", count);
                            map.put("mark", mark);
                            MailDotManager.getInstance().dot("TAG_QUERY_MAIL_LIST", new JSONObject(map));
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            final ArrayList<MailInfo> mailInfoList = dbManager.getMailListAfterTime(mailTypes, afterTime, count);
                            // 尽量不调用getMailContent接口，先尝试从数据库获取
                            Map<String, MailInfo> requestContentList = new HashMap<>();

                            ArrayList<MailInfo> requestList = new ArrayList<>();
                            for (MailInfo mailInfo : mailInfoList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    String content = dbManager.getMailContent(mailInfo.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mailInfo.setContent(content);
                                    } else {
                                        requestList.add(mailInfo);
                                    }
                                }
                            }

                            getContentFromCDN(requestList);

                            for (MailInfo mailInfo : requestList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && !TextUtils.isEmpty(mailInfo.getContentId()) && isNeedContentType(mailInfo.getMailType())) {
                                    requestContentList.put(mailInfo.getContentId(), mailInfo);
                                }
                            }

                            // Everything was resolved from the database or the CDN, so the game is
                            // answered without a gateway request.
                            if (requestContentList.isEmpty()) {
                                notifyMailListToGame("notifyGameMailListAfterTime", mailTypes, mailInfoList, mark, 0);
                                return;
                            }

                            final FormBody.Builder contentList = new FormBody.Builder();
                            final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(contentList, appId, apikey, serverId, roleId, "get-mail-content",
                                    randomMark);
                            for (String id : requestContentList.keySet()) {
                                contentList.add("mailContentIdList", id);
                            }

                            FormBody contentBody = contentList.build();
                            final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                            MailSDKUtils.httpSendBi(TAG, "queryMailListAfterTime service.getMailContent", httpMark);
                            Single<MailResult<MailCmdGetContentReceiveData>> singleGetContent = service.getMailContent(contentBody);
                            singleGetContent.retry(RETRY_TOTAL)
                                    .subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                            try {
                                                if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                                    MailSDKUtils.httpReceiveBi(TAG, "queryMailListAfterTime service.getMailContent", httpMark);
                                                    ArrayList<ContentPair> contentPairs = new ArrayList<>();
                                                    for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {
                                                        for (MailInfo mailInfo:mailInfoList) {
                                                            if (mailInfo.getContentId().equals(entry.getKey())) {
                                                                contentPairs.add(new ContentPair(mailInfo.getMailId(), entry.getValue(), mailInfo.isServerGzip()));
                                                                if (mailInfo.isServerGzip()) {
                                                                    mailInfo.setContent(GzipUtils.unGzip(entry.getValue()));
                                                                } else {
                                                                    mailInfo.setContent(entry.getValue());
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Rows are written before the game is answered, so a
                                                    // later query finds the content in the database.
                                                    dbManager.insertMailContent(contentPairs);

                                                    notifyMailListToGame("notifyGameMailListAfterTime", mailTypes, mailInfoList, mark, 0);
                                                } else {
                                                    MailSDKUtils.warningBi(TAG, "queryMailListAfterTime getMailContent fail:" + JSONHelper.toJson(mailResult));
                                                }
                                            } catch (Exception e) {
                                                MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime getMailContent onSuccess err:" + e);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime getMailContent onError err:" + e);
                                        }
                                    });
                        } else {
                            // Without the need-content flag the stored mails are sent as read,
                            // with no content lookups.
                            final ArrayList<MailInfo> mailInfoList = dbManager.getMailListAfterTime(mailTypes, afterTime, count);
                            notifyMailListToGame("notifyGameMailListAfterTime", mailTypes, mailInfoList, mark, 0);
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime err:" + e);
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime err:" + e);
        }
    }

    /**
     * Same flow as queryMailListAfterTime for mails before beforeTime, except that mails are not
     * filtered on an empty content id and the reply is matched back through the content-id map.
     */
    public void queryMailListBeforeTime(final int[] mailTypes, final long beforeTime, final int count, String mark) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("mailTypes", JSONHelper.toJson(mailTypes));
                            map.put("beforeTime", beforeTime);
                            map.put("count", count);
                            map.put("mark", mark);
                            MailDotManager.getInstance().dot("TAG_QUERY_MAIL_LIST", new JSONObject(map));
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            final ArrayList<MailInfo> mailInfoList = dbManager.getMailListBeforeTime(mailTypes, beforeTime, count);
                            // 尽量不调用getMailContent接口，先尝试从数据库获取
                            Map<String, MailInfo> requestContentList = new HashMap<>();

                            ArrayList<MailInfo> requestList = new ArrayList<>();
                            for (MailInfo mailInfo : mailInfoList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    String content = dbManager.getMailContent(mailInfo.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mailInfo.setContent(content);
                                    } else {
                                        requestList.add(mailInfo);
                                    }
                                }
                            }

                            getContentFromCDN(requestList);

                            for (MailInfo mailInfo : requestList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    requestContentList.put(mailInfo.getContentId(), mailInfo);
                                }
                            }

                            if (requestContentList.isEmpty()) {
                                notifyMailListToGame("notifyGameMailListBeforeTime", mailTypes, mailInfoList, mark, 0);
                                return;
                            }

                            final FormBody.Builder contentList = new FormBody.Builder();
                            final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(contentList, appId, apikey, serverId, roleId, "get-mail-content",
                                    randomMark);
                            for (String id : requestContentList.keySet()) {
                                contentList.add("mailContentIdList", id);
                            }

                            FormBody contentBody = contentList.build();
                            final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                            MailSDKUtils.httpSendBi(TAG, "queryMailListBeforeTime service.getMailContent", httpMark);
                            Single<MailResult<MailCmdGetContentReceiveData>> singleGetContent = service.getMailContent(contentBody);
                            singleGetContent.retry(RETRY_TOTAL)
                                    .subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                            try {
                                                if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                                    MailSDKUtils.httpReceiveBi(TAG, "queryMailListBeforeTime service.getMailContent", httpMark);
                                                    ArrayList<ContentPair> contentPairs = new ArrayList<>();
                                                    for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {
                                                        // Looks up the mail by content id in the request
                                                        // map, so ids the server returns that were not asked
                                                        // for are ignored.
                                                        MailInfo mailInfo = requestContentList.get(entry.getKey());
                                                        if (mailInfo != null) {
                                                            contentPairs.add(new ContentPair(mailInfo.getMailId(), entry.getValue(), mailInfo.isServerGzip()));
                                                            if (mailInfo.isServerGzip()) {
                                                                mailInfo.setContent(GzipUtils.unGzip(entry.getValue()));
                                                            } else {
                                                                mailInfo.setContent(entry.getValue());
                                                            }
                                                        }
                                                    }
                                                    dbManager.insertMailContent(contentPairs);

                                                    notifyMailListToGame("notifyGameMailListBeforeTime", mailTypes, mailInfoList, mark, 0);
                                                } else {
                                                    MailSDKUtils.warningBi(TAG, "queryMailListBeforeTime getMailContent fail:" + JSONHelper.toJson(mailResult));
                                                }
                                            } catch (Exception e) {
                                                MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime getMailContent onSuccess err:" + e);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime getMailContent onError err:" + e);
                                        }
                                    });
                        } else {
                            final ArrayList<MailInfo> mailInfoList = dbManager.getMailListBeforeTime(mailTypes, beforeTime, count);
                            notifyMailListToGame("notifyGameMailListBeforeTime", mailTypes, mailInfoList, mark, 0);
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime err:" + e);
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime err:" + e);
        }
    }

    /**
     * Posts a paged query that passes the shared timeMarks map to the database. Unlike the other
     * two queries, the game is answered on every outcome of the content request: status 0 after a
     * reply with any retCode, 3 when handling the reply throws, 2 when the request fails after its
     * retries.
     */
    public void queryMailListBeforeTimeMarks(final int[] mailTypes, final int count, final String mark) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "queryMailListBeforeTimeMarks!");
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("mailTypes", JSONHelper.toJson(mailTypes));
                            map.put("count", count);
                            map.put("mark", mark);
                            MailDotManager.getInstance().dot("TAG_QUERY_TIME_MARK_MAIL_LIST", new JSONObject(map));
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            final ArrayList<MailInfo> mailInfoList = dbManager.getMailListBeforeTimeMarks(mailTypes, timeMarks, count);
                            // 尽量不调用getMailContent接口，先尝试从数据库获取
                            Map<String, MailInfo> requestContentList = new HashMap<>();
                            ArrayList<MailInfo> requestList = new ArrayList<>();


                            for (MailInfo mailInfo : mailInfoList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    String content = dbManager.getMailContent(mailInfo.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mailInfo.setContent(content);
                                    } else {
                                        requestList.add(mailInfo);
                                    }
                                }
                            }

                            // The CDN step is skipped when every mail was resolved from the
                            // database.
                            if (!requestList.isEmpty()) {
                                getContentFromCDN(requestList);
                            }

                            for (MailInfo mailInfo : requestList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    requestContentList.put(mailInfo.getContentId(), mailInfo);
                                }
                            }

                            final FormBody.Builder contentList = new FormBody.Builder();
                            final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(contentList, appId, apikey, serverId, roleId, "get-mail-content",
                                    randomMark);
                            if (requestContentList.isEmpty()) {
                                notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailInfoList, mark, 0);
                                return;
                            }

                            for (String id : requestContentList.keySet()) {
                                contentList.add("mailContentIdList", id);
                            }

                            FormBody contentBody = contentList.build();
                            final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                            MailSDKUtils.httpSendBi(TAG, "queryMailListBeforeTimeMarks service.getMailContent", httpMark);
                            Single<MailResult<MailCmdGetContentReceiveData>> singleGetContent = service.getMailContent(contentBody);
                            singleGetContent.retry(RETRY_TOTAL)
                                    .subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {

                                            try {
                                                if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                                    MailSDKUtils.httpReceiveBi(TAG, "queryMailListBeforeTimeMarks service.getMailContent", httpMark);
                                                    ArrayList<ContentPair> contentPairs = new ArrayList<>();
                                                    for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {
                                                        MailInfo mailInfo = requestContentList.get(entry.getKey());
                                                        if (mailInfo != null) {
                                                            contentPairs.add(new ContentPair(mailInfo.getMailId(), entry.getValue(), mailInfo.isServerGzip()));
                                                            if (mailInfo.isServerGzip()) {
                                                                mailInfo.setContent(GzipUtils.unGzip(entry.getValue()));
                                                            } else {
                                                                mailInfo.setContent(entry.getValue());
                                                            }
                                                        }
                                                    }
                                                    dbManager.insertMailContent(contentPairs);
                                                } else {
                                                    MailSDKUtils.warningBi(TAG, "queryMailListBeforeTimeMarks getMailContent fail:" + JSONHelper.toJson(mailResult));
                                                }
                                                // Outside the succ branch, so a failure code still
                                                // answers with the mails as they are and status 0.
                                                notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailInfoList, mark, 0);

                                            } catch (Exception e) {
                                                MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks getMailContent onSuccess err:" + e);
                                                notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailInfoList, mark, 3);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks getMailContent onError err:" + e);
                                            notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailInfoList, mark, 2);
                                        }

                                    });
                        } else {
                            final ArrayList<MailInfo> mailInfoList = dbManager.getMailListBeforeTimeMarks(mailTypes, timeMarks, count);
                            notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailInfoList, mark, 0);
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks err:" + e);
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks err:" + e);
        }
    }

    /**
     * Routes a mail list to the observer method named by funName with the given status and mark;
     * an unknown funName sends nothing. A null or empty list still sends one empty MailListInfo,
     * so the request marked by mark gets a reply. Otherwise the list goes in chunks of
     * getNotifyUpdatePerTime, each with the same mailTypes, mark and status.
     */
    private void notifyMailListToGame(String funName, int[] mailTypes, ArrayList<MailInfo> mailInfoList, String mark, int status) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyMailListToGame:" + mailInfoList.size());
        }

        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("funName", funName);
            map.put("mailTypes", JSONHelper.toJson(mailTypes));
            map.put("count", mailInfoList == null ? 0 : mailInfoList.size());
            map.put("mark", mark);
            MailDotManager.getInstance().dot("TAG_NOTIFY_MAIL_LIST_TO_GAME", new JSONObject(map));
        }

        if (mailInfoList == null || mailInfoList.isEmpty()) {
            MailListInfo mailListInfo = new MailListInfo(mailTypes, new MailInfo[0], mark, status);
            switch (funName) {
                case "notifyGameMailListBeforeTimeMarks":
                    MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTimeMarks(mailListInfo);
                    break;
                case "notifyGameMailListBeforeTime":
                    MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTime(mailListInfo);
                    break;
                case "notifyGameMailListAfterTime":
                    MailSDKManager.getInstance().getObserver().notifyGameMailListAfterTime(mailListInfo);
                    break;
            }
            return;
        }

        int notifyUpdatePerTime = MailSDKManager.getInstance().getConfigManager().getConfig().getNotifyUpdatePerTime();
        ArrayList<MailInfo> subMailArray = new ArrayList<>();

        for (int i = 0; i < mailInfoList.size(); i++) {
            subMailArray.add(mailInfoList.get(i));

            // A chunk is sent when it reaches the chunk size or at the last mail. Example: 7 mails
            // with a size of 3 send 3, 3 and 1.
            if (subMailArray.size() == notifyUpdatePerTime || i == mailInfoList.size() - 1) {
                MailListInfo mailListInfo = new MailListInfo(mailTypes, subMailArray.toArray(new MailInfo[subMailArray.size()]), mark, status);
                switch (funName) {

                    case "notifyGameMailListBeforeTimeMarks":
                        MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTimeMarks(mailListInfo);
                        break;
                    case "notifyGameMailListBeforeTime":
                        MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTime(mailListInfo);
                        break;
                    case "notifyGameMailListAfterTime":
                        MailSDKManager.getInstance().getObserver().notifyGameMailListAfterTime(mailListInfo);
                        break;
                }
                subMailArray.clear();
            }
        }
    }

    /**
     * Posts one page of at most count locked mails taken from the lock cursor on, fills missing
     * content from the database only and sends the page to the observer. Any exception answers
     * with null mails and status 3.
     */
    public void queryLockedMailList(final int count, final String mark) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        //获取已锁定的邮件
                        MailInfo[] mailToQuery = dbManager.getLockedMails(lockMailTimeMark, count);
                        if (mailToQuery.length != 0) {
                            // The cursor moves to the createTime of the last mail in the page, so
                            // the next call continues from there until resetTimeMarks or
                            // initMailSDK puts it back to Long.MAX_VALUE. An empty page leaves it
                            // unchanged.
                            lockMailTimeMark = mailToQuery[mailToQuery.length - 1].getCreateTime();
                        }

                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            for (MailInfo mail : mailToQuery) {
                                // The database is read when content is empty or the type is in the
                                // not-need list; a non-empty stored value replaces what the mail
                                // had.
                                if (TextUtils.isEmpty(mail.getContent()) || !isNeedContentType(mail.getMailType())) {
                                    // 从数据库获取内容
                                    String content = dbManager.getMailContent(mail.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mail.setContent(content);
                                    }
                                }
                            }
                        }

                        notifyLockedMailListToGame(mailToQuery, mark, 0);

                        // The whole page is also sent as one MailLockedList with status 0, which
                        // answers even an empty page.
                        MailLockedList mailLockedList = new MailLockedList(mailToQuery, 0, mark);
                        MailSDKManager.getInstance().getObserver().notifyLockedMailList(mailLockedList);

                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("count", count);
                            MailDotManager.getInstance().dot("TAG_QUERY_LOCKED_MAIL_LIST", new JSONObject(map));
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryLockedMailList err:" + e);
                        MailLockedList mailLockedList = new MailLockedList(null, 3, mark);
                        MailSDKManager.getInstance().getObserver().notifyLockedMailList(mailLockedList);
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryLockedMailList err:" + e);
        }
    }

    /**
     * Sends the locked mails in chunks of getNotifyUpdatePerTime with the given status and mark; a
     * null or empty array sends nothing.
     */
    private void notifyLockedMailListToGame(MailInfo[] mailInfoList, String mark, int status) {
        if (mailInfoList == null || mailInfoList.length == 0) {
            return;
        } else {

            int notifyUpdatePerTime = MailSDKManager.getInstance().getConfigManager().getConfig().getNotifyUpdatePerTime();
            ArrayList<MailInfo> subMailArray = new ArrayList<>();

            for (int i = 0; i < mailInfoList.length; i++) {
                subMailArray.add(mailInfoList[i]);

                if (subMailArray.size() == notifyUpdatePerTime || i == mailInfoList.length - 1) {
                    MailLockedList mailLockedList = new MailLockedList(subMailArray.toArray(new MailInfo[subMailArray.size()]), status, mark);
                    MailSDKManager.getInstance().getObserver().notifyLockedMailList(mailLockedList);
                    subMailArray.clear();
                }
            }
        }
    }

    // 获取邮件详细信息，包括邮件内容
    public void getMailDetailInfo(final String mailId, final long mailRoleId) {
        // Posts a lookup of one mail for the game. When mailRoleId is 0 or this role's id and the
        // mail is stored locally, content comes from the database, then the CDN, then
        // get-mail-content. Otherwise the mail is requested with get-mail signed for mailRoleId,
        // asking for its content, and nothing is stored locally.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    final MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                    // Equivalent to (mailRoleId == roleId || mailRoleId == 0) && mailInfo != null.
                    if (!(mailRoleId != roleId && mailRoleId != 0) && mailInfo != null) {
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            String content = dbManager.getMailContent(mailId);
                            if (!TextUtils.isEmpty(content)) {
                                mailInfo.setContent(content);
                            }
                        }

                        // Checked again after the CDN step because getContentFromCDN sets content
                        // on this same object.
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            ArrayList<MailInfo> requestList = new ArrayList<>();
                            requestList.add(mailInfo);
                            getContentFromCDN(requestList);
                        }

                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            final FormBody.Builder contentList = new FormBody.Builder();
                            final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(contentList, appId, apikey, serverId, roleId, "get-mail-content",
                                    randomMark);
                            // One content id is requested, so each value in the reply is treated
                            // as this mail's content.
                            contentList.add("mailContentIdList", mailInfo.getContentId());

                            FormBody contentBody = contentList.build();
                            final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                            MailSDKUtils.httpSendBi(TAG, "getMailDetailInfo service.getMailContent", httpMark);
                            Single<MailResult<MailCmdGetContentReceiveData>> singleGetContent = service.getMailContent(contentBody);
                            singleGetContent.retry(RETRY_TOTAL)
                                    .subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {

                                            try {
                                                if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                                    MailSDKUtils.httpReceiveBi(TAG, "getMailDetailInfo service.getMailContent", httpMark);
                                                    ArrayList<ContentPair> contentPairs = new ArrayList<>();
                                                    for (String entry : mailResult.data.mailContentMap.values()) {
                                                        contentPairs.add(new ContentPair(mailInfo.getMailId(), entry, mailInfo.isServerGzip()));
                                                        if (mailInfo.isServerGzip()) {
                                                            mailInfo.setContent(GzipUtils.unGzip(entry));
                                                        } else {
                                                            mailInfo.setContent(entry);
                                                        }
                                                    }
                                                    dbManager.insertMailContent(contentPairs);
                                                    MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailInfo);
                                                    if (SDKLog.isDebugLoggable()) {
                                                        SDKLog.d(TAG, "mailInfo" + String.valueOf(mailInfo));
                                                    }
                                                } else {
                                                    MailSDKUtils.warningBi(TAG, "getMailDetailInfo getMailContent fail:" + JSONHelper.toJson(mailResult));
                                                }
                                            } catch (Exception e) {
                                                MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onSuccess err:" + e + ", mailId:" + mailId + ",mailRoleId:" + mailRoleId);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onError err:" + e + ", mailId:" + mailId + ",mailRoleId:" + mailRoleId);
                                        }
                                    });
                        } else {
                            MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailInfo);
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "mailInfo" + String.valueOf(mailInfo));
                            }
                        }
                    } else {
                        String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                        Map<String, String> map = getCommonParameter(appId, apikey, serverId, mailRoleId, "get-mail", randomMark);
                        map.put("mailId", mailId);
                        map.put("needMailContent", "true");
                        final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                        MailSDKUtils.httpSendBi(TAG, "getMailDetailInfo service.getMailData", httpMark);
                        Single<MailResult<MailCmdGetMailDataReceiveData>> singleGetContent = service.getMailData(map);
                        singleGetContent.retry(RETRY_TOTAL)
                                .subscribe(new SingleObserver<MailResult<MailCmdGetMailDataReceiveData>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onSuccess(MailResult<MailCmdGetMailDataReceiveData> mailResult) {
                                        try {
                                            if (SDKLog.isDebugLoggable()) {
                                                SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                            }
                                            if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                                MailSDKUtils.httpReceiveBi(TAG, "getMailDetailInfo service.getMailData", httpMark);
                                                // Content from get-mail arrives inline and is
                                                // unzipped here when the server flagged it as
                                                // gzipped.
                                                if (mailResult.data.mailData.isServerGzip()) {
                                                    mailResult.data.mailData.setContent(
                                                            GzipUtils.unGzip(mailResult.data.mailData.getContent()));
                                                }
                                                MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailResult.data.mailData);
                                            } else {
                                                // On a failure code the game still gets a MailInfo
                                                // carrying only the mail id and role, so its request
                                                // is answered.
                                                MailInfo mailInfo = new MailInfo();
                                                mailInfo.setMailId(mailId);
                                                mailInfo.setToRoleId(mailRoleId);
                                                MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailInfo);
                                                MailSDKUtils.warningBi(TAG, "getMailDetailInfo getMailData fail:" + JSONHelper.toJson(mailResult));
                                            }
                                        } catch (Exception e) {
                                            MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onSuccess err:" + e + ", mailId:" + mailId + ",mailRoleId:" + mailRoleId);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onError err:" + e + ", mailId:" + mailId + ",mailRoleId:" + mailRoleId);
                                    }
                                });
                    }
                }
            });
            // This report is made on the calling thread right after posting, before the lookup
            // runs.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("mailId", mailId);
                map.put("mailRoleId", mailRoleId);
                MailDotManager.getInstance().dot("TAG_GET_MAIL_DETAIL", new JSONObject(map));
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo err:" + e + ", mailId:" + mailId + ",mailRoleId:" + mailRoleId);
        }
    }

    /**
     * Posts a lookup of several stored mails: ids missing from the database are skipped with a
     * warning, content comes from the database and then get-mail-content with no CDN step, and the
     * game receives all found mails in one array. Content ids go into a list, so a shared id is
     * sent once per mail.
     */
    public void getMailListDetailInfo(final String[] mailIds) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    final ArrayList<MailInfo> mailInfoList = new ArrayList<>();
                    for (String mailId : mailIds) {
                        final MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                        if (mailInfo == null) {
                            MailSDKUtils.warningBi(TAG, "don't have mailData in local db, mailId:" + mailId);
                        } else {
                            if (TextUtils.isEmpty(mailInfo.getContent())) {
                                String content = dbManager.getMailContent(mailId);
                                if (!TextUtils.isEmpty(content)) {
                                    mailInfo.setContent(content);
                                }
                            }
                            mailInfoList.add(mailInfo);
                        }
                    }

                    ArrayList<String> requestContentList = new ArrayList<>();
                    for (MailInfo mailInfo : mailInfoList) {
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            requestContentList.add(mailInfo.getContentId());
                        }
                    }

                    if (!requestContentList.isEmpty()) {
                        final FormBody.Builder contentList = new FormBody.Builder();
                        final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                        getCommonParameter(contentList, appId, apikey, serverId, roleId, "get-mail-content",
                                randomMark);
                        for (String id : requestContentList) {
                            contentList.add("mailContentIdList", id);
                        }

                        FormBody contentBody = contentList.build();
                        final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                        MailSDKUtils.httpSendBi(TAG, "getMailListDetailInfo service.getMailContent", httpMark);
                        Single<MailResult<MailCmdGetContentReceiveData>> singleGetContent = service.getMailContent(contentBody);
                        singleGetContent.retry(RETRY_TOTAL)
                                .subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                        try {
                                            if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                                MailSDKUtils.httpReceiveBi(TAG, "getMailListDetailInfo service.getMailContent", httpMark);
                                                ArrayList<ContentPair> contentPairs = new ArrayList<>();
                                                // Every mail whose content id matches an entry gets
                                                // that content, so mails sharing a content id are
                                                // all filled.
                                                for (MailInfo mailInfo : mailInfoList) {
                                                    for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {

                                                        if (mailInfo.getContentId().equals(entry.getKey())) {
                                                            contentPairs.add(new ContentPair(mailInfo.getMailId(), entry.getValue(), mailInfo.isServerGzip()));
                                                            if (mailInfo.isServerGzip()) {
                                                                mailInfo.setContent(GzipUtils.unGzip(entry.getValue()));
                                                            } else {
                                                                mailInfo.setContent(entry.getValue());
                                                            }
                                                        }
                                                    }
                                                }
                                                dbManager.insertMailContent(contentPairs);
                                                MailSDKManager.getInstance().getObserver().notifyGameMailListDetailInfo(mailInfoList.toArray(new MailInfo[mailInfoList.size()]));
                                                if (SDKLog.isDebugLoggable()) {
                                                    SDKLog.d(TAG, "mailInfoList" + String.valueOf(mailInfoList));
                                                }
                                            } else {
                                                MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo getMailContent result.retCode is fail!");
                                            }
                                        } catch (Exception e) {
                                            MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo service.getMailContent onSuccess err:" + e);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo getMailContent err:" + e);
                                    }
                                });
                    } else {
                        MailSDKManager.getInstance().getObserver().notifyGameMailListDetailInfo(
                                mailInfoList.toArray(new MailInfo[mailInfoList.size()]));
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "mailInfoList" + String.valueOf(mailInfoList));
                        }
                    }

                    // Reported once the lookup has been started, whatever its outcome.
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("mailIdList", JSONHelper.toJson(mailIds));
                        MailDotManager.getInstance().dot("TAG_GET_MAIL_DETAIL", new JSONObject(map));
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo err:" + e);
        }
    }

    /**
     * Reads stored content directly on the caller's thread, outside the executor.
     */
    public String getMailContentFromDB(String mailId) {
        return dbManager.getMailContent(mailId);
    }

    /**
     * Posts a read update: picks mails by scope, drops null entries and mails already read, and
     * sends the rest with status 1. After a succ reply they are marked read locally, filled with
     * stored content and pushed with fresh counts. Nothing is sent when no unread mail remains.
     */
    public void markAsRead(final int scope, final int[] mailTypes, final String[] mailIdArr) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // Duplicates are removed first so one id is not sent twice; the warning text
                    // below still shows the original array.
                    final String[] mailIds2 = MailSDKUtils.removeDuplicates(mailIdArr);
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("scope", scope);
                        map.put("mailTypes", Arrays.toString(mailTypes));
                        map.put("mailIds", Arrays.toString(mailIds2));
                        MailDotManager.getInstance().dot("TAG_READ_MAIL", new JSONObject(map));
                    }
                    final ArrayList<MailInfo> mailList = getMailListByScope(scope, mailTypes, mailIds2);

                    Iterator<MailInfo> iterator = mailList.iterator();
                    while (iterator.hasNext()) {
                        MailInfo item = iterator.next();
                        if (item == null) {
                            MailSDKUtils.warningBi(TAG, "markAsRead mail is null scope:" + scope + ", mailTypes:" + Arrays.toString(mailTypes) + ", mailIdArr:" + Arrays.toString(mailIdArr));
                            iterator.remove();
                        } else if (item.getReadStatus()) {
                            iterator.remove();
                        }
                    }
                    if (mailList.isEmpty()) {
                        MailSDKUtils.warningBi(TAG, "markAsRead mailList is empty");
                        return;
                    }

                    final FormBody.Builder updateList = new FormBody.Builder();
                    final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(updateList, appId, apikey, serverId, roleId, "update-read-status",
                            randomMark);
                    for (int i = 0; i < mailList.size(); i++) {
                        MailInfo mailInfo = mailList.get(i);
                        updateList.add("mailIdList", mailInfo.getMailId());
                    }
                    updateList.add("status", String.valueOf(1));

                    FormBody body = updateList.build();
                    final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                    MailSDKUtils.httpSendBi(TAG, "markAsRead service.readMail", httpMark);
                    Single<MailResult> singleReadMail = service.readMail(body);
                    singleReadMail.retry(RETRY_TOTAL)
                            .subscribe(new SingleObserver<MailResult>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(MailResult mailResult) {
                                    try {
                                        if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                            if (SDKLog.isDebugLoggable()) {
                                                SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                            }
                                            MailSDKUtils.httpReceiveBi(TAG, "markAsRead service.readMail", httpMark);
                                            for (MailInfo mailInfo : mailList) {
                                                if (mailInfo != null) {
                                                    mailInfo.setReadStatus(true);
                                                    // Stored content is loaded before the push so the
                                                    // game gets complete mails.
                                                    if (TextUtils.isEmpty(mailInfo.getContent())) {
                                                        mailInfo.setContent(dbManager.getMailContent(mailInfo.getMailId()));
                                                    }
                                                }
                                            }
                                            dbManager.readMails(mailList);
                                            MailSDKManager.getInstance().getObserver().notifyMailUpdate(mailList.toArray(new MailInfo[mailList.size()]));
                                            notifyGameMailTypeList();
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "markAsRead readMail fail:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "markAsRead service.readMail onSuccess err:" + e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "markAsRead readMail err:" + e);
                                }
                            });
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "markAsRead err:" + e);
                }
            }
        });
    }

    /**
     * Posts a delete: ids come from the scope, local rows are deleted before the request and again
     * after a succ reply, then counts are refreshed. The local rows are therefore gone even when
     * the server call fails.
     */
    public void deleteMail(final int scope, final int[] mailTypes, final String[] mailIds) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteMail mailIds:" + JSONHelper.toJson(mailIds));
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("scope", scope);
                        map.put("mailTypes", Arrays.toString(mailTypes));
                        map.put("mailIds", Arrays.toString(mailIds));
                        MailDotManager.getInstance().dot("TAG_DELETE_MAIL", new JSONObject(map));
                    }
                    final ArrayList<String> mailIdList = getMailIdListByScope(scope, mailTypes, mailIds);
                    MailSDKUtils.removeDuplicates(mailIdList);

                    dbManager.deleteMails(mailIdList);
                    if (mailIdList == null || mailIdList.isEmpty()) {
                        return;
                    }

                    final FormBody.Builder updateList = new FormBody.Builder();
                    final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(updateList, appId, apikey, serverId, roleId, "update-del-status",
                            randomMark);
                    for (int i = 0; i < mailIdList.size(); i++) {
                        updateList.add("mailIdList", mailIdList.get(i));
                    }
                    updateList.add("status", "1");

                    final FormBody body = updateList.build();
                    final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                    MailSDKUtils.httpSendBi(TAG, "deleteMail service.deleteMail", httpMark);
                    Single<MailResult<MailCmdDeleteMailReceiveData>> singleDeleteMail = service.deleteMail(body);
                    singleDeleteMail.retry(RETRY_TOTAL)
                            .subscribe(new SingleObserver<MailResult<MailCmdDeleteMailReceiveData>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(MailResult<MailCmdDeleteMailReceiveData> mailResult) {
                                    try {
                                        if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                            if (SDKLog.isDebugLoggable()) {
                                                SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                            }
                                            MailSDKUtils.httpReceiveBi(TAG, "deleteMail service.deleteMail", httpMark);
                                            // Repeats the local delete once the server confirms,
                                            // then refreshes the counts sent to the game.
                                            dbManager.deleteMails(mailIdList);
                                            notifyGameMailTypeList();
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "deleteMail service.deleteMail onSuccess err:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "deleteMail deleteMail onError err:" + e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "deleteMail onError err:" + e);
                                }
                            });
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "deleteMail err:" + e);
                }
            }
        });
    }

    /**
     * Posts a lock or unlock of the given mails; isUnlock true unlocks. Only stored mails
     * currently in the other state are sent, with status 0 to unlock and 1 to lock. After a succ
     * reply the flag is set on each mail, saved with lockMails or unlockMails and pushed to the
     * game with fresh counts.
     */
    public void lockMail(final String[] mailIds, final boolean isUnlock) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }

                    if (mailIds == null) {
                        MailSDKUtils.warningBi(TAG, "lockMail mailIds is null");
                        return;
                    }

                    if (mailIds.length == 0) {
                        MailSDKUtils.warningBi(TAG, "lockMail mailIds is empty");
                        return;
                    }

                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("mailIds", Arrays.toString(mailIds));
                        MailDotManager.getInstance().dot(isUnlock ? "TAG_UNLOCK_MAIL" : "TAG_LOCK_MAIL", new JSONObject(map));
                    }

                    final ArrayList<MailInfo> mailList = new ArrayList<>();
                    for (String mailId : mailIds) {
                        final MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                        // isLock() != isUnlock means the mail is already in the target state.
                        // Example: unlocking (isUnlock true) keeps mails whose isLock() is true
                        // and skips unlocked ones with a warning.
                        if (mailInfo == null || mailInfo.isLock() != isUnlock) {
                            if(mailInfo == null) {
                                MailSDKUtils.warningBi(TAG, "lockMail mail is null: " + mailId);
                            } else {
                                MailSDKUtils.warningBi(TAG, "lockMail mail is already " + (isUnlock ? "unlock:" : "lock:") + mailId);
                            }
                        } else {
                            // Stored content is loaded so the pushed mails are complete.
                            if(TextUtils.isEmpty(mailInfo.getContent())) {
                                mailInfo.setContent(dbManager.getMailContent(mailId));
                            }
                            mailList.add(mailInfo);
                        }
                    }

                    final FormBody.Builder updateList = new FormBody.Builder();
                    final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(updateList, appId, apikey, serverId, roleId, "update-lock-status",
                            randomMark);
                    updateList.add("status", isUnlock ? "0" : "1");
                    for (MailInfo mailInfo : mailList) {
                        updateList.add("mailIdList", mailInfo.getMailId());
                    }

                    final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                    MailSDKUtils.httpSendBi(TAG, "lockMail service.lockMail", httpMark);
                    final FormBody body = updateList.build();
                    Single<MailResult> singleLockMail = service.lockMail(body);
                    singleLockMail.retry(RETRY_TOTAL)
                            .subscribe(new SingleObserver<MailResult>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(MailResult mailResult) {
                                    try {
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                        }
                                        if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                            MailSDKUtils.httpReceiveBi(TAG, "lockMail service.lockMail", httpMark);
                                            for (MailInfo mailInfo : mailList) {
                                                mailInfo.setIsLock(!isUnlock);
                                            }
                                            if(isUnlock) {
                                                dbManager.unlockMails(mailList);
                                            } else {
                                                dbManager.lockMails(mailList);
                                            }
                                            MailSDKManager.getInstance().getObserver().notifyMailUpdate(mailList.toArray(new MailInfo[mailList.size()]));
                                            notifyGameMailTypeList();
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "lockMail lockMail fail:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "lockMail lockMail onSuccess err:" + e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "lockMail lockMail onError err:" + e);
                                }

                            });
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "lockMail err:" + e);
                }
            }
        });
    }

    /**
     * Builds the signed common parameters as a map for endpoints that take a field map. The
     * timestamp is read once, so the timestamp field and the sign computed from appId, timestamp
     * and apiKey use the same value. mark is randomMark, an underscore and reconnectCount, for
     * example 5001_2; pf is the fixed value a and sv carries getAndroidVersion. The form overload
     * adds the same keys with the same values.
     */
    private Map<String, String> getCommonParameter(String appId, String apiKey, String serverId,
                                                   long roleId, String cmd, int randomMark) {
        long timestamp = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("timestamp", timestamp + "");
        map.put("sign", EncryptHelper.sign(appId, timestamp, apiKey));
        map.put("serverId", serverId);
        map.put("roleId", roleId + "");
        map.put("cmd", cmd);
        map.put("type", TYPE);
        map.put("mark", randomMark + "_" + reconnectCount.get());
        map.put("pf", "a");
        map.put("sv", "" + SDKInfoHelper.getMailSDKInfo().getAndroidVersion());
        return map;
    }

    /**
     * Adds the same signed parameters as the map overload to a form under construction; callers
     * append their own fields afterwards.
     */
    private void getCommonParameter(FormBody.Builder requestBody, String appId, String apiKey,
                                    String serverId, long roleId, String cmd, int randomMark) {
        long timestamp = System.currentTimeMillis();
        requestBody.add("appId", appId).add("timestamp", timestamp + "")
                .add("sign", EncryptHelper.sign(appId, timestamp, apiKey)).add("serverId", serverId)
                .add("roleId", roleId + "").add("cmd", cmd).add("type", TYPE)
                .add("mark", randomMark + "_" + reconnectCount.get()).add("pf", "a")
                .add("sv", "" + SDKInfoHelper.getMailSDKInfo().getAndroidVersion());
    }

    /**
     * Entry point for pushed mail updates: posts a task that replaces the newer buffer with the
     * given ids, rewinds its index and starts the getUpdatedMailList chain. It shares that buffer
     * and index with the newer pass of the initial sync; a null or empty array is only reported.
     */
    public void onMailUpdate(final String[] mailIds) {
        // 邮件更新
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }

                    if (mailIds == null || mailIds.length == 0) {
                        MailSDKUtils.warningBi(TAG, "onMailUpdate mailIds is empty!");
                        return;
                    }
                    loadingMailIdBuffer = new ArrayList<>();
                    Collections.addAll(loadingMailIdBuffer, mailIds);
                    loadingMailIndex = 0;
                    getUpdatedMailList();
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "onMailUpdate err:" + e);
        }
    }

    public PersistenceManager getPersistenceManager() {
        return manager;
    }

    private MailDBManager getDbManager() {
        return dbManager;
    }

    private long getLastUpdateTime() {
        return dbManager.getLastUpdateTime();
    }

    /**
     * Posts a reset of the paging state: a new empty timeMarks map and the lock cursor back at
     * Long.MAX_VALUE, after which the game is told.
     */
    public void resetTimeMarks() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    timeMarks = new HashMap<>();
                    lockMailTimeMark = Long.MAX_VALUE;
                    MailSDKManager.getInstance().getObserver().notifyGameResetTimeMarks();
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        MailDotManager.getInstance().dot("TAG_RESET_TIME_MARK", new JSONObject(map));
                    }
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "resetTimeMarks err:" + e);
                }
            }
        });
    }

    /**
     * Posts a database count of mails matching mailTypes and isUnReward and echoes the arguments
     * and mark back through the observer; no request is made.
     */
    public void queryUnRewardMailCount(final int[] mailTypes, final boolean isUnReward, final String mark) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    int count = dbManager.getUnRewardMailCount(mailTypes, isUnReward);

                    MailSDKManager.getInstance().getObserver().notifyUnRewardMailCount(count, mailTypes, isUnReward, mark);

                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("mailTypes", JSONHelper.toJson(mailTypes));
                        map.put("isUnReward", isUnReward);
                        MailDotManager.getInstance().dot("TAG_GET_UNREWARD_MAIL_COUNT", new JSONObject(map));
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryUnRewardMailCount err:" + e + ", mailTypes："
                    + Arrays.toString(mailTypes) + ", isUnReward:" + isUnReward + ", mark:" + mark);
        }

    }

    /**
     * Answers only when the config enables unread-or-unrewarded counts; when it is off nothing is
     * posted and the game gets no reply. The posted task reads per-type counts from the database
     * and returns them with mark.
     */
    public void queryUnreadOrUnrewardMailCount(final int[] mailTypes, final String mark) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getUnreadOrUnrewardMailCountEnable()) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }

                        Map<Integer, Integer> result = dbManager.getUnreadOrUnrewardMailCount(mailTypes);
                        MailUnreadOrUnrewardMailCountResult mailCountResult = new MailUnreadOrUnrewardMailCountResult();
                        mailCountResult.setMailTypeMap(result);
                        mailCountResult.setMark(mark);

                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "queryUnreadOrUnrewardMailCount resutl = " + mailCountResult.toString());
                        }

                        MailSDKManager.getInstance().getObserver().notifyGameUnreadOrUnrewardMailCount(mailCountResult);
                    }
                });
            } catch (Exception e) {
                MailSDKUtils.exceptionBi(TAG, "queryUnreadOrUnrewardMailCount err:" + e + ", mailTypes："
                        + Arrays.toString(mailTypes) + ", isUnReward:, mark:" + mark);
            }
        }
    }

    @Deprecated
    public void queryUnreadOrUnrewardMailCountWithLockChannel(final int[] mailTypes, final String mark,
                                                              final int lockType) {
        // Variant that also passes lockType to the count query, enabled by its own config flag;
        // when that flag is off nothing is posted.
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getOptUnreadOrUnrewardMailCountEnable()) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }

                        Map<Integer, Integer> result = dbManager.getUnreadOrUnrewardMailCountWithLockChannel(mailTypes, lockType);
                        MailUnreadOrUnrewardMailCountResult mailCountResult = new MailUnreadOrUnrewardMailCountResult();
                        mailCountResult.setMailTypeMap(result);
                        mailCountResult.setMark(mark);

                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "queryUnreadOrUnrewardMailCount resutl = " + mailCountResult.toString());
                        }

                        MailSDKManager.getInstance().getObserver().notifyGameUnreadOrUnrewardMailCount(mailCountResult);
                    }
                });
            } catch (Exception e) {
                MailSDKUtils.exceptionBi(TAG, "queryUnreadOrUnrewardMailCount err:" + e + ", mailTypes："
                        + Arrays.toString(mailTypes) + ", isUnReward:, mark:" + mark);
            }
        }
    }

    // 修改userdata，通知服务器，成功后通知游戏
    public void modifyUserdata(final String mailId, final String userdata) {
        // Posts a userdata change for one mail. The game gets a success flag on any reply; after a
        // succ reply the new JSON is merged over the stored userdata, saved and pushed. Example:
        // stored {"a":1,"b":2} and new {"b":3,"c":4} become {"a":1,"b":3,"c":4}; empty stored
        // userdata is replaced outright.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("mailId", mailId);
                        map.put("userdata", userdata);
                        MailDotManager.getInstance().dot("TAG_MODIFY_MAIL_USERDATA", new JSONObject(map));
                    }

                    final MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                    if (mailInfo == null) {
                        MailSDKUtils.exceptionBi(TAG, "modifyUserdata mailData is null mailId:" + mailId);
                        return;
                    }
                    if (TextUtils.isEmpty(mailInfo.getContent())) {
                        mailInfo.setContent(dbManager.getMailContent(mailId));
                    }

                    FormBody.Builder requestBody = new FormBody.Builder();
                    final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(requestBody, appId, apikey, serverId, roleId, "update-userdata",
                            randomMark);
                    // Null fields are left out of the form rather than sent.
                    if (mailId != null) {
                        requestBody.add("mailId", mailId);
                    }
                    if (userdata != null) {
                        requestBody.add("userdata", userdata);
                    }
                    FormBody body = requestBody.build();
                    final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                    MailSDKUtils.httpSendBi(TAG, "modifyUserdata service.updateUserdata", httpMark);
                    final String finalUserdata = userdata;
                    Single<MailResult> singleUpdateUserdata = service.updateUserdata(body);
                    singleUpdateUserdata.retry(RETRY_TOTAL)
                            .subscribe(new SingleObserver<MailResult>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(MailResult mailResult) {
                                    try {
                                        // Called before the result is checked, so the flag reports
                                        // both outcomes.
                                        MailSDKManager.getInstance().getObserver().notifyModifyUserdata(
                                                mailId, userdata, mailResult.retCode.equals(RETURN_CODE_SUCCESS));
                                        if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                            MailSDKUtils.httpReceiveBi(TAG, "modifyUserdata service.updateUserdata", httpMark);
                                            String oldUserdata = mailInfo.getUserdata();
                                            if (!TextUtils.isEmpty(oldUserdata)) {
                                                Map<String, Object> oldMap =
                                                        ECKMapJsonUtil.mapForJsonObject(new JSONObject(oldUserdata));
                                                if (oldMap != null) {
                                                    Map<String, Object> newJsonMap =
                                                            ECKMapJsonUtil.mapForJsonObject(new JSONObject(finalUserdata));
                                                    if (newJsonMap != null) {
                                                        oldMap.putAll(newJsonMap);
                                                        String dbUserdata = ECKMapJsonUtil.jsonStringForMap(oldMap);
                                                        mailInfo.setUserdata(dbUserdata);
                                                        dbManager.updateUserdata(mailId, dbUserdata);
                                                    }
                                                } else {
                                                    mailInfo.setUserdata(finalUserdata);
                                                    dbManager.updateUserdata(mailId, finalUserdata);
                                                }
                                            } else {
                                                mailInfo.setUserdata(finalUserdata);
                                                dbManager.updateUserdata(mailId, finalUserdata);
                                            }
                                            MailSDKManager.getInstance().getObserver().notifyMailUpdate(new MailInfo[]{mailInfo});
                                            notifyGameMailTypeList();
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "modifyUserdata updateUserdata fail:" + JSONHelper.toJson(mailResult));
                                        }
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "modifyUserdata updateUserdata onSuccess err:" + e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "modifyUserdata updateUserdata onError err:" + e);
                                }

                            });
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "modifyUserdata err:" + e);
        }
    }

    /**
     * Posts a userdata change for all stored mails of the given types; empty userdata returns at
     * once on the caller's thread. Only mails whose userdata would change are sent, but after a
     * succ reply every mail of those types has the new JSON merged over its stored userdata and is
     * pushed to the game.
     */
    public void modifyUserdataByType(final int[] mailTypes, final String userdata) {
        try {
            if(TextUtils.isEmpty(userdata)) {
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }

                    final ArrayList<MailInfo> mailList = dbManager.getMailListByTypes(mailTypes);
                    String[] mailIds = null;
                    if (mailList != null) {
                        try {
                            // One slot per mail; a slot stays null for a mail that needs no change
                            // and is skipped when the form is built.
                            mailIds = new String[mailList.size()];

                            for (int i = 0; i < mailList.size(); i++) {
                                MailInfo mail = mailList.get(i);
                                // Mails with no userdata are always sent.
                                if(TextUtils.isEmpty(mail.getUserdata())) {
                                    mailIds[i] = mail.getMailId();
                                } else {
                                    Map<String, Object> oldJsonMap = ECKMapJsonUtil.mapForJsonObject(new JSONObject(mail.getUserdata()));
                                    Map<String, Object> newJsonMap = ECKMapJsonUtil.mapForJsonObject(new JSONObject(userdata));
                                    for (Map.Entry<String, Object> entry : newJsonMap.entrySet()) {
                                        // With the optimize flag off a mail is sent when some new
                                        // key is missing from its userdata or holds a different
                                        // value. Example: stored {"a":1} with new {"a":1} is
                                        // skipped, with new {"a":2} or {"b":1} it is sent. With
                                        // the flag on, any mail that has userdata is sent as long
                                        // as the new JSON has at least one key.
                                        if(!MailSDKManager.getInstance().getConfigManager().getConfig().getMailTypeOptimize()) {
                                            if(!oldJsonMap.containsKey(entry.getKey()) || !StringUtils.isEquals(entry.getValue(), oldJsonMap.get(entry.getKey()))) {
                                                mailIds[i] = mail.getMailId();
                                            }
                                        } else {
                                            mailIds[i] = mail.getMailId();
                                        }
                                    }
                                }
                            }
                        }catch (JSONException e) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, e.toString());
                            }
                        }
                    }

                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("mailIdList", Arrays.toString(mailIds));
                        map.put("userdata", userdata);
                        MailDotManager.getInstance().dot("TAG_MODIFY_MAIL_USERDATA", new JSONObject(map));
                    }

                    if (mailList == null || mailIds == null || mailIds.length == 0) {
                        MailSDKUtils.exceptionBi(TAG, "modifyUserdata mailData is null mailTypes:" + mailTypes);
                        return;
                    }

                    FormBody.Builder requestBody = new FormBody.Builder();
                    final String apikey = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(requestBody, appId, apikey, serverId, roleId, "update-userdata", randomMark);
                    if (mailIds != null) {
                        for (int i = 0; i < mailIds.length; i++) {
                            if(mailIds[i] != null) {
                                requestBody.add("mailIdList", mailIds[i]);
                            }
                        }
                    }
                    if (userdata != null) {
                        requestBody.add("userdata", userdata);
                    }
                    FormBody body = requestBody.build();
                    final String httpMark = String.valueOf((int) (Math.random() * (10000 - 1 + 1) + 1));
                    MailSDKUtils.httpSendBi(TAG, "modifyUserdata service.updateUserdata", httpMark);
                    Single<MailResult> singleUpdateUserdata = service.updateUserdata(body);
                    singleUpdateUserdata.retry(RETRY_TOTAL)
                        .subscribe(new SingleObserver<MailResult>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(MailResult mailResult) {
                                try {
                                    // The game gets the outcome flag before any local change.
                                    MailSDKManager.getInstance().getObserver()
                                            .notifyModifyUserdataByType(mailTypes, userdata,
                                                    mailResult.retCode.equals(RETURN_CODE_SUCCESS));
                                    if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                        MailSDKUtils.httpReceiveBi(TAG, "modifyUserdataByType service.modifyUserdataByType", httpMark);
                                        // The merge covers every mail of the types, including
                                        // those left out of the request.
                                        for(MailInfo mail : mailList) {
                                            String oldUserdata = mail.getUserdata();
                                            String mailId = mail.getMailId();
                                            if (!TextUtils.isEmpty(oldUserdata)) {
                                                Map<String, Object> oldMap =
                                                        ECKMapJsonUtil.mapForJsonObject(new JSONObject(oldUserdata));
                                                if (oldMap != null) {
                                                    Map<String, Object> newJsonMap =
                                                            ECKMapJsonUtil.mapForJsonObject(new JSONObject(userdata));
                                                    if (newJsonMap != null) {
                                                        oldMap.putAll(newJsonMap);
                                                        String dbUserdata = ECKMapJsonUtil.jsonStringForMap(oldMap);
                                                        mail.setUserdata(dbUserdata);
                                                        dbManager.updateUserdata(mailId, dbUserdata);
                                                    }
                                                } else {
                                                    mail.setUserdata(userdata);
                                                    dbManager.updateUserdata(mailId, userdata);
                                                }
                                            } else {
                                                mail.setUserdata(userdata);
                                                dbManager.updateUserdata(mailId, userdata);
                                            }
                                        }

                                        MailSDKManager.getInstance().getObserver()
                                                .notifyMailUpdate(mailList.toArray(new MailInfo[0]));

                                        notifyGameMailTypeList();
                                    } else {
                                        MailSDKUtils.warningBi(TAG, "modifyUserdataByType updateUserdata fail:" + JSONHelper.toJson(mailResult));
                                    }
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                    }
                                } catch (Exception e) {
                                    MailSDKUtils.exceptionBi(TAG, "modifyUserdataByType updateUserdata onSuccess err:" + e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                MailSDKUtils.exceptionBi(TAG, "modifyUserdataByType updateUserdata onError err:" + e);
                            }

                        });
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "modifyUserdata err:" + e);
        }
    }

    // 清除本地储存、重新更新邮件
    public void clearDBAndUpdate() {
        // Posts a full reset: clears every local mail and runs getMailTimes(0), which with an
        // empty database puts the newest getPullFirstCountWhenEmpty ids in the newer buffer and
        // the rest in the older one.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        MailDotManager.getInstance().dot("TAG_CLEAR_MAIL_DB_AND_UPDATE", new JSONObject(map));
                    }
                    dbManager.clearDB();
                    getMailTimes(0);
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "clearDBAndUpdate err:" + e);
                }
            }
        });
    }

    /**
     * Applied on the executor, so tasks posted before this call still see the old value when they
     * run.
     */
    public void setEnable(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                isEnable = enable;
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("enable", enable);
                    MailDotManager.getInstance().dot("TAG_SET_MAILSDK_ENABLE", new JSONObject(map));
                }
            }
        });
    }

    /**
     * Called for each login success. The first call after initMailSDK only sets wsConnected; each
     * later call posts a task that bumps reconnectCount and re-pulls ids with the configured
     * window, which getMailTimes treats as a full sync only when it is 0. Example: with randomMark
     * 5001, the first relogin's pull sends mark 5001_1.
     */
    public void onWsReconnect() {
        if (wsConnected) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        reconnectCount.getAndAdd(1);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> map = new HashMap<>();
                            MailDotManager.getInstance().dot("TAG_MAIL_WS_RECONNECT", new JSONObject(map));
                        }
                        long timeBeforeNow = MailSDKManager.getInstance().getConfigManager().getConfig().getPullMillisecondOnReconnect();
                        getMailTimes(timeBeforeNow);
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "onWsReconnect err:" + e);
                    }
                }
            });
        }
        // Set after the check, so the call that sets it does not trigger a pull itself.
        wsConnected = true;
    }

    /**
     * Returns the single worker; work posted to it runs in order with this controller's tasks.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Fetches content for each mail from the CDN in parallel and blocks the calling thread for up
     * to 5 seconds. It returns at once when the config's CDN-content flag is true or the list is
     * null. Each response sets content on its MailInfo in place, unzipped when isServerGzip, which
     * is how callers see the result; raw values that arrived within the wait are stored as
     * ContentPair rows.
     */
    private void getContentFromCDN(final ArrayList<MailInfo> requestList) {
        try {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getCDNContent()) {
                return;
            }

            if (requestList == null) {
                MailSDKUtils.warningBi(TAG, "getContentFromCDN requestList is null!");
                return;
            }

            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("count", requestList.size());
                MailDotManager.getInstance().dot("TAG_GET_CONTENT_FROM_CDN", new JSONObject(map));
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getContentFromCDN start requestList.size:" + requestList.size());
            }
            // One count per mail; an empty list gives a count of 0, so the wait returns at once
            // and an empty batch is stored.
            final CountDownLatch countDownLatch = new CountDownLatch(requestList.size());
            // A thread-safe list because OkHttp callbacks add to it from their own threads while
            // this thread waits.
            final CopyOnWriteArrayList<ContentPair> contentPairs = new CopyOnWriteArrayList<>();
            for (final MailInfo mailInfoCopy : requestList) {
                Request request;
                if(MailSDKManager.getInstance().getConfigManager().getConfig().getConfigCDNUrlEnable()) {
                    // The URL is the configured base followed by the content id, _mail_ and the
                    // app id; for content id c1 and app id app it ends in c1_mail_app. The config
                    // chooses between the CDN base and the content base.
                    request = new Request.Builder().url(String.format(MailSDKManager.getInstance().getConfigManager().getConfig().getMailContentCDNUrl() + "%s_mail_%s", mailInfoCopy.getContentId(), appId)).build();
                } else {
                    request = new Request.Builder().url(String.format(MailSDKManager.getInstance().getConfigManager().getConfig().getMailContentUrl() + "%s_mail_%s", mailInfoCopy.getContentId(), appId)).build();
                }
                MailHttpManager.getInstance().getCdnHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        MailSDKUtils.exceptionBi(TAG, "getContentFromCDN onFailure err:" + e + ", contentId:" + mailInfoCopy.getContentId() + ", mailId:" + mailInfoCopy.getMailId());
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // A failed status or missing body leaves the mail without content and
                            // counts down, so callers fall back to get-mail-content.
                            if (response.isSuccessful() && response.body() != null) {
                                String content = response.body().string();
                                if (mailInfoCopy.isServerGzip()) {
                                    mailInfoCopy.setContent(GzipUtils.unGzip(content));
                                } else {
                                    mailInfoCopy.setContent(content);
                                }
                                // Stored in the form received, with the gzip flag, like the other
                                // content writes.
                                contentPairs.add(new ContentPair(mailInfoCopy.getMailId(), content, mailInfoCopy.isServerGzip()));
                            } else {
                                MailSDKUtils.exceptionBi(TAG, "getContentFromCDN err, contentId:" + mailInfoCopy.getContentId() + ", mailId:" + mailInfoCopy.getMailId());
                            }
                            countDownLatch.countDown();
                        } catch (Exception e) {
                            MailSDKUtils.exceptionBi(TAG, "getContentFromCDN onResponse err:" + e + ", contentId:" + mailInfoCopy.getContentId() + ", mailId:" + mailInfoCopy.getMailId());
                        }
                    }
                });
            }
            // The wait is capped and its result ignored; responses that arrive later still set
            // content on their MailInfo but are not stored by this call.
            countDownLatch.await(5, TimeUnit.SECONDS);
            dbManager.insertMailContent(contentPairs);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getContentFromCDN end requestList.size:" + requestList.size());
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getContentFromCDN err:" + e);
        }
    }


    /**
     * Posts a teardown: tasks already queued run first, then the session fields are cleared,
     * isEnable turns false so later tasks return early, the buffers are dropped and the shared
     * chat core is destroyed. The login listener stays set, so a later initMailSDK does not
     * register another one.
     */
    public void destroyMailSDK() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> map = new HashMap<>();
                        MailDotManager.getInstance().dot("TAG_DESTROY_MAIL_SDK", new JSONObject(map));
                    }
                    roleId = 0;
                    appId = "";
                    isEnable = false;
                    serverId = "";
                    allianceId = "";
                    allianceRank = 0;
                    cityLevel = 0;
                    lordLevel = 0;
                    userLanguage = "";
                    timeMarks = null;
                    loadContentBuffer = null;
                    loadingMailIdBuffer = null;
                    loadingMailIdBuffer2 = null;
                    ChatCommonManager.getInstance().destroy();
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "destroyMailSDK err:" + e);
                }
            }
        });
    }

    // scope: 0 全部, 1 按类型, 2 指定邮件
    public ArrayList<MailInfo> getMailListByScope(int scope, final int[] mailTypes, final String[] mailIds) {
        // Unknown scopes return an empty list; for scope 2 a null id array returns empty and ids
        // no longer stored are skipped with a warning. An exception returns whatever was collected
        // so far.
        ArrayList<MailInfo> mailList = new ArrayList<>();
        try {
            switch (scope) {
                case 0:
                    mailList = dbManager.getAllMailList();
                    break;
                case 1:
                    mailList = dbManager.getMailListByTypes(mailTypes);
                    break;
                case 2: {
                    if (mailIds == null) {
                        return mailList;
                    }
                    for (String mailId : mailIds) {
                        final MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                        if (mailInfo == null) {
                            MailSDKUtils.warningBi(TAG, "getMailListByScope mail is already delete:" + mailId);
                        } else {
                            mailList.add(mailInfo);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailListByScope err:" + e);
        }
        return mailList;
    }


    public ArrayList<String> getMailIdListByScope(int scope, final int[] mailTypes, final String[] mailIds) {
        // Same choice as getMailListByScope but yields ids; for scope 2 only ids still found in
        // the database are returned.
        ArrayList<String> mailIdList = new ArrayList<>();
        try {
            switch (scope) {
                case 0:
                    mailIdList = dbManager.getAllMailIdList();
                    break;

                case 1:
                    mailIdList = dbManager.getMailIdListByTypes(mailTypes);
                    break;

                case 2: {
                    if (mailIds == null) {
                        return mailIdList;
                    }
                    for (String mailId : mailIds) {
                        final MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                        if (mailInfo == null) {
                            MailSDKUtils.warningBi(TAG, "getMailIdListByScope mail is already delete:" + mailId);
                        } else {
                            mailIdList.add(mailInfo.getMailId());
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailIdListByScope err:" + e);
        }
        return mailIdList;
    }


    /**
     * One content row for insertMailContent: the content exactly as received and whether the
     * server gzipped it, so a reader can unzip it later. Built in Retrofit callbacks and in CDN
     * callbacks, the latter collected in a CopyOnWriteArrayList.
     */
    public static class ContentPair {
        public String mailId;
        public String content;
        public boolean isServerGzip;

        public ContentPair(String mailId, String content, boolean isServerGzip) {
            this.mailId = mailId;
            this.content = content;
            this.isServerGzip = isServerGzip;
        }
    }

    /**
     * Holds a changed mail while getMailTimes sorts and splits the ids; only createTime is used
     * for that, and updateTime is carried along.
     */
    static class MailUpdateInfo {
        public String mailId;
        public long createTime;
        public long updateTime;

        public MailUpdateInfo(String mailId, long createTime, long updateTime) {
            this.mailId = mailId;
            this.createTime = createTime;
            this.updateTime = updateTime;
        }
    }

    /**
     * True unless the game config lists the type as not needing content; the int is boxed for the
     * contains check. Example: with 7 in that list, type 7 gives false and the list and query
     * paths skip content lookups for it.
     */
    private boolean isNeedContentType(int mailType) {
        return !MailSDKManager.getInstance().getConfigManager().getGameConfig().getNotNeedContentTypes().contains(mailType);
    }
}
