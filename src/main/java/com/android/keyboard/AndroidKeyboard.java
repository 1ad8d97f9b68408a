/*
 * Drives a hidden text-entry dialog from the game side. Static synchronized entry points forward
 * to one shared instance, which posts dialog creation, dismissal and text changes to the
 * activity's UI thread while callers poll state from their own thread. The dialog reports typed
 * text and how input ended through the listener callbacks, and this class stores both for later
 * polling. Layout values must be set before open(), because they are read only when the dialog is
 * built.
 */
package com.android.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard implements KBInputListener {
    static final String logTag = "AndroidKeyboard";

    private KBDialog inputDialog = null;
    private String lastKnownInputText = "";
    private boolean wasActionButtonPressed = false;
    /**
     * Set on the caller's thread and cleared on the UI thread, hence volatile. It is true from
     * open() until the dialog has been shown or the open was skipped, so isDone() right after
     * open() does not report an idle keyboard.
     */
    private volatile boolean openPending = false;
    /**
     * Eagerly created single instance that every static method acts on. The static synchronized
     * methods lock the class, so calls made through them never overlap each other.
     */
    private static final AndroidKeyboard instance = new AndroidKeyboard();
    /**
     * Layout values handed to KBDialog, which multiplies them by screen width or height, so they
     * are fractions of the screen. They stay 0 until setInputAndSendBtnLayout is called.
     */
    private float _leftPadding;
    private float _inputAreaWidth;
    private float _sendBtnWidth;
    private float _rightPadding;
    private float _inputAreaHeight;

    private AndroidKeyboard() {
    }

    public static synchronized void open() {
        instance.doOpen();
    }

    public static synchronized void close() {
        instance.doClose();
    }

    public static synchronized boolean isDone() {
        return instance.doIsDone();
    }

    public static synchronized boolean isCanceled() {
        return instance.doIsCanceled();
    }

    public static synchronized boolean isOpen() {
        return instance.doIsOpen();
    }

    public static synchronized boolean isVisible() {
        return instance.doIsVisible();
    }

    public static synchronized String getText() {
        return instance.doGetText();
    }

    public static synchronized void setText(String txt) { instance.doSetText(txt); }

    public static synchronized int getKeyboardHeight() { return instance.doGetKeyboardHeight(); }

    public static synchronized void setInputAndSendBtnLayout(float leftPadding, float inputAreaWidth,
                                                            float sendBtnWidth, float rightPadding, float inputAreaHeight) {
        instance.doSetInputAndSendBtnLayout(leftPadding, inputAreaWidth, sendBtnWidth, rightPadding, inputAreaHeight);
    }

    // !!!WARNING!!!
    // These private methods to not guarantee thread safety
    // They are only meant to be called from the static methods defined above
    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    private void doOpen() {
        // The check is repeated inside the runnable because a second open() can be queued before
        // the first runnable has created the dialog.
        if (doIsOpen()) {
            Log.e(logTag, "open() Already visible. Ignore.");
            return;
        }

        // Reset before scheduling so that isDone(), isCanceled() and getText() describe the new
        // session and not the previous one.
        wasActionButtonPressed = false;
        lastKnownInputText = "";
        openPending = true;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (doIsOpen()) {
                    Log.e(logTag, "open() Already visible. Ignore.");
                    openPending = false;
                    return;
                }
                inputDialog = new KBDialog(getActivity(), AndroidKeyboard.this, _leftPadding, _inputAreaWidth,
                        _sendBtnWidth, _rightPadding, _inputAreaHeight);
                inputDialog.show();
                openPending = false;
            }
        });
    }

    /**
     * Dismissing goes through KBDialog.dismiss, which reports a cancel to the listener unless
     * input was already completed.
     */
    private void doClose() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (inputDialog == null) {
                    Log.e(logTag, "close() Already closed. Ignore.");
                    return;
                }
                inputDialog.dismiss();
                inputDialog = null;
            }
        });
    }

    private boolean doIsOpen() {
        // Becomes true only after the UI thread has created and shown the dialog, so it stays
        // false during the pending window.
        return (inputDialog != null && inputDialog.isShowing());
    }

    private boolean doIsVisible() {
        return (inputDialog != null && inputDialog.isShowing() && inputDialog.IsKeyboardVisible());
    }

    public boolean doIsDone() {
        // No open or pending dialog counts as done, so before the first open() or right after a
        // dismiss this returns true.
        return (!doIsOpen() && !openPending) || wasActionButtonPressed;
    }

    public boolean doIsCanceled() {
        // Example: back gives onTextCompleted(false), so the session is done with the flag false
        // and reads as canceled. Done or Enter sets the flag, so this returns false.
        return doIsDone() && !wasActionButtonPressed;
    }

    public String doGetText() {
        return lastKnownInputText;
    }

    public void doSetText(final String txt) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (inputDialog == null) {
                    return;
                }
                inputDialog.SetText(txt);
            }
        });
    }

    public int doGetKeyboardHeight() {
        // Returns 0 with no dialog. Otherwise it returns the last measured keyboard height in
        // pixels, which stays 0 until a layout pass sees the keyboard.
        if (inputDialog == null) {
            return 0;
        }
        return inputDialog.GetKeyboardHeight();
    }

    private void doSetInputAndSendBtnLayout(float leftPadding, float inputAreaWidth, float sendBtnWidth,
                                            float rightPadding, float inputAreaHeight) {
        _leftPadding = leftPadding;
        _inputAreaWidth = inputAreaWidth;
        _sendBtnWidth = sendBtnWidth;
        _rightPadding = rightPadding;
        _inputAreaHeight = inputAreaHeight;
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Called on the UI thread by the edit field's text watcher. It keeps a string snapshot so
        // getText() never touches the view.
        lastKnownInputText = s.toString();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, int after) {}

    @Override
    public void onTextCompleted(final boolean wasActionButtonPressed) {
        // Records how the session ended. doIsDone treats true as done even while the dialog is
        // still showing.
        this.wasActionButtonPressed = wasActionButtonPressed;
    }

    @Override
    public void afterTextChanged(final Editable s) {}
}
