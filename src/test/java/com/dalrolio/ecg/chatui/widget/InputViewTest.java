/*
 * Drives InputView's edit text and mention list: "hi @" is typed, Ann is mentioned at the cursor
 * right after the "@", and "all" is mentioned at the end. Deleting Ann's span must remove her
 * entry, and the text-change listener must see the final text.
 */
package com.dalrolio.ecg.chatui.widget;

import android.view.ContextThemeWrapper;

import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.lanvetor.chatui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InputViewTest {

    /** A mention chosen after a typed "@" completes it; one added otherwise brings its own "@"; deleted ones drop out. */
    @Test
    public void mentionsGoIntoTheTextAndLeaveWithIt() {
        // Builds the view in the ChatUITTheme wrapper of the application context.
        InputView input = new InputView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ChatUITTheme));
        final List<String> typed = new ArrayList<>();
        input.setOnTextChangeListener(new InputView.OnTextChangeListener() {
            @Override
            public void onTextChange(CharSequence text) {
                typed.add(text.toString());
            }
        });
        input.mInputEditText.setText("hi @");
        // Cursor 4 sits just after the typed "@", so Ann's mention completes it instead of adding
        // another "@".
        input.mInputEditText.setSelection(4);
        input.addAtPersonInfo(new MessageAtUserInfo("u2", "Ann"), 2);
        input.mInputEditText.setSelection(input.getTextEditable().length());
        // The cursor is moved to the end of "hi @Ann ", where no "@" was typed, so this mention
        // brings its own.
        input.addAtPersonInfo(new MessageAtUserInfo("-1", "all", 1), 1);

        // Each mention is followed by a space.
        assertEquals("hi @Ann @all ", input.getTextEditable().toString());
        assertEquals("hi @Ann @all ", typed.get(typed.size() - 1));
        assertEquals(2, input.getAtList().size());

        // Indices 3 to 7 of "hi @Ann @all " are "@Ann ", so the result is "hi @all ".
        input.getTextEditable().delete(3, 8);
        assertEquals("hi @all ", input.getTextEditable().toString());
        // Only the "all" entry with user id "-1" remains.
        assertEquals("-1", input.getAtList().get(0).getUserId());
        assertEquals(1, input.getAtList().size());
    }
}
