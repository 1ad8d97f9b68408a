/*
 * Builds analytics log events and sends them over HTTP on background threads. InitBiLog fills the
 * shared static identity fields: the encrypted ad id, open id, log id and app version. SendLogToBI
 * copies these fields into every event, so InitBiLog should run before events are sent. AddBILog
 * either queues an event in cacheWaitSendLogMap while MainActivity.MainGAIDFlag is false, or sends
 * it at once on a new thread; SendCacheLog later sends and empties that queue. Each event goes out
 * as a form-encoded POST through postForm, doRequest, getConnection and getResponseAsString, which
 * return the response body as a string.
 */
package com.dalrolio.twdsaw.vn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HttpUtils {
    /**
     * The endpoint can be overridden with the bi.log.url system property; otherwise the default
     * shown is used.
     */
    private static String BILogUrl = System.getProperty("bi.log.url", "https://bi-log.example/client/loading");
    /**
     * Key string InitBiLog uses to encrypt the ad id; EncryptString also uses its UTF-8 bytes as
     * the cipher IV.
     */
    private static String PwdKey = "CHANGEME";
    /**
     * InitBiLog sets this to the encrypted ad id followed by the current epoch millis; it stays
     * empty until then.
     */
    public static String LogId = "";
    private static String VersionName = "";
    private static String VersionCode = "";
    private static String LogGAID = "";
    private static String LogOpenID = "";
    private static final String LOG_TAG = "HttpUtils";
    /**
     * Incremented once per SendLogToBI call and sent as queueNum, so it counts events sent since
     * process start, starting at 1.
     */
    private static int queueIndex = 0;
    private static final String CTYPE_JSON = "application/json; charset=utf-8";
    private static final String CTYPE_FORM = "application/x-www-form-urlencoded;charset=utf-8";
    private static final String charset = "utf-8";

    /**
     * Copies MainActivity.MainGAID and UUID, so it must run after those are set; MainActivity's
     * timer calls it once MainGAIDFlag is true.
     */
    public static void InitBiLog(MainActivity context){
        try {
            // If encryption throws, the raw ad id is stored instead of the encrypted one.
            HttpUtils.LogGAID = EncryptString(MainActivity.MainGAID,PwdKey);
        } catch (Exception e) {
            HttpUtils.LogGAID = MainActivity.MainGAID;
            e.printStackTrace();
        }
        HttpUtils.LogOpenID = MainActivity.UUID;
        // Base64.DEFAULT output contains line breaks, which are removed so the id stays one line
        // inside form fields and LogId.
        HttpUtils.LogGAID = HttpUtils.LogGAID.replaceAll("\r|\n", "");
        // Example: an encrypted id "Abc=" at epoch millis 1000 gives LogId "Abc=1000".
        HttpUtils.LogId = HttpUtils.LogGAID + GetTimeNow();
        HttpUtils.VersionCode = GetVersionCode(context);
        HttpUtils.VersionName = GetVersionName(context);
    }

    //获取VersionCode
    public static String GetVersionCode(Context context) {
        // Returns "" when the package cannot be found; otherwise the integer versionCode as a
        // decimal string.
        String versionCode = "";
        try {
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //获取VersionName
    public static String GetVersionName(Context context) {
        // A null versionName becomes the text "null" through the string concatenation; a missing
        // package yields "".
        String versionName = "";
        try {
            versionName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Holds events that AddBILog queues before the ad id is ready, keyed by cacheIndex; each value
     * holds logType, contentStr and the time of the AddBILog call.
     */
    private static Map<Integer,Map<String,Object>> cacheWaitSendLogMap = new HashMap<Integer,Map<String,Object>>();
    /**
     * Pre-incremented before each put, so keys start at 1 and do not repeat within a process.
     */
    private static int cacheIndex = 0;
    /**
     * Starts one thread per cached event and passes the time recorded when the event was queued,
     * not the send time. It then clears the map; the threads use the values captured here, so
     * clearing does not affect them.
     */
    public static void SendCacheLog(){
        for(int key : cacheWaitSendLogMap.keySet()) {
            Map<String,Object> obj = cacheWaitSendLogMap.get(key);
            String logType = (String)obj.get("logType");
            String contentStr = (String)obj.get("contentStr");
            // The put in AddBILog boxed the time as a Long, so this cast unboxes it.
            long time = (long)obj.get("time");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SendLogToBI(logType,contentStr,time);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        cacheWaitSendLogMap.clear();
    }

    /**
     * Before MainGAIDFlag is set, the event is only cached with its call time and nothing is sent.
     * Afterwards each call starts its own thread and stamps the event with the time that thread
     * runs.
     */
    public static void AddBILog(final String logType, final String contentStr){
        if(MainActivity.MainGAIDFlag == false) {

            long timeT = GetTimeNow();
            cacheIndex++;

            Map<String,Object> obj = new HashMap<String,Object>();
            obj.put("logType",logType);
            obj.put("contentStr",contentStr);
            obj.put("time",timeT);

            cacheWaitSendLogMap.put(cacheIndex,obj);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long nowTime = GetTimeNow();
                    SendLogToBI(logType, contentStr, nowTime);
                } catch (IOException e) {
                    // Send failures are only logged; the event is not re-queued.
                    Log.d(LOG_TAG, "zxlSendLogToBI Error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //发送日志代码
    public static void SendLogToBI(String logType,String contentStr,long time) throws IOException {
        // Runs on the caller's thread and blocks until the HTTP response is read, which is why
        // AddBILog and SendCacheLog call it from new threads.
        queueIndex++;

        JSONObject jsonPos;

        Map<String, String> params = new HashMap<>();

        // Top-level form fields: uid, ip and the status fields are fixed values, while openid,
        // version and unionid come from the fields InitBiLog sets.
        params.put("uid", "-");
        params.put("openid", LogOpenID);
        params.put("country", Locale.getDefault().getCountry());
        params.put("ip", "-");
        params.put("version", VersionName);
        params.put("platform", "android");
        params.put("step", logType);
        params.put("connection", "0");
        params.put("networkstatus", "0");
        params.put("unionid", LogGAID);
        params.put("queueNum", "" + queueIndex);
        params.put("prod", "109");

        Map<String, String> contentMap = new HashMap<>();

        // contentStr is parsed as semicolon-separated key:value pairs. Example: "a:1;b:2;c;d:1:2"
        // gives {a=1, b=2}, because "c" splits into one piece and "d:1:2" into three, so both are
        // dropped. A later duplicate key overwrites an earlier one.
        String[] dataArray = contentStr.split(";");
        if(dataArray.length > 0){
            for(int i=0;i<dataArray.length;i++){
                String data = dataArray[i];
                String[] s = data.split(":");
                if(s.length == 2){
                    contentMap.put(s[0],s[1]);
                }
            }
        }

        Map<String,Object> map = new HashMap<>();
        for (String key : contentMap.keySet()) {
            map.put(key, contentMap.get(key));
        }

        // These fixed entries are put after the parsed pairs, so a parsed pair with the same key,
        // such as time or adid, is overwritten.
        map.put("time",time);
        map.put("deviceModel",  "-");
        map.put("deviceOs", "-");
        map.put("isRelease", "1");
        map.put("clientVersion", VersionCode);
        map.put("network", "-");
        map.put("TempID", LogId);
        map.put("istest", "0");
        map.put("adid", LogGAID);

        // The content map is serialized to a JSON string and sent as the single form field ext, so
        // the server receives JSON nested inside a form body. Key order follows HashMap iteration
        // and is not fixed.
        jsonPos = new JSONObject(map);
        String postString = jsonPos.toString();

        params.put("ext", postString);

        // Rebuilt from params only for the debug log below; the request itself uses params
        // directly.
        jsonPos = new JSONObject(params);

        // Request exceptions propagate to the caller, and the returned response body is discarded.
        postForm(BILogUrl,params);

        Log.d("HttpUtils", "zxlSendLogToBI jsonPos:" +  jsonPos);
    }

    public static long GetTimeNow(){
        Calendar cal = Calendar.getInstance();
        // The calendar's millis are already UTC, whatever the device's time zone.
        long utcTime = cal.getTimeInMillis();
        return  utcTime;
    }

    /**
     * Encrypts str with DES in CBC mode and returns it as Base64 text. The key's UTF-8 bytes
     * supply both the DES key, taken from the first 8 bytes, and the IV, which DES needs to be
     * exactly 8 bytes. A key of any other byte length therefore makes key creation or init throw.
     */
    public static String EncryptString(String str,String key) throws Exception {
        DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        IvParameterSpec SKeySpec = new IvParameterSpec(key.getBytes("UTF-8"));

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, SKeySpec);
        // Padding rounds the input byte length up to the next multiple of 8, adding a full block
        // when it is already a multiple; for example 13 bytes give 16 and 16 give 24.
        byte[] code = cipher.doFinal(str.getBytes("UTF-8"));
        String res = "";
        // Below API level 8 the result is an empty string.
        if (Build.VERSION.SDK_INT >= 8) {
            res = Base64.encodeToString(code, Base64.DEFAULT);
        }
        return res;
    }

    private static SecretKeySpec getSecretKey(final String key) {
        //生成指定算法密钥
        KeyGenerator kg = null;
        try {
            kg = KeyGenerator.getInstance("DES");
            kg.init(56, new SecureRandom(key.getBytes()));
            //生成秘密密钥
            SecretKey secretKey = kg.generateKey();
            //获得基本编码格式的密钥
            return new SecretKeySpec(secretKey.getEncoded(), "DES");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String postJson(String url, String json) throws SocketTimeoutException, IOException {
        // Every helper here uses 15-second connect and read timeouts and no extra headers.
        return doRequest("POST", url, json, 15000, 15000, CTYPE_JSON, null);
    }

    public static String postForm(String url) throws SocketTimeoutException, IOException {
        return doRequest("POST", url, "", 15000, 15000, CTYPE_FORM, null);
    }

    /**
     * buildQuery URL-encodes the map, and the result is sent as the request body.
     */
    public static String postForm(String url, Map<String, String> params) throws SocketTimeoutException, IOException {
        return doRequest("POST", url, buildQuery(params), 15000, 15000, CTYPE_FORM, null);
    }

    /**
     * get请求
     */
    public static String getForm(String url) throws SocketTimeoutException, IOException {
        return doRequest("GET", url, "", 15000, 15000, CTYPE_FORM, null);
    }

    /**
     * get请求
     */
    public static String getForm(String url, Map<String, String> params) throws SocketTimeoutException, IOException {
        // For GET, doRequest moves the encoded query into the URL instead of a body.
        return doRequest("GET", url, buildQuery(params), 15000, 15000, CTYPE_FORM, null);
    }

    /**
     * Opens one connection per call, writes the body if there is one and reads the whole response.
     * The finally block closes the output and disconnects even when reading throws.
     */
    private static String doRequest(String method, String url, String requestContent, int connectTimeout, int readTimeout, String ctype, Map<String, String> headerMap)
            throws SocketTimeoutException, IOException {
        OutputStream output = null;
        HttpURLConnection conn = null;
        try {
            if ("GET".equals(method) && null != requestContent && requestContent.length() != 0) {
                url = url + (url.contains("?") ? "&" : "?") + requestContent;
                requestContent = "";
            }
            conn = getConnection(new URL(url), method, ctype, headerMap);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // The body is written only when it is non-empty. For GET the query goes in the URL,
            // not in a body.
            if (null != requestContent && requestContent.length() != 0) {
                output = conn.getOutputStream();
                output.write(requestContent.getBytes(charset));
            }
            // 转成字符串
            String res = getResponseAsString(conn);
            // The response code and message are read after the body has been consumed; they only
            // feed this log line and do not change the returned value.
            Log.d(LOG_TAG,"zxlSendLogToBI doRequest->getResponseCode:"+conn.getResponseCode()+" getResponseMessage:"+conn.getResponseMessage());
            return res;
        } finally {
            if (output != null)
                output.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * 创建请求所需要的 connection
     */
    private static HttpURLConnection getConnection(URL url, String method, String ctype, Map<String, String> headerMap) throws IOException {
        // Output is enabled for every method except GET, which doRequest needs before it calls
        // getOutputStream for a body. Extra headers are set after the defaults, so a header with
        // the same name replaces its default.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        conn.setDoOutput(!"GET".equals(method));
        conn.setRequestProperty("Accept",
                "text/xml,text/javascript,text/html,application/json");
        conn.setRequestProperty("Content-Type", ctype);
        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    /**
     * 获得请求的响应
     */
    private static String getResponseAsString(HttpURLConnection conn) throws IOException {
        // HttpURLConnection gives an error stream when a request failed but the server sent a
        // body. That error body is then returned just like a successful one, so callers do not see
        // the status.
        InputStream es = conn.getErrorStream();
        if (es == null) {
            return getStreamAsString(conn.getInputStream(), charset, conn);
        } else {
            String msg = getStreamAsString(es, charset, conn);
            if (msg != null || msg.length() != 0) {
                return msg;
            } else {
                throw new IOException(conn.getResponseCode() + ":" + conn.getResponseMessage());
            }
        }
    }

    private static String getStreamAsString(InputStream stream, String charset, HttpURLConnection conn) throws IOException {
        try {
            Reader reader = new InputStreamReader(stream, charset);
            StringBuilder response = new StringBuilder();
            final char[] buff = new char[1024];
            int read = 0;
            // Reads up to 1024 chars at a time until read returns -1 at end of stream.
            while ((read = reader.read(buff)) > 0) {
                response.append(buff, 0, read);
            }
            return response.toString();
        } finally {
            // Closing the stream here releases it even when reading or decoding throws.
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Joins entries as name=value separated by "&"; only values are URL-encoded, and names are
     * added as they are. Example: {step="a b"} gives "step=a+b". A null or empty map yields "",
     * which doRequest treats as no body.
     */
    private static String buildQuery(Map<String, String> params) throws IOException {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        boolean hasParam = false;
        for (Map.Entry<String, String> entry : entries) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (hasParam) {
                query.append("&");
            } else {
                hasParam = true;
            }
            query.append(name).append("=").append(URLEncoder.encode(value, charset));
        }
        return query.toString();
    }
}
