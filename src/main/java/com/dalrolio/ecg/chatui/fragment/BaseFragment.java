/*
 * Provides the shared lifecycle, visibility tracking and action-bar handling for the chat UI
 * fragments. onCreateView and onViewCreated call the subclass hooks onFragmentCreate, createView,
 * initView and initData in that order. Four entry points (view attach, onResume,
 * setUserVisibleHint and onHiddenChanged) decide between onFragmentShow and onFragmentHide.
 * onFragmentShow makes the fragment ChatFragmentManager's current fragment and refreshes its data,
 * and onFragmentHide closes the keyboard. One click listener on the Actionbar dispatches by view
 * id to navigation, group creation, auto-translate, half/full-screen switching and a per-user
 * channel and card visibility menu. Screen size lives in ChatFragmentManager, is reported to the
 * game through UnityManager, and ChatHalfScreenManager calls back into onScreenStatus.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.MenuPopWindow;
import com.dalrolio.ecg.chatui.halfscreen.ChatHalfScreenManager;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.AndroidBug5497Workaround;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.dalrolio.ecg.chatui.utils.ManifestHelper;
import com.dalrolio.ecg.chatui.utils.ScreenDensityUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.floatmenu.MenuItem;
import com.dalrolio.ecg.chatui.view.floatmenu.PopupMenu;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import skin.support.utils.ContextUtil;

/**
 * Listens for its root view's window attachment to re-evaluate visibility, and for half-screen
 * status changes to swap the action bar layout.
 */
public abstract class BaseFragment extends Fragment implements View.OnAttachStateChangeListener, ChatHalfScreenManager.OnScreenStatusCallback {
    private static final String TAG = "BaseFragment";
    protected Actionbar mActionbar;
    /**
     * Shared by every subclass instance: onStart adds one and onStop removes one, so it stays
     * above zero while any of these fragments is started.
     */
    public static int sCount = 0;
    public TextView mActionBarTitle;
    /**
     * Set to true in onCreateView and never reset in this class; isFragmentShow needs it, so a
     * fragment whose view was never built is not treated as shown.
     */
    private boolean mCreateView = false;
    /**
     * True from onFragmentShow until the next onFragmentHide; it is public so other code can read
     * the last visibility decision.
     */
    public boolean mFragmentShow = false;

    /**
     * Only SCREENLAYOUT_SIZE_LARGE counts, so a normal or extra-large size class gives false; it
     * feeds ScreenDensityUtil through setResources.
     */
    public boolean isLargeScreen = false;
    /**
     * Kept so onConfigurationChanged can dismiss a showing menu popup and open it again after the
     * layout change.
     */
    protected MenuPopWindow addPopWindow;
    private ChatTab chatTab;

    /**
     * current fragment type
     */
    public static final String TYPE = "channel_type";
    /**
     * current fragment id
     */
    public static final String ID = "channel_id";

    /**
     * 群成员
     */
    public static final String MEMBERS = "group_members";
    static int orientation;

    /**
     * Recreated by initDisposable on every onViewCreated and disposed in onDestroy, so
     * subscriptions added to it live at most until the next view creation or destruction.
     */
    public CompositeDisposable mDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 30 and later, when the switch is on, the window stops fitting system windows, so
        // the chat layout draws under the system bars and keyboard insets must be handled by the
        // views.
        if (SwitchManager.get().isKeyBoardHeightNewFixEnable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getActivity().getWindow().setDecorFitsSystemWindows(false);
        }
        // Lets ChatFragmentManager see the host activity and any saved state before this fragment
        // builds its view.
        ChatFragmentManager.get().onCreate(getActivity(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The chat theme is set on the activity before the subclass inflates its layout in
        // createView, so views built afterwards resolve the ChatUITTheme attributes.
        getActivity().setTheme(R.style.ChatUITTheme);

        // Marked before onFragmentCreate so that a visibility check triggered during creation
        // already sees the view as created.
        mCreateView = true;
        onFragmentCreate(savedInstanceState);

        TypeFaceUtil.replaceSystemDefaultFont(getActivity(), TypeFaceUtil.getFontPath_ARIAL());
        // Masks the screen layout down to its size class; for example a LARGE configuration gives
        // true, while NORMAL or XLARGE give false.
        isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Font scale and density are adjusted before createView, so the new layout is inflated and
        // measured with the custom density.
        setResources(isLargeScreen);
        return createView(inflater, container, savedInstanceState);
    }

    /**
     * Binds the shared views and then lets the subclass initialise. The action bar is bound before
     * initView so subclasses can use mActionbar, and listeners and callbacks are registered before
     * initData loads anything.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title view also serves as the anchor that KeyboardHelper uses to hide the keyboard;
        // it stays null when the layout has no such id.
        mActionBarTitle = view.findViewById(R.id.ecg_chatui_actionbar_title);
        // A recreated view after onDestroyView gets a fresh CompositeDisposable, and the previous
        // one is disposed first.
        initDisposable();
        initActionbarView(view);
        initView(view);
        // Registering here makes onViewAttachedToWindow run show/hide once the view reaches a
        // window; the registration is removed in onDestroyView only when the memory switch is on.
        view.addOnAttachStateChangeListener(this);
        // Pairs with the removal in onDestroyView, so status callbacks reach this fragment only
        // while its view exists.
        ChatHalfScreenManager.getInstance().addOnRedPackageCallback(this);
        if (!ChatFragmentManager.get().isFullScreen()) {
            // made while the chat is in half screen: it starts with the half-screen bar
            onScreenStatus(false);
        }
        setViewsIfLandscape(view);

        // In portrait with the first observer switch on, the strong back-key listener is attached
        // once here; onResume skips setting a listener in that case.
        if (SwitchManager.get().isViewTreeObserverOp() && UILibUtils.isActivityPortrait(getActivity())) {
            getView().setOnKeyListener(mOnKeyListener);
        }

        // Keyboard resize handling is skipped for two subclasses matched by simple class name, so
        // renaming either class would switch this behaviour on for it. Either observer switch
        // selects KeyboardHelper, otherwise AndroidBug5497Workaround is used; a failure is only
        // logged so view setup continues.
        try {
            String className = getClass().getSimpleName();
            if (!className.equals("ChatChannelFragment") && !className.equals("CustomFragment")) {
                if (SwitchManager.get().isViewTreeObserverOp()) {
                    KeyboardHelper.assistActivity(getActivity(), getView());
                } else if (SwitchManager.get().isViewTreeObserverOp1()) {
                    KeyboardHelper.assistActivity(getActivity(), getView());
                } else {
                    AndroidBug5497Workaround.assistActivity(getActivity(), getView());
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, " onViewCreated err:", e);
        }

        if (mActionbar != null) {
            TypeFaceUtil.setTypeface(mActionbar.getTitleView(), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        }

        // When system-language translation is off, the application resources are switched to the
        // friend manager's chosen language before initData reads any strings.
        if (!SwitchManager.get().isTranslateSystemLanguageEnable()) {
            initLanguage(ChatApiManager.getInstance().getFriendManager().getLanguage(), ContextUtil.getAppContext().getResources());
        }

        // initData runs last, after every view and listener above is in place.
        initData();
        ChatDotManager.autoTranslateFirstStateDot(true);
    }

    /**
     * Visibility can only be true once the view has a window, so it is re-checked here. A created,
     * hinted and visible fragment is shown; a visible one without the hint is hidden; if it is not
     * visible, neither hook runs.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    /**
     * Intentionally empty: detaching does not count as hiding, and onFragmentHide is reached only
     * through the other visibility paths.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    // View.OnAttachStateChangeListener end***********************************

    @Override
    public void onDestroyView() {
        // The key listener is always cleared. The attach listener and the action bar click
        // listener are released only under the memory-optimisation switch, while the half-screen
        // callback registered in onViewCreated is always removed.
        super.onDestroyView();

        if (null != getView()) {
            getView().setOnKeyListener(null);
            if (SwitchManager.get().isAndroidMemoryOptEnable()) {
                getView().removeOnAttachStateChangeListener(this);
            }
        }

        if (SwitchManager.get().isAndroidMemoryOptEnable()) {
            if (mActionbar != null) {
                mActionbar.setOnClickListener(null);
            }
        }

        ChatHalfScreenManager.getInstance().removeOnRedPackageCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        sCount++;
    }

    @Override
    public void onStop() {
        super.onStop();
        sCount--;
    }

    /**
     * new  Disposable
     */
    private void initDisposable() {
        // Disposing before reassigning keeps at most one live composite per fragment.
        clearDisposable();
        mDisposable = new CompositeDisposable();
    }

    /**
     * @param title actionbar
     */
    protected void setActionbar(CharSequence title) {
        if (mActionbar != null) {
            mActionbar.setTitle(title);
        }
    }

    /**
     * Clear Disposable
     */
    private void clearDisposable() {
        // Only a composite that has not already been disposed is disposed; the field itself stays
        // non-null, so later additions to it are disposed immediately by RxJava.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Repeats the show/hide decision of onViewAttachedToWindow, because returning to a resumed
     * activity does not re-attach the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
        //处理手机的返回键
        if (UILibUtils.isActivityPortrait(getActivity()) && getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // With the first observer switch on, onViewCreated already attached mOnKeyListener.
            // Otherwise the second switch selects the weak-reference listener, and with both
            // switches off the strong inner listener is used.
            if (!SwitchManager.get().isViewTreeObserverOp()) {
                if (SwitchManager.get().isViewTreeObserverOp1()) {
                    getView().setOnKeyListener(new WeakOnKeyListener(this));
                } else {
                    getView().setOnKeyListener(mOnKeyListener);
                }
            }
        }
    }

    /**
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A true hint calls onFragmentShow without checking mCreateView, so onQueryData can run
        // before createView if the hint is set early; a false hint hides only a fragment that is
        // currently visible.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    /**
     * Consumes only the ACTION_DOWN of the back key and routes it to onBack; returning false for
     * other keys and for the back key's ACTION_UP lets the system handle them. As an inner class
     * it holds a strong reference to the fragment.
     */
    private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBack();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Static, and holding the fragment only weakly, so the listener left on the view does not keep
     * the fragment reachable. After the fragment is collected, back-key downs are still consumed
     * but do nothing.
     */
    static class WeakOnKeyListener implements View.OnKeyListener {
        final WeakReference<BaseFragment> reference;

        WeakOnKeyListener(BaseFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    BaseFragment fragment = reference.get();
                    if (null != fragment) {
                        fragment.onBack();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 代码改变Fragment是否显示，使用FragmentManager#hide(Fragment)或示FragmentManager#show(Fragment)
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding always runs onFragmentHide. Unhiding runs onFragmentShow for every subclass
        // except FriendChoiceFragment when the message-point switch is on; otherwise only when the
        // half-screen switch is on and ChatFragmentManager has this class in its stack. With both
        // switches off, unhiding calls no show hook here.
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
        } else {
            if (SwitchManager.get().isMsgPointEnable()) {
                if (!(this instanceof FriendChoiceFragment)) {
                    onFragmentShow();
                }
            } else {
                if (SwitchManager.get().isHalfScreenOpEnable()) {
                    if (ChatFragmentManager.get().isInStack(getClass())) {
                        onFragmentShow();
                    }
                }
            }
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onHiddenChanged hidden: " + hidden);
        }
    }

    /**
     * fragment是否显示
     */
    protected boolean isFragmentShow() {
        // All three must hold. Fragment.isVisible additionally needs the fragment added, not
        // hidden, and its view attached and visible; for example, a created fragment whose
        // user-visible hint was cleared by a pager returns false.
        return mCreateView && getUserVisibleHint() && isVisible();
    }

    /**
     * 数据更新
     */
    protected abstract void onQueryData();

    /**
     * 当前fragment显示
     */
    public void onFragmentShow() {
        // Requests focus so the back-key listener keeps receiving events, then makes this the
        // current fragment before onQueryData, so code reached from the refresh already sees this
        // fragment as current.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, getClass().getSimpleName() + ", " + "onFragmentShow()");
        }
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
        mFragmentShow = true;
        ChatFragmentManager.get().setNowFragment(this);
        onQueryData();
    }

    /**
     * 当前fragment是否隐藏
     */
    protected boolean isFragmentHide() {
        // Exact negation of isFragmentShow, not of mFragmentShow, so it can disagree with the flag
        // between lifecycle callbacks.
        return !isFragmentShow();
    }

    /**
     * 当前fragment隐藏
     */
    protected void onFragmentHide() {
        // Clears the flag and closes the keyboard, but leaves ChatFragmentManager's current
        // fragment unchanged; the next fragment to show replaces it.
        mFragmentShow = false;
        KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
    }

    /**
     * Called from onCreateView after onFragmentCreate, with the chat theme, font and density
     * already applied; the returned view becomes the fragment's root.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called from onViewCreated after mActionbar and mActionBarTitle are bound and mDisposable is
     * fresh.
     */
    protected abstract void initView(View view);

    /**
     * Called from onCreateView before the layout is created, with the same saved state passed to
     * createView.
     */
    protected abstract void onFragmentCreate(Bundle savedInstanceState);

    /**
     * Empty hook for subclasses that have an expandable panel to collapse.
     */
    public void hideExpandView() {
    }

    /**
     * Binds the action bar and wires every action button through one click listener; if the layout
     * has no action bar, nothing below is set up and the click actions are unavailable.
     */
    protected void initActionbarView(View view) {
        mActionbar = view.findViewById(R.id.ecg_chatui_actionbar);
        if (mActionbar == null) {
            return;
        }
        // The zoom control appears only when ChatFragmentManager's current fragment, as last
        // passed to setNowFragment, is a ChatMainFragment or ChatFragment and the chat is full
        // screen.
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            Fragment fragment = ChatFragmentManager.get().getNowFragment();
            if (fragment != null) {
                if (((fragment instanceof ChatMainFragment) || (fragment instanceof ChatFragment)) && ChatFragmentManager.get().isFullScreen()) {
                    mActionbar.showActionbarZoom(true);
                } else {
                    mActionbar.showActionbarZoom(false);
                }
                // The channel-visibility button appears only when its switch is on and the server
                // config lets the user change at least one channel or at least one card type.
                if (SwitchManager.get().isUserConfigChannelVisibilityEnable() && (!ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty() || !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty())) {
                    mActionbar.showUserConfigChannel(true);
                } else {
                    mActionbar.showUserConfigChannel(false);
                }
            }
        }
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_detail) {
                    onDetail();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_add || v.getId() == R.id.ecg_chatui_actionbar_create) {
                    // Under the group-chat switch, creating a group needs the game config to allow
                    // it; a missing game context or config counts as not allowed and only shows a
                    // toast.
                    if (SwitchManager.get().isCanGroupChatEnable()) {
                        boolean isCanGroup = false;
                        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                        if (gameContext != null && gameContext.getConfig() != null) {
                            isCanGroup = gameContext.getConfig().isCanGroupChat();
                        }
                        if (isCanGroup) {
                            onAdd(view);
                        } else {
                            ToastUtil.showShortToastCenter(LanguageManager.getInstance().getDialogFromGame("chatDesc001"));
                        }
                    } else {
                        onAdd(view);
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_add_menu_list) {
                    showMenuPop(v);
                } else if (v.getId() == R.id.ecg_chatui_actionbar_config_channel) {
                    if (SwitchManager.get().isUserConfigChannelVisibilityEnable()) {
                        showChannelVisibilityConfigPopMenu(v);
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                } else if (v.getId() == R.id.ecg_fl_auto_trans) {
                    if (SwitchManager.get().isAutoTranslateEnable()) {
                        // Inverts the stored preference; for example, a stored false becomes true,
                        // the button turns on, and both the value and the user-chosen marker are
                        // saved. Only turning it on asks a current BaseChatFragment to run
                        // autoMultiTranslate.
                        boolean isEndable = !SPUtil.getBoolean("auto_translate");
                        mActionbar.setAutoTranslateEnable(isEndable);
                        SPUtil.setBoolean("auto_translate", isEndable);
                        SPUtil.setBoolean("auto_translate_user_setting", true);
                        Fragment fragment = ChatFragmentManager.get().getNowFragment();
                        if (fragment instanceof BaseChatFragment) {
                            if (isEndable) {
                                ((BaseChatFragment) fragment).autoMultiTranslate();
                            }
                        }
                        ChatDotManager.autoTranslateFirstStateDot(false);
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_send) {
                    onShare();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_zoom_in || v.getId() == R.id.ecg_chatui_actionbar_zoom_out) {
                    // Both zoom buttons toggle on ChatFragmentManager's current full-screen state
                    // rather than on which button was pressed, and each branch tells the game the
                    // new status and ratio.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                        boolean isFullScreen = ChatFragmentManager.get().isFullScreen();
                        //全屏切半屏
                        if (isFullScreen) {
                            // Full to half screen: under the half-screen switch sRadio is used
                            // unchanged; otherwise a ratio of 1 becomes 0.5, so sRadio 1.0 gives
                            // 0.5 while sRadio 0.6 stays 0.6. Status 1 with the same ratio goes to
                            // the game.
                            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                UnityManager.get().getAPI().notifyChatUIStatusNew(1, ChatFragmentManager.sRadio);
                            } else {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio == 1f ? 0.5d : ChatFragmentManager.sRadio);//设置半屏
                                UnityManager.get().getAPI().notifyChatUIStatusNew(1, ChatFragmentManager.sRadio == 1f ? 0.5f : ChatFragmentManager.sRadio);
                            }

                            // The half-screen bar replaces the full one and the tab strip is
                            // hidden; a channel view also copies the current tab's title into the
                            // half-screen header.
                            mActionbar.switchActionbar(false);
                            mActionbar.showActionbarZoom(true);

                            if (chatMainFragment != null) {
                                Fragment fragment = ChatFragmentManager.get().getNowFragment();
                                if (fragment != null && fragment instanceof ChatChannelFragment) {
                                    chatMainFragment.setHalfScreenTitle(ChatTabManager.get().getTitle(chatMainFragment.getCurrentTabIndex()));
                                }
                                ChatTabLayout chatTabLayout = chatMainFragment.getTabLayout();
                                if (chatTabLayout != null) {
                                    chatTabLayout.setVisibility(View.GONE);
                                }
                            }
                            KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
                        }
                        //半屏切全屏
                        else {
                            // Half to full screen: under the half-screen switch the stored sRadio
                            // is kept, otherwise the ratio is forced to 1; status 2 is sent to the
                            // game.
                            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                                ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
                                UnityManager.get().getAPI().notifyChatUIStatusNew(2, ChatFragmentManager.sRadio);
                            } else {
                                ChatFragmentManager.get().switchChatSize(true, 1d);//设置全屏
                                UnityManager.get().getAPI().notifyChatUIStatusNew(2, 1f);
                            }

                            // Restores the full bar and tab strip and closes the friend panel on
                            // both the main fragment and a current ChatFragment.
                            mActionbar.switchActionbar(true);
                            mActionbar.showActionbarZoom(true);

                            if (chatMainFragment != null) {
                                ChatTabLayout chatTabLayout = chatMainFragment.getTabLayout();
                                if (chatTabLayout != null) {
                                    chatTabLayout.setVisibility(View.VISIBLE);
                                }
                                chatMainFragment.showFriendView(false);
                            }

                            Fragment fragment = ChatFragmentManager.get().getNowFragment();
                            if (fragment != null && fragment instanceof ChatFragment) {
                                ((ChatFragment) fragment).showFriendView(false);
                            }
                        }
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_half_screen_back) {
                    // For a current ChatFragment, the friend panel opens when the main fragment
                    // exists, otherwise it navigates back; any other current fragment opens the
                    // main fragment's friend panel, if there is one.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        Fragment fragment = ChatFragmentManager.get().getNowFragment();
                        if (fragment != null) {
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (fragment instanceof ChatFragment) {
                                if (chatMainFragment != null) {
                                    ((ChatFragment) fragment).showFriendView();
                                } else {
                                    onBack();
                                }
                            } else {
                                if (chatMainFragment != null) {
                                    chatMainFragment.showFriendView();
                                }
                            }
                        }
                    }
                } else if (v.getId() == R.id.ecg_fl_half_srceen_close) {
                    // Closing from the half-screen bar ends the chat flow and hides the keyboard,
                    // but only when the half-screen switch is on.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        onClose();
                        KeyboardHelper.hideKeyboard(getActivity(), mActionbar);
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_group_tips) {
                    showCanGroupTips();
                }
            }
        });
    }

    /**
     * Builds a toggle menu with channel items first, then card-type items, each group headed by a
     * title only when it is non-empty. An item is checked when the user's stored value is "1"; a
     * missing key gives String.valueOf(null), which is "null", so that item starts unchecked.
     */
    private void showChannelVisibilityConfigPopMenu(View view) {
        List<Integer> channels = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility();
        Map<String, String> map = LocalConfig.getChannelVisibilityConfig(getActivity(), UserManager.getInstance().getCurrentUserId());

        // The channel count is only the initial capacity; titles and card items can grow the list
        // past it.
        List<MenuItem> list = new ArrayList<>(channels.size());
        String title = LanguageManager.getLangKey("chatChannelsHiddenTitle");
        //频道列表
        if (!channels.isEmpty()) {
            MenuItem titleMenuItem = new MenuItem(title, MenuItem.MENU_ITEM_TYPE_TITLE_CHANNEL);
            list.add(titleMenuItem);
        }

        // Null entries and channel values outside the seven handled types add no item, so the menu
        // can show a title above fewer rows than the config lists.
        for (Integer channel : channels) {
            if (channel == null) {
                continue;
            }
            // The boxed channel is unboxed for each comparison against ChannelType.value().
            if (channel == ChannelType.COUNTRY.value()) {
                MenuItem menuItem = new MenuItem(R.drawable.ecgnc_icon_chat_tab_country_select, LanguageManager.getLangKey("Country_Chat"), true, channel, "1".equals(String.valueOf(map.get(String.valueOf(ChannelType.COUNTRY.value())))), MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL);
                list.add(menuItem);
            } else if (channel == ChannelType.ALLIANCE.value()) {
                MenuItem menuItem = new MenuItem(R.drawable.ecgnc_icon_chat_tab_alliance_select, LanguageManager.getLangKey("Alliance_Chat"), true, channel, "1".equals(String.valueOf(map.get(String.valueOf(ChannelType.ALLIANCE.value())))), MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL);
                list.add(menuItem);
            } else if (channel == ChannelType.BATTLEFIELD_KVK.value()) {
                MenuItem menuItem = new MenuItem(R.drawable.ecgnc_icon_chat_tab_battlefield_select, LanguageManager.getLangKey("BattleField_Chat"), true, channel, "1".equals(String.valueOf(map.get(String.valueOf(ChannelType.BATTLEFIELD_KVK.value())))), MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL);
                list.add(menuItem);
            } else if (channel == ChannelType.BATTLEFIELD_CORPS.value()) {
                MenuItem menuItem = new MenuItem(R.drawable.ecgnc_icon_chat_tab_corps_select, LanguageManager.getLangKey("Corps_Chat"), true, channel, "1".equals(String.valueOf(map.get(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value())))), MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL);
                list.add(menuItem);
            } else if (channel == ChannelType.BATTLEFIELD_TVT.value()) {
                MenuItem menuItem = new MenuItem(R.drawable.ecgnc_icon_chat_tab_tvt_select, LanguageManager.getLangKey("Tvt_Chat"), true, channel, "1".equals(String.valueOf(map.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value())))), MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL);
                list.add(menuItem);
            } else if (channel == ChannelType.BATTLEFIELD_CAMP.value()) {//阵营
                MenuItem menuItem = new MenuItem(R.drawable.ecgnc_icon_chat_tab_corps_select, LanguageManager.getLangKey("Camp_Chat"), true, channel, "1".equals(String.valueOf(map.get(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value())))), MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL);
                list.add(menuItem);
            } else if (channel == ChannelType.PLUNDER_LAND.value()) {//削地
                MenuItem menuItem = new MenuItem(R.drawable.ecgnc_icon_chat_tab_plunder_land_select, LanguageManager.getLangKey("Bgt_chat"), true, channel, "1".equals(String.valueOf(map.get(String.valueOf(ChannelType.PLUNDER_LAND.value())))), MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL);
                list.add(menuItem);
            }
        }

        //卡片设置
        List<ChatConfig.ModifyGameTypeInfo> modifyGameTypeInfoList = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility();
        // Card visibility is stored separately from channel visibility, in its own per-user map.
        Map<String, String> gameTypeMap = LocalConfig.getGameTypeVisibilityConfig(getActivity(), UserManager.getInstance().getCurrentUserId());

        String titleGameType = LanguageManager.getLangKey("chatCardHiddenSetting");
        //上面频道，下面分界线，再下面卡片
        if (!modifyGameTypeInfoList.isEmpty()) {
            MenuItem titleMenuItem = new MenuItem(titleGameType, MenuItem.MENU_ITEM_TYPE_TITLE_GAME_TYPE);
            list.add(titleMenuItem);
        }
        //卡片列表
        for (ChatConfig.ModifyGameTypeInfo modifyGameTypeInfo : modifyGameTypeInfoList) {
            if (modifyGameTypeInfo != null) {
                MenuItem menuItem = new MenuItem(MessageItemViewHelper.getRightIconUrl(modifyGameTypeInfo.getIcon()), R.drawable.ecgnc_game_share_icon_invite, LanguageManager.getLangKey(modifyGameTypeInfo.getTitle()), true, modifyGameTypeInfo.getGameType(), "1".equals(String.valueOf(gameTypeMap.get(String.valueOf(modifyGameTypeInfo.getGameType())))), MenuItem.MENU_ITEM_TYPE_ITEM_GAME_TYPE);
                list.add(menuItem);
            }
        }

        // Width comes from a dimension, height wraps the content, and toggles are handled by the
        // listener below instead of closing the menu.
        PopupMenu popupMenu = new PopupMenu(getActivity())
                .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                .setWidth(getResources().getDimensionPixelSize(R.dimen.ecg_chatui_menu_popup_width))
                .showIcon(true)
                .dimBackground(false)
                .needAnimationStyle(true)
                .addMenuList(list)
                .setOnMenuItemToggleStateChanageListener(new PopupMenu.OnMenuItemToggleStateChangedListener() {
                    @Override
                    public void onMenuItemToggleChanged(int position, boolean isChecked, CompoundButton view, MenuItem item) {
                        // Without an item there is nothing to store, so the switch is flipped back
                        // to its previous state.
                        if (item == null) {
                            view.setChecked(!isChecked);
                            return;
                        }
                        HashMap<String, String> valueMap = new HashMap<>();
                        // Uses the common manager's user id when UserManager has no current user
                        // id.
                        valueMap.put("userId", TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId());
                        // Channel toggles: checked means hidden, giving action type "1" and a
                        // toast, while unchecked gives "2". The new state is saved as "1" or "0"
                        // under the item's support type, and the event is sent in finally, so
                        // tracking happens even if saving throws, when the config enables it.
                        if (item.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL) {
                            valueMap.put("channelType", "1");
                            String actionType = "2";
                            if (isChecked) {//隐藏
                                actionType = "1";
                                String txt = LanguageManager.getLangKey("chatChannelsHiddenTips", item.getContentStr());
                                ToastUtil.showShortToastCenter(txt);
                            }
                            valueMap.put("actionType", actionType);

                            try {
                                LocalConfig.updateChanelConfigByUser(getActivity(), UserManager.getInstance().getCurrentUserId(), item.getSupportType() + "", isChecked ? "1" : "0");
                            } catch (Exception e) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "onMenuItemToggleChanged exception:" + e.getMessage());
                                }
                            } finally {
                                if (ChatApiManager.getInstance().getConfigManager().getConfig().isTrackHideChannelEnable()) {
                                    ChatApiManager.getInstance().getDot().sendEventDot("ECKChatHideChannel", valueMap);
                                }
                            }
                        } else if (item.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_GAME_TYPE) {
                            // Card-type toggles follow the same action codes and storage, under
                            // their own config key and tracking flag.
                            valueMap.put("gameType", "1");

                            String actionType = "2";
                            if (isChecked) {//隐藏
                                actionType = "1";
                                String tips = LanguageManager.getLangKey("chatCardHiddenTips", item.getContentStr());
                                ToastUtil.showShortToastCenter(tips);
                            }
                            valueMap.put("actionType", actionType);
                            try {
                                LocalConfig.updateGameTypeConfigByUser(getActivity(), UserManager.getInstance().getCurrentUserId(), item.getSupportType() + "", isChecked ? "1" : "0");
                                // Unread counts are recomputed for all channels on a new thread,
                                // started only after the new setting is saved.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChannelManager.getInstance().updateAllChannelListUnreadCount();
                                    }
                                }).start();
                            } catch (Exception e) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "onMenuItemToggleChanged exception:" + e.getMessage());
                                }
                            } finally {
                                if (ChatApiManager.getInstance().getConfigManager().getConfig().isTrackHideGameShareCardMessageEnable()) {
                                    ChatApiManager.getInstance().getDot().sendEventDot("ECKChatHideGameShareCardMessage", valueMap);
                                }
                            }
                        }
                    }
                });

        // Anchored below the configuration button with no offset.
        popupMenu.showAsDropDown(view, 0, 0);
    }

    /**
     * Does nothing when the fragment is detached; the popup is kept in addPopWindow so a
     * configuration change can re-open it.
     */
    private void showMenuPop(View view) {
        if (getActivity() != null) {
            addPopWindow = new MenuPopWindow(getActivity());
            View anchorView = view.findViewById(R.id.ecg_chatui_actionbar_add_menu_list);
            int yoff = getActivity().getResources().getDimensionPixelSize(R.dimen.ecg_menu_popup_marginTop);
            // The horizontal offset from the end edge is the screen width not covered by the chat
            // frame; for example, a 1080 px screen with a 720 px frame gives 360.
            int right = UILibUtils.getScreenWidth(getActivity()) - ChatFragmentManager.get().getChatFrameLayout().getWidth();
            addPopWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.END, right, yoff);
        }
    }

    /**
     * Uses ChatCommonManager's activity, not this fragment's, and shows nothing when that activity
     * is missing or finishing; the dialog's single button only dismisses it.
     */
    private void showCanGroupTips() {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String confirmStr = LanguageManager.getLangKey("confirm");
        String mark = LanguageManager.getInstance().getDialogFromGame("chatDesc002");
        String title = LanguageManager.getInstance().getDialogFromGame("chatDesc003");
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setDialogTitle(title)
                .setSinglePositive(confirmStr)
                .setDialogType(3)
                .setDialogContent(mark)
                .setOnSingleButtonClickListener(new CommonDialog.OnSingleButtonClickListener() {
                    @Override
                    public void onSinglePositiveClick() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the friend list on top of the chat main fragment, using the fragment manager of the
     * common manager's activity.
     */
    protected void onDetail() {
        FriendFragment fragment = FriendFragment.newInstance();
        ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), ChatFragmentManager.get().getChatMainFragment(), fragment);
    }

    /**
     * The group-create switch chooses between the two friend-picker screens; the numeric modes are
     * passed through to their factory methods unchanged.
     */
    private void onAdd(View view) {
        if (SwitchManager.get().isGroupCreateAddDeleteOptionEnable()) {
            NewFriendChoiceFragment fragment = NewFriendChoiceFragment.newInstance(null, null, 1);
            ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), ChatFragmentManager.get().getChatMainFragment(), fragment);
        } else {
            FriendChoiceFragment fragment = FriendChoiceFragment.newInstance(null, 4);
            ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), ChatFragmentManager.get().getChatMainFragment(), fragment);
        }
    }

    protected void onShare() {
    }

    /**
     * Pops this fragment through ChatFragmentManager; the log reports the back stack size
     * afterwards.
     */
    protected void onBackStack() {
        ChatFragmentManager.get().onBackStack(this);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBackStack before getBackStackEntryCount:" + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
    }

    /**
     * Closes an open friend @-choice panel on a current BaseChatFragment first, and stops there,
     * so the back press does not navigate.
     */
    protected void onBack() {
        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        if (fragment instanceof BaseChatFragment) {
            BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
            if (baseChatFragment.isShowFriendAtChoice) {
                baseChatFragment.hideFriendAtChoice();
                return;
            }
        }

        // Navigation proceeds only after the keyboard is hidden.
        KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBack before getBackStackEntryCount:" + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
        // Under the half-screen switch, a current ChatFragment pops only in full screen. In half
        // screen the game gets status 0, the main fragment becomes current and everything above it
        // is cleared. Other fragments pop, and nothing pops when there is no current fragment.
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
            if (fragment != null) {
                if (nowFragment instanceof ChatFragment) {
                    if (ChatFragmentManager.get().isFullScreen()) {
                        ChatFragmentManager.get().onBackStack(this);
                    } else {
                        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
                        }
                        ChatFragmentManager.get().setNowFragment(ChatFragmentManager.get().getChatMainFragment());
                        ChatFragmentManager.get().clearTop(ChatMainFragment.class);
                    }
                } else {
                    ChatFragmentManager.get().onBackStack(this);
                }
            }
        } else {
            ChatFragmentManager.get().onBackStack(this);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBack after getBackStackEntryCount:" + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
    }

    /**
     * 关闭整个聊天流程
     */
    protected void onClose() {
        // Tells the game the chat UI is closed when that switch is on, then closes the keyboard
        // and the whole fragment stack.
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
        }
        KeyboardHelper.hideKeyboard(getActivity(), mActionbar);
        ChatFragmentManager.get().onCloseStack();
    }

    protected abstract void initData();

    /**
     * Applies only in landscape. For the Px6 channel the add, detail and close buttons of the
     * action bar are disabled, and a separate close row is shown that also calls onClose.
     */
    private void setViewsIfLandscape(View view) {
        if (UILibUtils.isActivityLandscape(getActivity())) {
            LinearLayout llChatClose = view.findViewById(R.id.ll_chat_close);
            ImageView ivChatClose = view.findViewById(R.id.iv_chat_close);

            if (ManifestHelper.isPx6Channel()) {
                if (mActionbar != null) {
                    mActionbar.setAddEnable(false);
                }
            }

            if (ManifestHelper.isPx6Channel()) {
                if (mActionbar != null) {
                    mActionbar.setDetailEnable(false);
                }
            }

            if (ManifestHelper.isPx6Channel()) {
                if (mActionbar != null) {
                    mActionbar.setCloseEnable(false);
                }
            }

            if (ManifestHelper.isPx6Channel()) {
                if (llChatClose != null) {
                    llChatClose.setVisibility(View.VISIBLE);
                    ivChatClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClose();
                        }
                    });
                }
            }
        }
    }

    /**
     * Resets any non-default font scale; for example, 1.3 becomes the default, so sp text renders
     * at scale 1. It then applies ScreenDensityUtil's density for the given size class to the same
     * Resources.
     */
    public void setResources(boolean isLargeScreen) {
        Resources resources = this.getResources();
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        ScreenDensityUtil.setCustomDensity(resources, isLargeScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only under this switch does a screen-size change recompute isLargeScreen and density,
        // resize the chat frame to ratio 1, and reopen a showing menu popup 500 ms later, once the
        // new layout has settled.
        if (SwitchManager.get().isFoldPhoneAdaptationDisable()) {
            if ((newConfig.updateFrom(newConfig) & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
                isLargeScreen = (newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
                setResources(isLargeScreen);
            }

            ChatFragmentManager.get().getChatFrameLayout().switchChatSize(1d);
            //关闭弹窗并延迟重新显示
            if (addPopWindow != null && addPopWindow.isShowing()) {
                addPopWindow.dismiss();
                mActionbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMenuPop(mActionbar.findViewById(R.id.ecg_chatui_actionbar_add_menu_list));
                    }
                }, 500);
            }
        }
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Changes the Configuration returned by the resources in place and then applies it, so every
     * later lookup through these resources uses the chosen locale; setLocale is used from API 17
     * and the public field before that.
     */
    private void initLanguage(Language index, Resources resources) {
        Locale locale = Language.from(index);
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initLanguage: " + locale.getDisplayName());
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Empty hook for subclasses that need to save their state.
     */
    public void recordState() {
    }

    @Override
    public void onPause() {
        // Closing the keyboard on pause keeps it from staying open over the game after the
        // activity leaves the foreground.
        super.onPause();
        KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
    }

    public Actionbar getmActionbar() {
        return mActionbar;
    }

    @Override
    public void onDestroy() {
        // Disposes subscriptions still held in mDisposable when the fragment is destroyed.
        super.onDestroy();
        clearDisposable();
    }

    public ChatTab getChatTab() {
        return chatTab;
    }

    /**
     * Tab data assigned from outside; this class only stores and returns it.
     */
    public void setChatTab(ChatTab chatTab) {
        this.chatTab = chatTab;
    }

    /**
     * Called by ChatHalfScreenManager and once from onViewCreated when the chat starts in half
     * screen. Nothing changes unless the half-screen switch is on, and the tab strip is toggled
     * only under the switch-by-half-screen switch.
     */
    @Override
    public void onScreenStatus(boolean isFullScreen) {
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                if (chatMainFragment != null) {
                    if (isFullScreen) {
                        chatMainFragment.getTabLayout().setVisibility(View.VISIBLE);
                    } else {
                        chatMainFragment.getTabLayout().setVisibility(View.GONE);
                    }
                }
            }
            if (mActionbar != null) {
                mActionbar.switchActionbar(isFullScreen);
            }
        }
    }
}
