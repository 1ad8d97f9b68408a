/*
 * setConfig is the only place a fetch starts: it builds a signed URL from the config manager's
 * secret and the area's base URL, then posts asynchronously. The response merges ids into a
 * concurrent cache and notifies listeners on the OkHttp callback thread. Listeners that register
 * late get the cache replayed when they register. getAllDestroyedUserListCache exposes the live
 * set.
 */
package com.dalrolio.chat.common.core.destroyeduserlist;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.model.CommonConfig;
import com.dalrolio.chat.common.core.destroyeduserlist.listener.DestroyedUserListListener;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps the ids of destroyed user accounts. Each config that arrives triggers one signed fetch of
 * the list (POST {base}/chat_v2/destroyed_user_list?a&t&s, signed with the common config's api
 * secret); the ids are cached and handed to the listeners.
 */
public class DestroyedUserManager {

    private static final String TAG = "DestroyedUserManager";
    /**
     * Appended directly to the area's destroyed-user base URL; no separator is added.
     */
    static final String PATH = "destroyed_user_list";

    /**
     * Holder class: the instance is created when it is first requested, and class loading makes
     * that creation thread-safe.
     */
    private static class Instance {
        public final static DestroyedUserManager instance = new DestroyedUserManager();
    }

    public static DestroyedUserManager getInstance() {
        return Instance.instance;
    }

    /**
     * The network callback writes to this set while callers read it, so it is a concurrent set.
     */
    private final Set<String> mCache = ConcurrentHashMap.newKeySet();
    /**
     * Copy-on-write, so the callback can iterate while addListener runs; adding the same listener
     * twice has no effect.
     */
    private final Set<DestroyedUserListListener> mListeners = new CopyOnWriteArraySet<>();

    private DestroyedUserManager() {
    }

    /**
     * A null config (nothing loaded yet) fetches nothing.
     */
    public void setConfig(JsonObject config, int areaType) {
        if (config == null) {
            return;
        }
        // The config argument only gates the fetch. The signing secret comes from the config
        // manager's common config, read at this moment.
        CommonConfig commonConfig = ChatCommonManager.getInstance().getConfigManager().getCommonConfig();
        // SignInfo supplies the time and the signature, which travel as t and s next to the app id
        // in a.
        SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance().getAppId(), commonConfig.getServerApiSecret());
        HttpUrl url = HttpUrl.get(ConstUrl.getDestroyedUserListUrl(ConstUrl.getDefaultUrl(areaType)) + PATH).newBuilder()
                .addQueryParameter("a", signInfo.getAppId())
                .addQueryParameter("t", String.valueOf(signInfo.getTime()))
                .addQueryParameter("s", signInfo.getSign())
                .build();
        // The body is an empty JSON object; all request data travels in the query string.
        Request request = new Request.Builder().url(url).post(RequestBody.create(HttpManager.JSON, "{}")).build();
        // enqueue returns at once, and the callbacks run later on an OkHttp thread rather than the
        // caller's.
        HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, and the cache keeps what it already had.
                SDKLog.e(TAG, "destroyed user list err:", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read once and reused both for parsing and
                // for the log.
                String body = response.body() != null ? response.body().string() : null;
                Result<List<String>> result = JSONHelper.fromJson(body, new TypeToken<Result<List<String>>>() {
                }.getType());
                // An unparsable reply, a failed Result and a missing list are all logged and
                // dropped without notifying anyone.
                if (result == null || result.isFailed() || result.getData() == null) {
                    SDKLog.w(TAG, "destroyed user list failed: " + body);
                    return;
                }
                // Ids are only ever added here; each fetch merges into what earlier fetches found.
                mCache.addAll(result.getData());
                for (DestroyedUserListListener listener : mListeners) {
                    // Listeners get this fetch's list, not the whole cache.
                    listener.onDestroyedUserListReceived(result.getData());
                }
            }
        });
    }

    /**
     * A listener added after the list arrived is told the cached ids at once.
     */
    public void addListener(DestroyedUserListListener listener) {
        // add returns false for a listener that is already registered, so it gets no second
        // replay; the replay itself is a copy of the cache. A listener added while the cache is
        // still empty hears about the ids later, through the loop in onResponse.
        if (mListeners.add(listener) && !mCache.isEmpty()) {
            listener.onDestroyedUserListReceived(new ArrayList<>(mCache));
        }
    }

    public Collection<String> getAllDestroyedUserListCache() {
        // Returns the live set, not a copy: it reflects later fetches, and changes made through it
        // reach the cache.
        return mCache;
    }
}
