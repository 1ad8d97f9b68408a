/*
 * Fills a DeviceInfo from Build fields and the default locale; the model is the manufacturer and
 * model joined by one space.
 */
package com.dalrolio.chat.common.helper;

import android.os.Build;

import com.dalrolio.chat.common.model.DeviceInfo;

import java.util.Locale;

/**
 * 设备信息
 */
public class DeviceHelper {

    public static DeviceInfo getDeviceInfo(String deviceId) {
        Locale locale = Locale.getDefault();
        return new DeviceInfo(deviceId, Build.MANUFACTURER + " " + Build.MODEL, DeviceInfo.DEVICE_TYPE,
                locale.getCountry(), locale.getLanguage(), Build.VERSION.RELEASE, 0);
    }
}
