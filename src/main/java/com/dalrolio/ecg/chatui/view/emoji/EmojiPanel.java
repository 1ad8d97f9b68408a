/*
 * Shows the emojis as a 6-column grid and writes a tapped, unlocked emoji's code into the linked
 * InputView at the cursor. toggle refills the adapter from EmojiManager and asks the game for
 * states on every open. While the panel is attached it listens to EmojiManager's state subject and
 * redraws every item, so dimming follows the answer. setInputView must be called before taps can
 * insert anything.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.view.GifPreviewView;
import com.dalrolio.ecg.chatui.widget.InputView;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The chat input's emoji panel: the emojis that EmojiManager knows, a locked one (as the game's
 * states say, asked for each time the panel opens) dimmed. A tap puts the emoji's code ("[code]")
 * into the input; a long press on a gif emoji shows it enlarged (GifPreviewView).
 */
public class EmojiPanel extends RecyclerView {
    private InputView mInputView;
    private Disposable mStateDisposable;
    /**
     * Each bind reads the lock state fresh, so a full notifyDataSetChanged is enough to refresh
     * dimming.
     */
    private final BaseQuickAdapter<Emoji, BaseViewHolder> mAdapter = new BaseQuickAdapter<Emoji, BaseViewHolder>(R.layout.ecg_chatui_emoji_item) {
        @Override
        protected void convert(BaseViewHolder helper, final Emoji emoji) {
            helper.setImageResource(R.id.ecg_chatui_emoji_item_image, emoji.getResId());
            helper.itemView.setAlpha(EmojiManager.getInstance().isLocked(emoji.getCode()) ? 0.3f : 1f);
            // Non-gif emojis get a null listener, so a recycled holder that last showed a gif
            // loses its long-press preview.
            helper.itemView.setOnLongClickListener(!isGif(emoji) ? null : new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new GifPreviewView(v.getContext(), emoji).show(v);
                    return true;
                }
            });
        }
    };

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 6));
        setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Emoji emoji = mAdapter.getItem(position);
                // Taps do nothing without a linked input or on a locked emoji; locked items stay
                // tappable but only dimmed.
                if (mInputView != null && !EmojiManager.getInstance().isLocked(emoji.getCode())) {
                    // getSelectionEnd gives -1 when the field has no selection, and max turns that
                    // into position 0. For example, code smile with the cursor at 3 inserts
                    // "[smile]" at 3.
                    mInputView.getTextEditable().insert(Math.max(mInputView.mInputEditText.getSelectionEnd(), 0), "[" + emoji.getCode() + "]");
                }
            }
        });
    }

    public void setInputView(InputView inputView) {
        mInputView = inputView;
    }

    /** Opens the panel (asking the game for the dynamic emojis' states) or closes it. */
    public void toggle() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The list is reloaded on every open, so changes in EmojiManager show without rebuilding
        // the panel.
        mAdapter.setNewData(EmojiManager.getInstance().getEmojiList(getContext()));
        UnityManager.get().getAPI().queryDynamicEmojiState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed on each attach and disposed on detach, so a detached panel holds no
        // subscription.
        mStateDisposable = EmojiManager.getInstance().getStateSubject().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object states) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Relies on onAttachedToWindow having run first and set the disposable.
        mStateDisposable.dispose();
        super.onDetachedFromWindow();
    }

    /** A gif emoji's drawable is a gif file. */
    private boolean isGif(Emoji emoji) {
        TypedValue value = new TypedValue();
        // Resolving a file-backed drawable resource puts its file path in value.string. A value
        // with a null string, such as a colour, counts as not gif.
        getResources().getValue(emoji.getResId(), value, true);
        return value.string != null && value.string.toString().endsWith(".gif");
    }
}
