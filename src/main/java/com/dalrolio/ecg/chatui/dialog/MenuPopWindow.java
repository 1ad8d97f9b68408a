/*
 * Builds a vertical list of two menu rows in a PopupWindow; a row's click closes the popup and
 * switches from the chat main fragment to either the new-group choice fragment or the friend list.
 * The activity is kept to inflate the rows and to reach its fragment manager on a click.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.NewFriendChoiceFragment;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.lanvetor.chatui.sdk.R;

/**
 * The action bar's "+" menu: start a new group chat, or open the contacts.
 */
public class MenuPopWindow extends PopupWindow {
    private final Activity activity;

    public MenuPopWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.ecg_chatui_layout_background);
        addItem(root, LanguageManager.getLangKey(LanguageKey.MENU_NEW_CHAT), true);
        addItem(root, LanguageManager.getLangKey(LanguageKey.KEY_FRIEND), false);
        setContentView(root);
        // Width is a fixed dimension from resources; height follows the two rows.
        setWidth(activity.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_menu_popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here transparent, together with outside touch and focus, lets a
        // touch outside the popup or the back key close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addItem(LinearLayout root, String title, final boolean newGroup) {
        // Inflated with the root only for its layout params (attachToRoot false); addView below
        // attaches it.
        View item = LayoutInflater.from(activity).inflate(R.layout.ecg_chatui_popup_menu_list_item, root, false);
        ((TextView) item.findViewById(R.id.popup_menu_content)).setText(title);
        // The row layout's toggle is hidden, as these rows are plain actions.
        item.findViewById(R.id.popup_menu_toggle).setVisibility(View.GONE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before switching so the popup doesn't stay over the new fragment.
                dismiss();
                BaseFragment fragment = newGroup ? NewFriendChoiceFragment.newInstance(null, null, 1) : FriendFragment.newInstance();
                ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), ChatFragmentManager.get().getChatMainFragment(), fragment);
            }
        });
        root.addView(item);
    }
}
