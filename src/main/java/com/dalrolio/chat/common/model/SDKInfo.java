/*
 * Carries one SDK version number per platform. The one-argument constructor stores the Android
 * version and fixes the iOS version at 0, and the empty constructor leaves both at 0.
 */
package com.dalrolio.chat.common.model;

/**
 * sdk信息
 */
public class SDKInfo {

    private int iOSVersion; // iOS sdk版本
    private int androidVersion; // android sdk版本

    public SDKInfo() {

    }

    public SDKInfo(int androidVersion) {
        this.iOSVersion = 0;
        this.androidVersion = androidVersion;
    }

    public int getIOSVersion() {
        return iOSVersion;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    @Override
    public String toString() {
        return "SDKInfo{" +
                "iOSVersion=" + iOSVersion +
                ", androidVersion=" + androidVersion +
                '}';
    }
}
