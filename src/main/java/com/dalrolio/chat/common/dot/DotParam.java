package com.dalrolio.chat.common.dot;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;

import java.util.Map;

public class DotParam {

    /**
     * These match the android.util.Log priority values, VERBOSE 2 through ASSERT 7.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    // 打点TAG前缀
    private static final String DOT_TAG = "ECKSDKAndroidDot";

    private String appId; // 应用id
    private String userId;// 用户id
    private int serverId;// 服务器id
    private int level;// 日志等级
    private String tag;// 打点TAG
    private String msg;// 打点信息
    private String err;// 错误信息
    private Map extra;// 扩展信息

    /**
     * 打点
     *
     * @param level   日志等级
     * @param module  模块名称
     * @param msg     打点信息
     */
    public DotParam(int level, String module, String msg) {
        this(level, module, msg, null);
    }

    /**
     * 打点
     *
     * @param level 日志等级
     * @param module 模块名称
     * @param msg    打点信息
     * @param err    错误信息
     */
    public DotParam(int level, String module, String msg, String err) {
        this(level, module, msg, err, null);
    }

    /**
     * 打点
     *
     * @param level      日志等级
     * @param module     模块名称
     * @param extra      扩展信息
     */
    public DotParam(int level, String module, Map extra) {
        // msg and err stay null for this form.
        this(level, module, null, null, extra);
    }

    /**
     * 打点
     *
     * @param level      日志等级
     * @param module     模块名称
     * @param msg        打点信息
     * @param err        错误信息
     * @param extra      扩展信息
     */
    public DotParam(int level, String module, String msg, String err, Map extra) {
        this.level = level;
        // The module name is appended after an underscore, e.g. module "chat" gives
        // "ECKSDKAndroidDot_chat".
        this.tag = DOT_TAG + "_" + module;
        this.msg = msg;
        this.err = err;
        this.extra = extra;

        // App and user are read once at construction, so a later login or logout does not change
        // this record. With no user, userId stays null and serverId 0.
        this.appId = ChatCommonManager.getInstance().getAppId();
        UserInfo user = ChatCommonManager.getInstance().getUser();
        if (user != null) {
            this.userId = user.getUserId();
            this.serverId = user.getServerId();
        }

    }

    @Override
    public String toString() {
        return "DotParam{" +
                "appId='" + appId + '\'' +
                ", userId='" + userId + '\'' +
                ", serverId=" + serverId +
                ", level=" + level +
                ", tag='" + tag + '\'' +
                ", msg='" + msg + '\'' +
                ", err='" + err + '\'' +
                ", extra=" + extra +
                '}';
    }
}
