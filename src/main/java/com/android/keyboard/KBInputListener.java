/*
 * Text watcher extended with a completion callback telling whether the action key ended input.
 */
package com.android.keyboard;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {

    public void onTextCompleted(final boolean wasActionButtonPressed);
}
