/*
 * Acts as the single chat-side bridge to the shared transport from ChatCommonManager. For outgoing
 * traffic, each send method builds a JSON envelope that holds a freshly generated request id, the
 * command, a send time and the parameters. It logs that envelope when debug logging is on and
 * passes it to the transport with the caller's observer wrapped. For incoming traffic,
 * onWebSocketReceiveMessage passes each decoded map to every registered observer. Exceptions
 * thrown while building or sending are logged and not rethrown.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.handler.ChatWebSocketMessageHandler;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 聊天传输管理
 */
public class ChatTransportManager {
    private static final String TAG = "ChatTransportManager";

    /**
     * Iteration in notifyObserversReceiveServerData reads a snapshot, so an observer can add or
     * remove observers inside its callback without a ConcurrentModificationException. An observer
     * added during a dispatch does not receive that message.
     */
    private final List<ChatTransportObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Created once together with the manager, so getHandler returns the same handler on every
     * call.
     */
    private final WebSocketMessageHandler mHandler = new ChatWebSocketMessageHandler();

    private ChatTransportManager() {
    }

    /**
     * Holder idiom: Instance is initialised on the first call, and class initialisation runs once,
     * so every caller gets the same object.
     */
    public static ChatTransportManager getInstance() {
        return Instance.instance;
    }

    public WebSocketMessageHandler getHandler(){
        return mHandler;
    }

    public void addObserver(ChatTransportObserver observer){
        // Duplicates are detected with equals, so an observer added twice still gets each message
        // once, and a single removeObserver call detaches it.
        if(!mObservers.contains(observer)){
            mObservers.add(observer);
        }
    }

    public void removeObserver(ChatTransportObserver observer){
        mObservers.remove(observer);
    }

    public void onWebSocketReceiveMessage(Map<String, Object> data){
        // Observers run synchronously on the calling thread, in the order they were registered.
        notifyObserversReceiveServerData(data);
    }

    private void notifyObserversReceiveServerData(Map<String, Object> data){
        for(ChatTransportObserver observer : mObservers){
            observer.onReceiveServerData(data);
        }
    }

    /**
     * ChatCmd<T>数据框架
     */
    public <T> void sendChatMessage(String cmd, long sendTime, T t) {
        // Delegates with a null observer to the four-argument overload.
        sendChatMessage(cmd, sendTime, t, null);
    }
    /**
     * Builds the params map field by field from MessageInfo instead of serialising the object. For
     * SINGLE channels, channelId comes from the user ids: with sender "A" and receiver "B", isMe
     * true gives "A" and false gives "B". Any other channel type, including null, falls through to
     * getChannelId().
     */
    public <T> void sendChatMessageNew(String cmd,long sendTime,MessageInfo data, boolean isMe,final ChatTransportObserver observer){
        try {
            String requestId = ChatCmd.generateRequestId();
            Map<String,Object> msg = new HashMap<String, Object>();
            msg.put("dataVersion",data.getDataVersion());
            msg.put("serverTime",data.getServerTime());

            if(data.getChannelType()== ChannelType.SINGLE){
                if(isMe){
                    msg.put("channelId",data.getSenderUserId());
                }else {
                    msg.put("channelId",data.getReceiverUserId());
                }
            }else{
                msg.put("channelId",data.getChannelId());
            }
            // A null channel type leaves the "channelType" key out of the map entirely.
            if(data.getChannelType()!=null) {
                msg.put("channelType",data.getChannelType().value());//频道类型
            }
            msg.put("localUUID",data.getLocalUUID());
            msg.put("serverUUID",data.getServerUUID());
            msg.put("senderUserId",data.getSenderUserId());
            msg.put("receiverUserId",data.getReceiverUserId());
            msg.put("senderServerId",data.getSenderServerId());
            msg.put("sendLocalTime",data.getSendLocalTime());
            msg.put("serverTime",data.getServerTime());
            msg.put("content",data.getContent());
            msg.put("gameType",data.getGameType());
            msg.put("showType",data.getShowType());
            msg.put("themeList",data.getThemeList());
            // The key is "extra", but its value comes from getAppExtra().
            msg.put("extra",data.getAppExtra());
            // The map is wrapped in a ChatCmd with the new request id and serialised against the
            // ChatCmd<Object> type.
            String json = JSONHelper.toJsonRequireExpose(new ChatCmd(requestId,cmd,sendTime,msg),new TypeToken<ChatCmd<Object>>(){}.getType());

            // The check keeps the log string from being concatenated when debug logging is off.
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "sendChatMessage cmd:"+cmd+", 参数:"+json);
            }
            ChatCommonManager.getInstance().getTransport().sendMessage(json, new ChatTransportObserverWrapper(observer));
        }catch (Exception e){
            SDKLog.e(TAG, "sendChatMessage err:", e);
        }

    }
    public <T> void sendChatMessage(String cmd,long sendTime,T data,final ChatTransportObserver observer){
        try {
            String requestId = ChatCmd.generateRequestId();
            // Unlike sendChatMessageNew, the data object is placed in the envelope as given, with
            // no field mapping.
            String json = JSONHelper.toJsonRequireExpose(new ChatCmd(requestId,cmd,sendTime,data),new TypeToken<ChatCmd<Object>>(){}.getType());

            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "sendChatMessage cmd:"+cmd+", 参数:"+json);
            }
            ChatCommonManager.getInstance().getTransport().sendMessage(json, new ChatTransportObserverWrapper(observer));
        }catch (Exception e){
            SDKLog.e(TAG, "sendChatMessage err:", e);
        }
    }

    /**
     * 通用Map数据框架
     */
    @Deprecated
    public String send(String cmd,final ChatTransportObserver observer){
        // The null params become an empty JSON object in the four-argument overload.
        return send(cmd, null, observer);
    }
    @Deprecated
    public String send(String cmd, JSONObject params,final ChatTransportObserver observer) {
        // Takes the current time in milliseconds from TimeManager and turns it into a string with
        // "" +, so here sendTime is sent as text.
        return send(cmd, "" + TimeManager.getInstance().getCurrentTimeMS(), params, observer);
    }

    @Deprecated
    public String send(String cmd, String sendTime, JSONObject params,final ChatTransportObserver observer) {
        try {
            String requestId = ChatCmd.generateRequestId();

            // The envelope is assembled by hand with org.json, using the keys requestId, cmd,
            // sendTime and params.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestId", requestId);
            jsonObject.put("cmd", cmd);
            jsonObject.put("sendTime", sendTime);

            // 请求参数
            if (params == null) {
                // put with a null value would remove the key in org.json, so an empty object keeps
                // "params" present in every request.
                jsonObject.put("params", new JSONObject());
            } else {
                jsonObject.put("params", params);
            }
            String json = jsonObject.toString();

            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "Socket发送命令:" + cmd + ", 参数:" + json);
            }
            ChatCommonManager.getInstance().getTransport().sendMessage(json, new ChatTransportObserverWrapper(observer));
        } catch (Exception e) {
            SDKLog.e(TAG, "send err:", e);
        }
        // Returns null whether the send succeeds or throws; the generated requestId is not passed
        // back to the caller.
        return null;
    }

    private static class Instance {
        private static final ChatTransportManager instance = new ChatTransportManager();
    }

}
