/*
 * Two overloads, the multi-choice result with a title and an id list and the single-id result;
 * SingleChoiceFragment calls only the latter.
 */
package com.dalrolio.ecg.chatui.fragment;

import java.util.ArrayList;

/**
 * What a member picker hands back to the page that opened it: the chosen members (with the group
 * name, when the picker asked for one), or the one user picked on a single-choice page.
 */
public interface OnSelectContactListener {
    void onSelectContact(String title, ArrayList<String> members);

    void onSelectContact(String userId);
}
