/*
 * Lookup request body built from any number of ids. Arrays.asList gives a fixed-size list backed
 * by the passed array.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.List;

/**
 * Request body of a profile lookup: the ids of the users asked for.
 */
public class QueryUserInfoParams {
    @Expose
    private final List<String> userIds;

    public QueryUserInfoParams(String... userIds) {
        this.userIds = Arrays.asList(userIds);
    }
}
