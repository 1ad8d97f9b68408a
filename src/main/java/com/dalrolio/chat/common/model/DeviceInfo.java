/*
 * Describes the running device: identity, type, locale, system version, and a device level that is
 * the only value with a setter. No constructor or setter here assigns device, so getDevice returns
 * null for objects built by these constructors.
 */
package com.dalrolio.chat.common.model;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * 设备类型:哪个平台运行自身sdk，就填哪个平台的名称
     */
    public final static String DEVICE_TYPE = "android";

    private String device;// 设备型号

    private String deviceId; // 设备唯一ID

    private String deviceName; // 设备名称

    private String deviceType; // 设备类型

    private String systemArea; // 语言区域

    private String systemLang; // 操作语言

    private String systemVersion; // 系统版本

    private int deviceLevel; // 设备等级

    public DeviceInfo() {
    }

    /**
     * The area argument is stored as systemArea, and deviceType takes whatever the caller passes,
     * so DEVICE_TYPE is not applied automatically.
     */
    public DeviceInfo(String deviceId, String deviceName, String deviceType, String area, String systemLang,
            String systemVersion, int deviceLevel) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.systemArea = area;
        this.systemLang = systemLang;
        this.systemVersion = systemVersion;
        this.deviceLevel = deviceLevel;
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    public void setDeviceLevel(int deviceLevel) {
        this.deviceLevel = deviceLevel;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSystemArea() {
        return systemArea;
    }

    public String getSystemLang() {
        return systemLang;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    @Override
    public String toString() {
        // Omits device and deviceLevel, so two objects differing only in those print the same.
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", systemArea='" + systemArea + '\'' +
                ", systemLang='" + systemLang + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                '}';
    }

}
