// Stand-in for the Unity engine's player (not rebuilt here): a plain view that the host activity
// shows in the game's place. UnitySendMessage prints each message and keeps it for the run, so a
// run or a test can see what Java told the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every message sent to the game: {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setBackgroundColor(Color.rgb(24, 40, 56));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(new String[]{gameObject, methodName, message});
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }

    // The stand-in runs no engine, so there is nothing to pause, resume or refocus.
    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
        requestLayout();
    }

    public void quit() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }
}
