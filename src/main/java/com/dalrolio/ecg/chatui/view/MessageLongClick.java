/*
 * Builds a popup menu on each long press from what the bound message allows, with one TextView per
 * entry in a LinearLayout, and shows it just above the pressed view. setMessageItemView must be
 * called for the row first, and the same listener object is then reused for it. A tap on any entry
 * dismisses the popup before running the entry's action. The actions copy through
 * ClipboardManager, translate off the main thread and refresh the list on success, or recall
 * through the message's receiver. They may also set a reply on the current chat page or open the
 * game's bubble page for the sender's bubble id.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Long press on a message row: a menu above the bubble with what the message allows: copy (rows
 * that offer a copy text), translate (a received message not yet translated), recall (the
 * user's own message, while it may be recalled), reply (where the switch allows it) and the
 * sender's chat bubble skin (the game's bubble page).
 */
public class MessageLongClick implements View.OnLongClickListener {
    /**
     * The row this listener acts on; set together with the message in setMessageItemView.
     */
    private MessageItemView itemView;
    private IMessage message;
    /**
     * The popup built by the last long press; addItem's click handlers dismiss whatever it holds.
     */
    private PopupWindow popupWindow;

    public void setMessageItemView(MessageItemView itemView, IMessage message) {
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        // No message, or a recalled one, returns false, so the long press is left unconsumed.
        if (message == null || message.isRecall()) {
            return false;
        }
        Context context = v.getContext();
        // LinearLayout is horizontal by default, so the entries sit side by side in a fixed order:
        // copy, translate, recall, reply, bubble skin.
        LinearLayout menu = new LinearLayout(context);
        menu.setBackgroundResource(R.color.ecg_chatui_layout_background);
        // Copy appears only when the row view implements CopyListener; the row is handed to
        // ClipboardManager as that listener.
        if (itemView instanceof ClipboardManager.CopyListener) {
            addItem(menu, LanguageManager.getLangKey(LanguageKey.KEY_COPY), new Runnable() {
                @Override
                public void run() {
                    ClipboardManager.copy(itemView.getContext(), (ClipboardManager.CopyListener) itemView);
                }
            });
        }
        // Only received messages offer translation, and only while translation is enabled and not
        // yet done.
        if (message.isReceive() && message.isTranslateEnable() && !message.isTranslated()) {
            addItem(menu, LanguageManager.getLangKey(LanguageKey.KEY_TRANSLATE), new Runnable() {
                @Override
                public void run() {
                    final IMessage translating = message;
                    // translate() runs on an io thread and its result is delivered on the main
                    // thread, where the adapter may be touched.
                    translating.translate().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean ok) {
                                    // A false result or an error leaves the list as it is; errors
                                    // are only logged.
                                    if (ok && itemView.chatAdapter != null) {
                                        itemView.chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    SDKLog.w("MessageLongClick", "translate: " + e);
                                }
                            });
                }
            });
        }
        // The receiver is required because the recall request is sent through it.
        if (message.isCanRecall() && message.getReceiver() != null) {
            addItem(menu, LanguageManager.getLangKey(LanguageKey.RECALL), new Runnable() {
                @Override
                public void run() {
                    message.getReceiver().recallMessage(new RecallMessage((MessageInfo) message.getMessage()));
                }
            });
        }
        // The page is looked up when the menu is built, and the reply entry acts on that page.
        final Fragment page = ChatFragmentManager.get().getNowFragment();
        // Reply needs the switch on, a MessageInfo behind the message and a BaseChatFragment as
        // the current page.
        if (SwitchManager.get().isReplyMessageEnable() && message.getMessage() instanceof MessageInfo && page instanceof BaseChatFragment) {
            addItem(menu, LanguageManager.getLangKey(LanguageKey.REPLY), new Runnable() {
                @Override
                public void run() {
                    ((BaseChatFragment) page).setReplyMessage((MessageInfo) message.getMessage());
                }
            });
        }
        // a sender whose bubble skin the row shows: the game's bubble page
        final UserExtraInfo senderExtra = message.getSender() == null ? null : message.getSender().getExtraInfo();
        // Needs the dynamic head box and bubble switch on and a bubble id of at least 1; a sender
        // without extra info, or with a lower id, gets no entry.
        if (SwitchManager.get().isGetHeadBoxAndMessageBubbleDynamic() && senderExtra != null && senderExtra.getMessageBubbleId() >= 1) {
            addItem(menu, LanguageManager.getLangKey(LanguageKey.CHAT_BUBBLE_SKIN), new Runnable() {
                @Override
                public void run() {
                    UnityManager.get().getAPI().showGameUI(UnityFunAPI.CHAT_BUBBLE, String.valueOf(senderExtra.getMessageBubbleId()));
                }
            });
        }
        // An empty menu shows nothing and returns false, so the long press is not consumed.
        if (menu.getChildCount() == 0) {
            return false;
        }
        // The last argument makes the popup focusable, so while shown it takes touches and the
        // back key.
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even a transparent one, is what lets an outside touch close the
        // popup on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Measured by hand because the menu is not laid out yet, and its height is needed to place
        // it above the view.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: a view at y 300 in the window and a 120 px menu put the menu at y 180. A view
        // at y 50 gives max(0, -70) = 0, so the menu stays inside the window and overlaps the
        // view.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], Math.max(0, location[1] - menu.getMeasuredHeight()));
        return true;
    }

    /**
     * Each entry is a padded TextView with the layout's text colour; onLongClick sets popupWindow
     * before the menu is shown, so a tap always finds the popup it belongs to.
     */
    private void addItem(LinearLayout menu, String title, final Runnable action) {
        TextView item = new TextView(menu.getContext());
        int padding = menu.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_menu_padding);
        item.setPadding(padding, padding, padding, padding);
        item.setText(title);
        item.setTextColor(menu.getResources().getColor(R.color.ecg_chatui_layout_text));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the action runs, so actions that open other screens start with
                // the menu already gone.
                popupWindow.dismiss();
                action.run();
            }
        });
        menu.addView(item);
    }
}
