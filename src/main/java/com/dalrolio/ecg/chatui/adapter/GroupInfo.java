/*
 * Holds a row's section id, header title and a first-in-section flag. SectionDecoration reads the
 * flag both to reserve the header's space and to paint the header, so the two always agree.
 */
package com.dalrolio.ecg.chatui.adapter;

/**
 * The section a list row belongs to (an alliance rank), for SectionDecoration: its id, header
 * title, and whether the row is the section's first (which carries the header).
 */
public class GroupInfo {
    private final int groupId;
    private final String title;
    /**
     * Defaults to false, meaning no header above the row, until the builder of the infos sets it.
     */
    private boolean firstViewInGroup;

    public GroupInfo(int groupId, String title) {
        this.groupId = groupId;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFirstViewInGroup() {
        return firstViewInGroup;
    }

    public void setFirstViewInGroup(boolean firstViewInGroup) {
        this.firstViewInGroup = firstViewInGroup;
    }
}
