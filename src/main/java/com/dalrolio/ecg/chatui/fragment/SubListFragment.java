/*
 * Base for chat sub-pages that are one list in the shared sub-list layout. Subclasses call
 * initSubList from initView to set the bar title, hide the add button and channel choice, and get
 * the RecyclerView and empty tip. query runs a subclass's Single on the io scheduler, delivers the
 * answer on the main thread and logs any error under the subclass's name, adding the subscription
 * to mDisposable.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A chat sub-page that is one list (ecg_chatui_fragment_sub_list): its bar has no add button and
 * no channel choice, and a tip shows when the list is empty.
 */
public abstract class SubListFragment extends BaseFragment {

    /**
     * Assigned in initSubList; subclasses toggle it after each load, so it must not be touched
     * before initSubList runs.
     */
    TextView mEmptyView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_sub_list, container, false);
    }

    /**
     * Empty by default; subclasses that read arguments override it.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    /**
     * Sets up the bar (with the title, unless it is null) and the empty tip; answers the list.
     */
    RecyclerView initSubList(View view, CharSequence title) {
        if (title != null) {
            setActionbar(title);
        }
        // The bar may be absent, in which case only the title call above applies.
        if (mActionbar != null) {
            mActionbar.setAddEnable(false);
            mActionbar.showUserConfigChannel(false);
        }
        mEmptyView = view.findViewById(R.id.ecg_chatui_empty_message_tip_title);
        mEmptyView.setText(LanguageManager.getLangKey(LanguageKey.EMPTY_MESSAGE_TIP));
        return view.findViewById(R.id.ecg_chatui_sub_page_list);
    }

    /**
     * Runs the page's query on the io thread and hands its answer to the page on the main thread.
     */
    <T> void query(Single<T> query, Consumer<T> onAnswer) {
        // Kept in mDisposable together with the page's other subscriptions.
        mDisposable.add(query.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onAnswer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // On failure onAnswer is never called, so the list and empty tip keep
                        // their previous state.
                        SDKLog.e(getClass().getSimpleName(), "onQueryData", e);
                    }
                }));
    }
}
