/*
 * A list of groups and whether any of them is new.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IGroupList {
    List<IGroup> getGroupList();

    boolean hasNewGroup();
}
