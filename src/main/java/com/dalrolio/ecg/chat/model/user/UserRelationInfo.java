/*
 * Names one relation list of a user by its userRelationId and carries the user ids in it.
 * UserRelationManager reads these from the server's answer and builds one with a copied id list to
 * send back.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One relation list of a user (the server keys it by userRelationId), e.g. the users they shield.
 */
public class UserRelationInfo {
    @Expose
    private String appId;
    @Expose
    private String userId;
    @Expose
    private String userRelationId;
    @Expose
    private List<String> userIds;

    public UserRelationInfo(String appId, String userId, String userRelationId, List<String> userIds) {
        this.appId = appId;
        this.userId = userId;
        this.userRelationId = userRelationId;
        this.userIds = userIds;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserRelationId() {
        return userRelationId;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    /**
     * The fields are not final, so the relation id can be changed after construction.
     */
    public void setUserRelationId(String userRelationId) {
        this.userRelationId = userRelationId;
    }
}
