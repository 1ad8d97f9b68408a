/*
 * Drives the game's text-input dialog through AndroidKeyboard's static calls on a Robolectric
 * activity. Before each test the input and send button are laid out as fractions of the real
 * screen width, the keyboard is opened, and the main looper is idled so the dialog exists; the
 * newest dialog is then kept. Each test acts on the dialog's views by ids 1, 2 and 3. It reads the
 * outcome back only through isOpen, isDone, isCanceled, getText, getKeyboardHeight and the
 * messages UnityPlayer recorded.
 */
package com.android.keyboard;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolio.twdsaw.vn.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {
    private KBDialog dialog;

    @Before
    public void open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The checks below use 0.7 of the width as the input's width, 0.05 as its left margin, and
        // 1 - 0.05 - 0.15 = 0.8 as the send button's left margin, so on a 1000-pixel-wide screen
        // they come to 700, 50 and 800.
        AndroidKeyboard.setInputAndSendBtnLayout(0.05f, 0.7f, 0.15f, 0.05f, 0.06f);
        AndroidKeyboard.open();
        // The dialog is looked up only after the main looper has run what is pending, because it
        // is shown from there; without this, getLatestDialog could return an older dialog or null.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (KBDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedTextIsDoneByEnterAndTheSendButtonTellsUnity() {
        assertTrue(AndroidKeyboard.isOpen());
        assertFalse(AndroidKeyboard.isDone());
        DisplayMetrics real = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        View input = dialog.findViewById(2), send = dialog.findViewById(3);
        // Expected sizes come from the real display metrics, not the app's, and the int cast
        // truncates them the same way.
        assertEquals((int) (real.widthPixels * 0.7f), input.getWidth());
        assertEquals((int) (real.widthPixels * 0.05f), ((RelativeLayout.LayoutParams) input.getLayoutParams()).leftMargin);
        assertEquals((int) ((1.0f - 0.05f - 0.15f) * real.widthPixels), ((RelativeLayout.LayoutParams) send.getLayoutParams()).leftMargin);

        AndroidKeyboard.setText("Hello");
        // setText takes effect only after the looper is idled, while text appended straight to the
        // EditText is seen by getText at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", AndroidKeyboard.getText());
        ((android.widget.EditText) input).append(" alliance");
        assertEquals("Hello alliance", AndroidKeyboard.getText());

        // The send button only reports to Unity, with an empty third element, and the input stays
        // open.
        send.performClick();
        assertArrayEquals(new String[]{"AndroidKeyboard", "OnSendButtonClick", ""},
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertTrue(AndroidKeyboard.isOpen());

        // Enter ends the input as done and not canceled, and the typed text is still readable
        // afterwards.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(AndroidKeyboard.isOpen());
        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());
        assertEquals("Hello alliance", AndroidKeyboard.getText());
    }

    @Test
    public void theKeyboardsDoneKeyEndsTheInputAsDone() {
        ((TextView) dialog.findViewById(2)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(AndroidKeyboard.isOpen());
        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());
    }

    @Test
    public void keyboardHeightIsMeasuredAndHidingTheKeyboardCancels() {
        int height = keyboard(200);
        assertEquals(200, AndroidKeyboard.getKeyboardHeight());
        assertTrue(AndroidKeyboard.isVisible());
        // keyboard returns the height read before its own layout pass, so 0 means no height was
        // known while the keyboard was hidden.
        assertEquals(0, height); // before the keyboard showed

        // Giving the full display height back is treated as the keyboard being hidden, which
        // cancels the input.
        keyboard(0);
        assertFalse(AndroidKeyboard.isOpen());
        assertTrue(AndroidKeyboard.isCanceled());
    }

    @Test
    public void backAndTheTopStripCancel() throws Exception {
        dialog.findViewById(1).performClick();
        assertTrue(AndroidKeyboard.isCanceled());

        // the game opens it from its own thread: until the dialog shows, the new input is not done
        Thread game = new Thread(AndroidKeyboard::open);
        game.start();
        game.join();
        assertFalse(AndroidKeyboard.isDone());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidKeyboard.isDone());
        // Back on the newly shown dialog ends the second input as both done and canceled.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(AndroidKeyboard.isDone());
        assertTrue(AndroidKeyboard.isCanceled());
    }

    /** The device's part: an input method takes the bottom of the screen, then a layout pass. */
    private int keyboard(int imeHeight) {
        int before = AndroidKeyboard.getKeyboardHeight();
        DisplayMetrics real = new DisplayMetrics();
        ShadowDisplay.getDefaultDisplay().getRealMetrics(real);
        // Shrinking the default display by imeHeight models an input method that covers the bottom
        // of the screen, e.g. 200 leaves real height minus 200.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(real.heightPixels - imeHeight);
        // The new height is only measured on a layout pass, which runs when the main looper is
        // idled.
        dialog.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return before;
    }
}
