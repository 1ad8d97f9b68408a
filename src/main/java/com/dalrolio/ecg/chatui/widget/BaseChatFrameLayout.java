/*
 * Hosts the chat over the game's view and sets its width from a ratio of the screen width.
 * Switching size records the mode in ChatFragmentManager, resizes, then posts SwitchChatSizeEvent,
 * in that order.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrolio.ecg.chat.core.event.SwitchChatSizeEvent;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The chat's container over the game's content view. Full screen fills the screen; half screen
 * takes the left part of the width given by the ratio.
 */
public class BaseChatFrameLayout extends FrameLayout {

    public BaseChatFrameLayout(Activity activity) {
        super(activity);
        // Clickable, so touches on the chat are consumed here rather than reaching the game view
        // underneath.
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    /** Resizes the chat, then tells the screens (SwitchChatSizeEvent), whoever asked for it. */
    public void switchChatSize(boolean isFullScreen, double ratio) {
        // Set before the resize and the event, so listeners reading sIsFullScreen see the new
        // mode.
        ChatFragmentManager.sIsFullScreen = isFullScreen;
        switchChatSize(isFullScreen ? 1d : ratio);
        EventBus.getDefault().post(new SwitchChatSizeEvent(isFullScreen));
    }

    /** ratio: the part of the screen width the chat takes (1 = full screen). */
    public void switchChatSize(double ratio) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only a ratio strictly between 0 and 1 narrows the width. On a 1080-pixel-wide screen,
        // 0.5 gives 540; 0, negative or 1 or more fill the width.
        if (ratio > 0 && ratio < 1) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * ratio);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before the view has layout params a new FrameLayout one is made; otherwise the existing
        // params are edited and reassigned so the change is laid out.
        if (lp == null) {
            setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            lp.width = width;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(lp);
        }
    }
}
