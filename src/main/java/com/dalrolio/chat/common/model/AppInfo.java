/*
 * Holds application identity and version values that are set only through the full constructor and
 * read back through getters. The no-argument constructor leaves the strings null and buildVersion
 * at 0.
 */
package com.dalrolio.chat.common.model;

/**
 * 应用信息
 */
public class AppInfo {

    private String appId; // 应用id

    private String appName; // 应用名称

    private String packageName; // 应用包名

    private String appVersion; // 应用版本号

    /**
     * Kept as a long separate from the appVersion string, and toString prints it quoted like the
     * string fields.
     */
    private long buildVersion; // 应用构建版本号

    public AppInfo() {
    }

    public AppInfo(String appId, String appName, String packageName, String appVersion,
            long buildVersion) {
        this.appId = appId;
        this.appName = appName;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.buildVersion = buildVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getBuildVersion() {
        return buildVersion;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", buildVersion='" + buildVersion + '\'' +
                '}';
    }
}
