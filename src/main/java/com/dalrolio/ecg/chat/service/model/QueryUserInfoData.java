/*
 * Holds one looked-up profile behind a getter; the class has no setter or constructor.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * One user found by a profile lookup.
 */
public class QueryUserInfoData {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
