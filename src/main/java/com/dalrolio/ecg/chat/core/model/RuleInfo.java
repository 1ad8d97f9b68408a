/*
 * Gson-mapped holder whose only exposed field is the rule text.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

/**
 * 群规: the rule text of a group, sent with group_v2.updateRules and kept in the Channel row.
 */
public class RuleInfo {
    @Expose
    private String content;
}
