/*
 * Chat row for building-occupation messages. After inflation it finds the title and content views,
 * and setMessage binds only BuildingsOccupyMessageItem instances. setMessage registers the row for
 * long-press handling, fills the title and content from the message's extra span and, for special
 * messages, makes links in the content clickable.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.BuildingsOccupyMessageItem;

public class MessageBuildingsOccupyItemView extends MessageItemView {

    private static final String TAG = "MessageBuildingsOccupyItemView";
    private OuterStrokeTextView mShareTitle;
    private TextView mContentView;

    public MessageBuildingsOccupyItemView(Context context) {
        super(context);
    }

    public MessageBuildingsOccupyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBuildingsOccupyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation finishes, so the lookups cannot happen in the
        // constructors.
        initItemView();
    }

    private void initItemView() {
        mShareTitle = findViewById(R.id.ecg_message_buildings_title);
        mContentView = findViewById(R.id.ecg_message_buildings_content);
        if (null != mShareTitle) {
            TypeFaceUtil.setTypeface(mShareTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        }
    }



    public <T extends IMessageView> void setMessage(final T item) {
        // Null or any other item type returns without touching the views, so a recycled row keeps
        // its previous text.
        if (item == null || !(item instanceof BuildingsOccupyMessageItem)) {
            return;
        }

        BuildingsOccupyMessageItem msgItem = (BuildingsOccupyMessageItem) item;
        // Long-press handling is bound to the raw message, not the view-model item.
        mMessageLongClick.setMessageItemView(this, msgItem.getMessage());
        setShareContent(msgItem);

        // The link movement method is set only for special messages, which lets clickable spans in
        // the content respond to taps.
        if (msgItem.isSpecialMessage()) {
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T item) {

    }

    private void setShareContent(BuildingsOccupyMessageItem messageItem) {
        // The message must be a BaseMessage. Without a span or extra, nothing is written and the
        // old text remains.
        MessageExtraSpan extraSpan = ((BaseMessage) messageItem.getMessage()).getMessageExtraSpan();
        if(null!= extraSpan && null!=extraSpan.getMessageExtra()){
            setShareContent(extraSpan.getTitle(), extraSpan.getContent(), extraSpan.getEndTimeInfo());
        }
    }

    private void setShareContent(Spannable title, Spannable content, EndTimeInfo info) {
        if (null != mShareTitle) {
            // The title is set as a plain string, which drops its spans, while the content keeps
            // its spans so links still work.
            mShareTitle.setText(title.toString());
        }
        if (null != mContentView) {
            mContentView.setText(content);
        }
        // Server time in milliseconds is cut to whole seconds, for example 125,999 ms becomes 125.
        // It is only logged next to the end time, with -1 when there is no end-time info.
        long currentGameTime =  TimeManager.getInstance().getCurrentGameServerTimeMS()/1000;
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"currentGameTime:" + currentGameTime + ", getEndTime:" + ((null != info) ? info.getEndTime() : -1));
        }
    }

}
