/*
 * A chat tab cell that looks up its title, icon and indicator child views once the layout has been
 * inflated. Callers then set the icon by tab kind, the title text and its selected colour, and
 * whether the indicator shows. Every setter except setIsMuMu uses the child views without null
 * checks, so they must run after onFinishInflate. On API 21 and above, setIsMuMu can attach one
 * state-list animator, loaded once, to both the title and the icon.
 */
package com.dalrolio.ecg.chatui.widget;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;

import skin.support.constraint.SkinCompatConstraintLayout;
import skin.support.content.res.SkinCompatResources;

public class ChatTabItem extends SkinCompatConstraintLayout {
    private TextView mTitleView;
    private TextView mIndicateText;
    private ImageView mTabIcon;
    private String TAG = "ChatTabItem";
    private boolean isMuMu = false;

    public ChatTabItem(Context context) {
        super(context);
    }

    public ChatTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after the superclass has finished inflating, so the lookup
        // must come after super.onFinishInflate().
        initView();
    }

    private void initView() {
        mTitleView = (TextView)findViewById(R.id.ecg_chatui_chat_tab_item_title);
        mTabIcon = (ImageView)findViewById(R.id.ecg_chatui_chat_tab_icon);
        mIndicateText = (TextView)findViewById(R.id.ecg_chatui_chat_tab_item_indicate_text);
        // The title is drawn in the bold fallback font so that its glyphs match the other chat tab
        // text.
        TypeFaceUtil.setTypeface(mTitleView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    public void setTab(ChatTab tab) {
        if (tab == null) {
            return;
        }
        // A null tab returns early. A tab kind with no case here leaves the current icon
        // unchanged.
        switch (tab) {
            case BATTLEFIELD:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_battlefield_selector);
                break;
            case ALLIANCE:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_alliance_selector);
                break;
            case COUNTRY:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_country_selector);
                break;
            // Corps and camp tabs use the same icon.
            case BATTLEFIELD_CORPS:
            case BATTLEFIELD_CAMP:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_corps_selector);
                break;
            case BATTLEFIELD_TVT:
                //若不走开关，则走默认二阵营切换逻辑（1 红方，2 蓝方）
                if (SwitchManager.get().isTvtTabIconEnable()){
                    mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_selector);
                }else {
                    // If the camp value is anything other than 1 or 2, no branch matches and the
                    // icon from any earlier call stays.
                    int tvtCamp = ChatTabManager.get().getBattleType(ChannelType.BATTLEFIELD_TVT);
                    if (tvtCamp == 1) {
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_red);
                    } else if (tvtCamp == 2) {
                        mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_tvt_blue);
                    }
                }
                break;
            case PLUNDER_LAND:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_plunder_land_selector);
                break;
            case CUSTOM:
                mTabIcon.setImageResource(R.drawable.ecgnc_icon_chat_tab_custom_selector);
                break;
        }
    }

    public void setTitle(CharSequence title, int resId) {
        mTitleView.setText(title);
    }

    public void setTitleVisivible(boolean visible) {
        mTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both colours are read through SkinCompatResources, so they follow the active skin rather
     * than the raw resource.
     */
    public void setTitleSelected(boolean bSelect) {
        if (bSelect) {
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecgnc_chatui_fragment_tab_text_select_color));
        } else {
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecgnc_chatui_fragment_tab_text_color));
        }
    }

    public void setIndicate(boolean show) {
        mIndicateText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The text is set even when the indicator is hidden, so it is already up to date when the
     * indicator is shown.
     */
    public void setIndicate(CharSequence text, boolean show) {
        mIndicateText.setVisibility(show ? View.VISIBLE : View.GONE);
        mIndicateText.setText(text);
    }

    public void setIcon(int resId) {
        mTabIcon.setImageResource(resId);
    }

    /**
     * Loaded at most once and shared by the title and the icon, so later calls reuse the same
     * instance.
     */
    private StateListAnimator mStateListAnimator;

    @Deprecated
    public void setIsMuMu(Boolean isMuMu) {
        // A null argument counts as false.
        this.isMuMu = isMuMu != null && isMuMu;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // When the switch disables the fix on a MuMu device, the method returns without
            // attaching an animator.
            if (SwitchManager.get().isMuMuChatTabUiFixDisable() && isMuMu!=null && isMuMu) {
                return;
            }

            if (mStateListAnimator == null) {
                mStateListAnimator = AnimatorInflater.loadStateListAnimator(
                        getContext(),
                        R.animator.selector_animator
                );
            }

            // These checks allow the call to happen before inflation without a crash, although the
            // animator is then not attached to those views.
            if (mTitleView != null) {
                mTitleView.setStateListAnimator(mStateListAnimator);
            }
            if (mTabIcon != null) {
                mTabIcon.setStateListAnimator(mStateListAnimator);
            }
        }
    }
}
