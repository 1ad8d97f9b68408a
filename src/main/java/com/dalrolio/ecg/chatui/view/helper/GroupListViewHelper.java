/*
 * Holds an IGroupList and answers hasNewGroup, returning false while no list is set instead of
 * dereferencing null.
 */
package com.dalrolio.ecg.chatui.view.helper;

import com.dalrolio.ecg.chat.core.model.IGroupList;

public class GroupListViewHelper {
    private IGroupList groupList;

    public void setGroupList(IGroupList groupList) {
        this.groupList = groupList;
    }

    public IGroupList getGroupList() {
        return groupList;
    }

    public boolean hasNewGroup() {
        return groupList == null ? false : groupList.hasNewGroup();
    }
}
