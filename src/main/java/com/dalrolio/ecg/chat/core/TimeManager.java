/*
 * Tracks two server clocks, chat and game, by pairing a reported server time with the local clock
 * at the moment it is stored and adding the local time elapsed since. Until a base time is set, or
 * when it is set to 0, the server getters return 0. isToday and getHour use only the device clock
 * and arithmetic, not the stored server times.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.log.SDKLog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用于访问游戏服务器时间
 *
 */
public class TimeManager {
    /**
     * Anchor pair of server time and the local time read when it was stored. Example: server
     * 1,000,000 stored at local 5,000; at local 7,000 the estimate is 1,002,000.
     */
    static class TimeInfo {
        private long localBaseTime;
        private long serverBaseTime;
        private int timeZoneOffset;
        public TimeInfo(long time) {
            this(time, 0);
        }
        public TimeInfo(long serverTime, int timeZoneOffset) {
            this.serverBaseTime = serverTime;
            this.localBaseTime = System.currentTimeMillis();
        }

        public long getCurrentServerTimeMS() {
            // A zero server base counts as unset and yields 0 instead of an offset estimate.
            if (serverBaseTime == 0) {
                return 0;
            }
            return serverBaseTime + System.currentTimeMillis() - localBaseTime;
        }

    }

    public static long eventNow = 0;
    /**
     * 存储服务器的时间
     */
    private TimeInfo chatTime;
    private TimeInfo gameTime;

    public static TimeManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class: the JVM creates the instance lazily and once, on first getInstance, without
     * explicit locking.
     */
    private static class Instance {
        private final static TimeManager instance = new TimeManager();
    }

    private TimeManager() {
    }

    /**
     * 设置服务器起始时间
     *
     * @param serverTime:毫秒
     */
    public void setServerBaseTime(long serverTime, int timeZoneOffset) {
        // Local time is captured here, so any delay between receiving the server time and this
        // call becomes skew in later readings.
        this.chatTime = new TimeInfo(serverTime, timeZoneOffset);
    }

    public void setGameServerBaseTime(long serverTime, int timeZoneOffset) {
        this.gameTime = new TimeInfo(serverTime, timeZoneOffset);
    }


    public long getCurrentTimeMS() {
        return System.currentTimeMillis();
    }

    public long getCurrentServerTimeMS() {
        return chatTime == null ? 0 : chatTime.getCurrentServerTimeMS();
    }

    public long getCurrentGameServerTimeMS() {
        return gameTime == null ? 0 : gameTime.getCurrentServerTimeMS();
    }

    /**
     * Compares day, month and year in the device default time zone against the local clock; values
     * below 1 return false.
     */
    public boolean isToday(long timeMS) {
        if (timeMS < 1) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeMS));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        calendar.setTime(new Date(getCurrentTimeMS()));
        int day_cur = calendar.get(Calendar.DAY_OF_MONTH);
        int month_cur = calendar.get(Calendar.MONTH);
        int year_cur = calendar.get(Calendar.YEAR);

        return (day == day_cur) && (month == month_cur) && (year == year_cur);
    }

    /**
     * Treats the argument as seconds and shows hours with one decimal: 5400 gives "1.5".
     * Non-positive input returns the fixed string "2".
     */
    public String getHour(long time) {
        if (time <= 0) {
            return "2";
        }
        double hour = time / 3600.0;
        DecimalFormat df = new DecimalFormat("0.0");

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d("TimeManager", "seconds / 3600.0:" + hour + "format.format(hour):" + df.format(hour));
        }
        return df.format(hour);
    }
}
