/*
 * Builds the chat's message rows: each item's own type picks a layout, and binding follows one of
 * three paths. Rows whose view is a MessageItemView bind themselves and receive sendStateListener
 * and this adapter. Tip rows get only their text, and every other row is bound by convertCommon.
 * Select mode keeps the chosen messages in an insertion-ordered map keyed by message id and capped
 * at maxChosen. Every change of selection, mode or shown time rebinds the whole list with
 * notifyDataSetChanged.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.MyLinkMovementMethod;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.subjects.Subject;

import skin.support.content.res.SkinCompatResources;

/**
 * The message list. Text, image and building rows are their MessageItemViews; tips are a centred
 * line; red packets, shares, voice, emoji and gif messages are a plain row (avatar, name, content)
 * whose content reports a child click (ecg_chatui_chat_message_content) and takes the taps on its
 * links (a special message). In select mode a tap chooses a message, up to maxChosen.
 */
public class ChatAdapter extends BaseQuickAdapter<IMessageView, BaseViewHolder> {
    /**
     * Handed unchanged to every MessageItemView row at bind time.
     */
    private final Subject<IMessage> sendStateListener;
    private final int maxChosen;
    /**
     * Insertion order is kept, so getChosenMessages returns messages in the order they were
     * chosen; keying by id makes a second choice of the same id a removal.
     */
    private final Map<String, MessageInfo> chosen = new LinkedHashMap<>();
    private boolean selectMode;
    /**
     * Id of the one message whose time is shown, or null.
     */
    private String showTimeMessageId;

    public ChatAdapter(Subject<IMessage> sendStateListener, int maxChosen) {
        // Layout 0 is never inflated: onCreateDefViewHolder picks the layout from the view type.
        super(0);
        this.sendStateListener = sendStateListener;
        this.maxChosen = maxChosen;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Entering or leaving select mode drops every earlier choice.
        chosen.clear();
        notifyDataSetChanged();
    }

    public boolean hasReachedMax() {
        // With maxChosen 3, three choices make this true and a fourth is refused until one is
        // removed; a maxChosen of 0 or less makes it true from the start, so nothing can be
        // chosen.
        return chosen.size() >= maxChosen;
    }

    public boolean isChosen(String messageId) {
        return chosen.containsKey(messageId);
    }

    /** Chooses the message, or un-chooses a chosen one; none is added past the maximum. */
    public void chooseItem(String messageId, MessageInfo messageInfo) {
        if (chosen.containsKey(messageId)) {
            // Removal is allowed even at the maximum.
            chosen.remove(messageId);
        } else if (!hasReachedMax()) {
            chosen.put(messageId, messageInfo);
        }
        // Runs on every path, including an add refused at the maximum.
        notifyDataSetChanged();
    }

    public List<MessageInfo> getChosenMessages() {
        // A copy, so the caller can change it without touching the selection.
        return new ArrayList<>(chosen.values());
    }

    public String getShowTimeMessageId() {
        return showTimeMessageId;
    }

    /** The one message whose send time shows (null: none). */
    public void setShowTimeMessageId(String messageId) {
        showTimeMessageId = messageId;
        // A full rebind, since both the previously shown row and the new one change.
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The item's type decides both the layout and, through the inflated view, the bind path in
        // convert.
        return getItem(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutOf(viewType), parent, false));
    }

    /**
     * Any type not listed falls to the common layout, which convertCommon binds.
     */
    private static int layoutOf(int viewType) {
        switch (viewType) {
            case MessageItem.TEXT_RECEIVE_TYPE:
                return R.layout.ecg_chatui_message_text_left;
            case MessageItem.TEXT_SEND_TYPE:
                return R.layout.ecg_chatui_message_text_right;
            case MessageItem.IMAGE_RECEIVE_TYPE:
                return R.layout.ecg_chatui_message_image_left;
            case MessageItem.IMAGE_SEND_TYPE:
                return R.layout.ecg_chatui_message_image_right;
            case MessageItem.BUILDINGS_OCCUPY:
                return R.layout.ecg_chatui_message_buildings_occupy;
            case MessageItem.TIP_TYPE:
            // Both tip types share one layout and the tip branch of convert.
            case MessageItem.SYSTEM_TIP_TYPE:
                return R.layout.ecg_chatui_message_tip;
            default:
                return R.layout.ecg_chatui_message_common;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, IMessageView item) {
        // Decided by the inflated view, not the type: a layout whose root is a MessageItemView
        // binds itself.
        if (helper.itemView instanceof MessageItemView) {
            ((MessageItemView) helper.itemView).setMessage(sendStateListener, item, this);
        } else if (item.getItemType() == MessageItem.TIP_TYPE || item.getItemType() == MessageItem.SYSTEM_TIP_TYPE) {
            helper.setText(R.id.ecg_chatui_chat_message_content, item.getMessageContent());
        } else {
            convertCommon(helper, item);
        }
    }

    private void convertCommon(BaseViewHolder helper, IMessageView item) {
        IMessage message = item.getMessage();
        // The same layout is mirrored: a received message (isLeft) lays out left to right, a sent
        // one right to left, so avatar and bubble swap sides.
        helper.itemView.setLayoutDirection(item.isLeft() ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        // BaseQuickAdapter's setGone takes "visible": true shows the view, false makes it GONE.
        helper.setGone(R.id.ecg_chatui_chat_message_time_tip, item.showTimeTip());
        helper.setText(R.id.ecg_chatui_chat_message_time_tip, item.getTimeTip());
        // A recalled message shows only the withdraw line and hides the message body.
        helper.setGone(R.id.ecg_tv_withdraw, item.isRecalled());
        helper.setGone(R.id.ecg_rl_message_view, !item.isRecalled());
        if (item.isRecalled()) {
            helper.setText(R.id.ecg_tv_withdraw, item.getName() + " " + LanguageManager.getLangKey(LanguageKey.MESSAGE_RECALL));
            // Returns before the avatar, name and content are bound; in a recycled row they keep
            // old values but stay hidden.
            return;
        }
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        // setVisible leaves a hidden avatar's space (INVISIBLE), unlike setGone, so consecutive
        // bubbles stay aligned.
        helper.setVisible(R.id.ecg_chatui_avater_container, item.isShowAvatar());
        // Names show only on received messages, and only when the item asks for them.
        helper.setGone(R.id.ecg_chatui_chat_message_name, item.isReceive() && item.isShowName());
        helper.setText(R.id.ecg_chatui_chat_message_name, item.getName());
        // 0 means "no image"; it stays 0 for every non-gif type, so those rows show text.
        int emojiRes = 0;
        int type = item.getItemType();
        if (type == MessageItem.GIF_RECEIVE_TYPE || type == MessageItem.GIF_SEND_TYPE) {
            // Brackets are stripped before lookup, so "[smile]" is looked up as "smile"; null
            // content becomes "".
            String content = message.getContent() == null ? "" : message.getContent().replace("[", "").replace("]", "");
            emojiRes = EmojiManager.getInstance().findEmojiRes(content);
            if (emojiRes <= 0) {
                // Fallback: a drawable of that name in the current skin; only a result above 0 is
                // used as an image.
                emojiRes = SkinCompatResources.getResourceId(helper.itemView.getContext(), content, "drawable");
            }
        }
        // Exactly one of image and text is visible, chosen by whether an emoji resource was found.
        helper.setGone(R.id.ecg_chatui_chat_message_image, emojiRes > 0);
        helper.setGone(R.id.ecg_chatui_chat_message_content, emojiRes <= 0);
        if (emojiRes > 0) {
            helper.setImageResource(R.id.ecg_chatui_chat_message_image, emojiRes);
        }
        // The text is set even when the image shows, on a hidden view.
        CharSequence content = item.getMessageContent();
        helper.setText(R.id.ecg_chatui_chat_message_content, content == null ? "" : content);
        // Taps on the content go to the adapter's child click listener.
        helper.addOnClickListener(R.id.ecg_chatui_chat_message_content);
        // The touch listener handles taps on links in the content; it is set on every bind and
        // replaces any earlier one.
        helper.getView(R.id.ecg_chatui_chat_message_content).setOnTouchListener(MyLinkMovementMethod.getInstance());
    }
}
