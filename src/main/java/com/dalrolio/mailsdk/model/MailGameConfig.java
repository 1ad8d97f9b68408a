package com.dalrolio.mailsdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's mail config (initMailSDK gameConfig JSON): whether mails are handed to the game with
 * their content, and the mail types that never need it.
 */
public class MailGameConfig {
    private boolean needContent;
    private List<Integer> notNeedContentTypes = new ArrayList<>();

    public boolean getNeedContent() {
        return needContent;
    }

    public List<Integer> getNotNeedContentTypes() {
        return notNeedContentTypes;
    }
}
