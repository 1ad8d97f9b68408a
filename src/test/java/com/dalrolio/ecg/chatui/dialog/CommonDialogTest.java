/*
 * Builds CommonDialog instances with chained setters, shows each one in a Robolectric activity,
 * and checks its views by id and which listener each button calls. The default dialog has two
 * buttons reported through OnButtonClickListener, and the single, rename and quit types change
 * which views are visible. Views are read only after show.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    private static String text(CommonDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(CommonDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void showsItsTextsAndReportsEachButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        // Each setter returns the dialog, so the title, content, button texts and listener are set
        // before show.
        CommonDialog dialog = new CommonDialog(activity)
                .setDialogTitle("Leave the group?")
                .setDialogContent("Your messages stay.")
                .setPositive("Leave")
                .setNegative("Stay")
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        clicks.add("positive");
                    }

                    @Override
                    public void onNegtiveClick() {
                        clicks.add("negative");
                    }
                });
        dialog.show();

        assertEquals("Leave the group?", text(dialog, R.id.tv_new_group_title));
        assertEquals("Your messages stay.", text(dialog, R.id.tv_new_group_conent));
        assertEquals("Leave", text(dialog, R.id.btn_positive));
        assertEquals("Stay", text(dialog, R.id.btn_nagative));
        // The default type hides the single button and shows the two-button pair.
        assertEquals(View.GONE, visibility(dialog, R.id.btn_positive_single));
        // Clicking negative first and then positive records them in that order, so each click
        // calls its callback at once.
        dialog.findViewById(R.id.btn_nagative).performClick();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals("[negative, positive]", clicks.toString());
    }

    /** Type 3 has one button, type 1 an input field instead of the text, type 2 no title. */
    @Test
    public void typesShowTheirOwnViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        // The single type uses its own listener interface, separate from the two-button one.
        CommonDialog single = new CommonDialog(activity).setDialogTitle("Tips").setDialogContent("Only members may write.")
                .setSinglePositive("OK").setDialogType(CommonDialog.DIALOG_TYPE_SINGLE)
                .setOnSingleButtonClickListener(new CommonDialog.OnSingleButtonClickListener() {
                    @Override
                    public void onSinglePositiveClick() {
                        clicks.add("single");
                    }
                });
        single.show();
        assertEquals(View.GONE, visibility(single, R.id.btn_positive));
        assertEquals(View.GONE, visibility(single, R.id.btn_nagative));
        // setSinglePositive sets the text of the single button.
        assertEquals("OK", text(single, R.id.btn_positive_single));
        single.findViewById(R.id.btn_positive_single).performClick();
        assertEquals("[single]", clicks.toString());

        // The content is set but is not shown in this type.
        CommonDialog rename = new CommonDialog(activity).setDialogTitle("Rename").setDialogContent("ignored")
                .setDialogType(CommonDialog.DIALOG_TYPE_RENAME_GROUP);
        rename.show();
        // The input field is reached through getInputEditText rather than by id.
        assertEquals(View.VISIBLE, rename.getInputEditText().getVisibility());
        assertEquals(View.GONE, visibility(rename, R.id.tv_new_group_conent));

        // The title is set but hidden in this type, while the content is shown.
        CommonDialog quit = new CommonDialog(activity).setDialogTitle("ignored").setDialogContent("Quit?")
                .setDialogType(CommonDialog.DIALOG_TYPE_QUIT_GROUP);
        quit.show();
        assertEquals(View.GONE, visibility(quit, R.id.tv_new_group_title));
        assertEquals("Quit?", text(quit, R.id.tv_new_group_conent));
        // Only the rename type shows the input field, and here it stays hidden.
        assertEquals(View.GONE, quit.getInputEditText().getVisibility());
    }
}
