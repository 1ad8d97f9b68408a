/*
 * Builds a transparent, full-screen dialog whose invisible views catch input for the game. There
 * is a top strip that cancels on tap, a single-line edit field that receives soft-keyboard text,
 * and a send area whose taps are forwarded as a Unity message. The constructor sizes these views
 * from screen pixels times the fractions passed in. A global layout listener measures how far the
 * visible frame shrinks, to track keyboard height and visibility. Done, Enter, back, or a tap on
 * the strip or field ends the session through onTextCompleted; any other dismissal reports a
 * cancel instead.
 */
package com.android.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class KBDialog extends Dialog {
    private RelativeLayout rootLayout;
    /**
     * Set once onTextCompleted has run, so that dismiss does not report a second, cancelling
     * completion.
     */
    private boolean textCompleted = false;
    /**
     * _virtualStatusHeight is the part of the real display height outside the app's usable height.
     * A bottom shrink larger than this counts as a visible keyboard.
     */
    private int _screenWidth, _screenHeight, _virtualStatusHeight, _keyboardHeight;
    private float _leftPadding, _inputAreaWidth, _sendBtnWidth, _rightPadding,
            _inputAreaHeight;

    private final KBView v;
    private final KBInputListener listener;
    private boolean _isKeyboardVisible;

    public KBDialog(
            final Context context,
            final KBInputListener listener,
            final float leftPadding, final float inputAreaWidth, final float sendBtnWidth,
            final float rightPadding, float inputAreaHeight) {
        super(context);

        _leftPadding = leftPadding;
        _inputAreaWidth = inputAreaWidth;
        _sendBtnWidth = sendBtnWidth;
        _rightPadding = rightPadding;
        _inputAreaHeight = inputAreaHeight;

        android.view.WindowManager wm = (android.view.WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include system decorations, while getSize below excludes them. For example,
        // 2400 real and 2280 usable gives _virtualStatusHeight 120.
        display.getRealMetrics(metrics);
        _screenWidth = metrics.widthPixels;
        _screenHeight = metrics.heightPixels;
        Point visibleScreenSize = new Point();
        display.getSize(visibleScreenSize);
        _virtualStatusHeight = _screenHeight - visibleScreenSize.y;
        _keyboardHeight = 0;

        Window window = super.getWindow();
        // requestFeature has to run before content is added, and setContentView comes at the end
        // of the constructor.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(_screenWidth, _screenHeight);
        window.setGravity(Gravity.BOTTOM);
        // Asks for the soft keyboard to be shown when the dialog window takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.listener = listener;

        rootLayout = new RelativeLayout(context);

        // Converts fractions to truncated pixels. With a screen width of 1080 and _inputAreaWidth
        // 0.75, the field is 810 px wide.
        int inputWidthPx = (int) (_screenWidth * _inputAreaWidth);
        int inputHeightPx = (int) (_screenHeight * _inputAreaHeight);
        int sendBtnWidthPx = (int)(_screenWidth * _sendBtnWidth);
        int sendBtnHeightPx = (int)(_screenHeight * _inputAreaHeight);

        Button btn = new Button(context);
        // Covers the top 45% of the screen, so 2000 px high gives 900. Being invisible, it acts as
        // a tap-outside area that cancels input.
        btn.setHeight((int)(_screenHeight * 0.45));
        btn.setWidth(_screenWidth);
        btn.setText("fdafda");
        btn.setWillNotDraw(true);
        btn.setAlpha(0);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onTextCompleted(false);
            }
        });
        // Ids 1 to 3 are what the RelativeLayout rules refer to. The field and the send area are
        // both placed BELOW id 1.
        btn.setId(1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rootLayout.addView(btn, layoutParams);

        v = new KBView(context, this);
        // The listener receives every text change, which keeps the caller's snapshot of the text
        // current.
        v.addTextChangedListener(listener);
        v.setFocusableInTouchMode(true);
        v.setHeight(inputHeightPx);
        v.setWidth(inputWidthPx);
        // The field only collects keystrokes, so its own cursor and drawing are suppressed and it
        // is fully transparent.
        v.setCursorVisible(false);
        v.setWillNotDraw(true);
        v.setAlpha(0);
        v.setImeOptions(EditorInfo.IME_ACTION_DONE);
        v.setInputType(InputType.TYPE_CLASS_TEXT);
        v.setSingleLine(true);
        v.setId(2);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onTextCompleted(false);
            }
        });
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.BELOW, 1);
        // Left margin in pixels: _leftPadding 0.25 on 1080 px gives 270.
        layoutParams2.leftMargin = (int)(_leftPadding * _screenWidth);
        rootLayout.addView(v, layoutParams2);

        Button sendBtn = new Button(context);
        sendBtn.setHeight(sendBtnHeightPx);
        sendBtn.setWidth(sendBtnWidthPx);
        sendBtn.setWillNotDraw(true);
        sendBtn.setAlpha(0);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSendButtonClick();
            }
        });
        sendBtn.setId(3);
        RelativeLayout.LayoutParams layoutParamsSendBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsSendBtn.addRule(RelativeLayout.BELOW, 1);
        // Places the send area so its right edge sits _rightPadding from the screen edge. With
        // 0.25 and 0.25 on 1080 px, the margin is (1 - 0.25 - 0.25) * 1080 = 540.
        layoutParamsSendBtn.leftMargin = (int)((1.0f - _rightPadding - _sendBtnWidth) * _screenWidth);
        rootLayout.addView(sendBtn, layoutParamsSendBtn);

        final KBDialog dialog = this;
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View decorView = dialog.getWindow().getDecorView();
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // Distance from the visible frame's bottom to the screen bottom. It only exceeds
                // the decoration height when something covers the lower part of the window.
                int heightDiff = (_screenHeight) - (r.bottom);

                boolean isVisible = heightDiff  > _virtualStatusHeight;
                // Acts only on a visibility flip, or on a height change while the keyboard is
                // shown, so unchanged layout passes do nothing. The first pass with no keyboard
                // changes nothing either.
                if (_isKeyboardVisible != isVisible   || (isVisible && _keyboardHeight != heightDiff )) {
                    if (isVisible) {
                        _keyboardHeight = heightDiff ;
                    } else {
                        // A keyboard that goes away closes the whole dialog. close() posts the
                        // dismissal rather than running it inside this layout callback.
                        AndroidKeyboard.close();
                    }
                    _isKeyboardVisible = isVisible;
                }
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        super.setContentView(rootLayout, params);
        // Keeps the game behind undimmed, to match the transparent window background.
        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    @Override
    public void show() {
        super.show();
        // Focusing the field after showing the dialog lets the soft keyboard attach to it.
        v.requestFocus();
    }

    @Override
    public void dismiss() {
        Log.d(AndroidKeyboard.logTag, "dismiss()");
        // Dismissals not caused by onTextCompleted, such as close() from the caller after the
        // keyboard hides, are reported here as a cancel.
        if (!textCompleted) {
            listener.onTextCompleted(false);
        }
        super.dismiss();
    }

    public void SetText(String txt){
        v.setText(txt);
        // Moves the cursor to the end so further typing appends. txt must be non-null, since its
        // length is read.
        v.setSelection(txt.length());
    }

    public int GetKeyboardHeight(){
        return _keyboardHeight;
    }

    public boolean IsKeyboardVisible(){
        return _isKeyboardVisible;
    }

    @Override
    protected void onStop() {
        Log.d(AndroidKeyboard.logTag, "onStop()");
        super.onStop();
        // Detaches the listener once the dialog stops, so the field no longer updates the caller's
        // text.
        v.removeTextChangedListener(listener);
    }

    /**
     * Order matters here. The flag is set before dismiss so that dismiss skips its cancel report,
     * and then the real result is sent.
     */
    private void onTextCompleted(final boolean wasActionButtonPressed) {
        textCompleted = true;
        this.dismiss();
        listener.onTextCompleted(wasActionButtonPressed);
    }

    private void onSendButtonClick(){
        // Calls OnSendButtonClick on the game object named AndroidKeyboard with an empty argument.
        // The session stays open.
        UnityPlayer.UnitySendMessage("AndroidKeyboard", "OnSendButtonClick", "");
    }

    private class KBView extends EditText implements TextView.OnEditorActionListener {
        public KBView(
                final Context context,
                final KBDialog dialog) {
            super(context);
            this.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter or D-pad center completes the session with the action flag, acting on
                    // key down. Returning true consumes the key.
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                    || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        onTextCompleted(true);
                        return true;
                    }

                    return false;
                }
            });
            this.setOnEditorActionListener(this);
        }

        @Override
        public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
            // Overrides whatever the view configured: no action label, a Done action, no
            // suggestions, and no extract or fullscreen keyboard UI.
            outAttrs.actionLabel = null;
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
            return new BaseInputConnection(this, false);
        }

        @Override
        public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
            Log.d("unity", String.format("Keycode:%d, %s", keyCode, event.toString()));
            // Caught before the input method sees it, so back ends the session as a cancel instead
            // of only hiding the keyboard.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onTextCompleted(false);
                return true;
            }

            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            Log.d("unity", String.format("onEditorAction:%d, %s", actionId, event));
            // The keyboard's Done comes without a key event.
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                onTextCompleted(true);
            }

            // The action is consumed even when a key-down event is ignored, so only the release
            // completes the session.
            return true;
        }

        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }
    }
}
