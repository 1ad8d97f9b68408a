/*
 * Builds the one-row name display for a chat user. The row holds a name, an alliance tag on the
 * left or right, a season badge, a title badge and a mod-type icon, and the child views are found
 * by id in onFinishInflate, which must run before any setName call. Every setName overload funnels
 * into the eight-argument one. It decides each part from its arguments, SwitchManager switches and
 * the static titleMap and kvkIconCache tables. A title badge comes from a bundled drawable, an
 * image loaded with Glide from a URL built by getJobTitleUrl, or a looping frame animation whose
 * running state gifFrame and gifFrameName keep across calls.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

/**
 * setName sets each child's visibility on both sides of its checks, so a reused row drops badges
 * from its previous binding. The exception is the early return for a missing title container,
 * which leaves the mod-type icon as it was.
 */
public class NameView extends LinearLayout {
    /**
     * These stay null until onFinishInflate looks them up, so setName must not run before
     * inflation finishes.
     */
    private TextView mNameTv;
    private TextView mTagTvLeft;
    private TextView mTagTvRight;
    private FrameLayout mJobTitleContainer;
    private ImageView mJobTitleFrame;
    private OuterStrokeTextView mJobTitle;
    private ImageView mModTypeView;
    private ImageView mKvkSeasonView;
    /**
     * The animation now shown in the title frame and the title key it was built for; showGifFrame
     * compares against both so it does not rebuild an animation that is already playing.
     */
    private AnimationDrawable gifFrame = null;
    private String gifFrameName = null;

    /**
     * The constructors only forward to LinearLayout; the children are bound later, once the layout
     * that supplies the ecg_chatui_* ids has been inflated.
     */
    public NameView(Context context) {
        super(context);
    }

    public NameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Ids absent from the layout leave a field null; only the title container, the title text
        // (for its typeface), the mod-type view and the season view are null-checked before use.
        super.onFinishInflate();
        mNameTv = findViewById(R.id.ecg_chatui_name_text);
        mTagTvLeft = findViewById(R.id.ecg_chatui_user_tag_left);
        mTagTvRight = findViewById(R.id.ecg_chatui_user_tag_right);
        mJobTitleContainer = findViewById(R.id.ecg_chatui_user_job_title_container);
        mJobTitleFrame = findViewById(R.id.ecg_chatui_user_job_title_frame);
        mJobTitle = findViewById(R.id.ecg_chatui_user_job_title);
        mModTypeView = findViewById(R.id.ecg_chatui_user_modType);
        mKvkSeasonView = findViewById(R.id.ecg_chatui_user_kvk_season);

        // The name and both tag views share the same bold fallback font path.
        TypeFaceUtil.setTypeface(mTagTvLeft, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mTagTvRight, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mNameTv, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        if (mJobTitle != null) {
            TypeFaceUtil.setTypeface(mJobTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        }
    }

    /**
     * @param name         name
     * @param allianceName allianceName
     * @param isNeedTag    isNeedTag
     */
    public void setName(CharSequence name, CharSequence allianceName, boolean isNeedTag, int modType) {
        // Passes no title and no extra info, so the alliance tag and title badge are hidden, the
        // name gets the default color, and kvkSeason -1 hides the season badge.
        setName(name, allianceName, isNeedTag, null, null, modType);
    }

    public void setName(CharSequence name, CharSequence allianceName, boolean isNeedTag, String jobTitleName, String jobTitleIcon, int modType) {
        // Extra info is null here, so no alliance tag shows, and the title always takes the static
        // branch because the animated branch needs extra info.
        setName(name, allianceName, isNeedTag, jobTitleName, jobTitleIcon, modType, -1, null);
    }

    public void setName(CharSequence name, CharSequence allianceName, boolean isNeedTag, String jobTitleName,
                        String jobTitleIcon, int modType, UserExtraInfo userExtraInfo) {
        // Keeps kvkSeason at -1, so the season badge stays hidden even when extra info is given.
        setName(name, allianceName, isNeedTag, jobTitleName, jobTitleIcon, modType, -1, userExtraInfo);
    }

    public void setName(CharSequence name, CharSequence allianceName, boolean isNeedTag, String jobTitleName,
                        String jobTitleIcon, int modType, int kvkSeason, UserExtraInfo userExtraInfo) {
        // Binds the row in a fixed order: name, season badge, alliance tag, title badge, then
        // mod-type icon. A null or empty name hides the name view and leaves its color untouched.
        if (!TextUtils.isEmpty(name)) {
            // The commander color needs the switch plus both flags on the extra info. Any other
            // case sets the default resource color, which also clears a commander color left by a
            // previous binding.
            if (SwitchManager.get().isBattleCommanderEnable() && userExtraInfo != null && userExtraInfo.isCommander() && userExtraInfo.isNeedCommanderColor()) {
                try {
                    // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color names; any other
                    // string throws and lands in the catch.
                    mNameTv.setTextColor(Color.parseColor(userExtraInfo.getBattleCommanderNameColor()));
                } catch (Exception e) {
                    // Keep the current color if the commander color can't be applied
                }
            } else {
                try {
                    mNameTv.setTextColor(getResources().getColor(R.color.ecg_chatui_conversation_name_text_color));
                } catch (Exception e) {
                    // Keep the current color if the resource can't be applied
                }
            }
            mNameTv.setVisibility(View.VISIBLE);
            mNameTv.setText(name);
        } else {
            mNameTv.setVisibility(View.GONE);
        }

        // 克科王季徽章
        if (mKvkSeasonView != null) {
            // The badge needs a season with an icon in kvkIconCache and a current user whose extra
            // info has a positive cross-server id. For example, season 2 with cross-server id 0
            // stays hidden.
            if (kvkSeason > 0) {
                // A season with no mapped icon, such as 3, gives null here and hides the badge.
                Integer kvkResId = kvkIconCache.get(kvkSeason);
                int crossServerId = 0;
                UserInfo currentUser = UserManager.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.getExtra() != null) {
                    crossServerId = currentUser.getExtra().getCrossServerId();
                }
                if (kvkResId != null && crossServerId > 0) {
                    mKvkSeasonView.setVisibility(View.VISIBLE);
                    mKvkSeasonView.setImageResource(kvkResId);
                } else {
                    mKvkSeasonView.setVisibility(View.GONE);
                }
            } else {
                mKvkSeasonView.setVisibility(View.GONE);
            }
        }
        // The tag shows only when extra info exists, the tag switch is on, the tag text is
        // non-empty and the user's show flag is set; if any check fails, both tag views are
        // hidden.
        if (userExtraInfo != null && SwitchManager.get().isChatAllianceTagEnable() && !TextUtils.isEmpty(userExtraInfo.getAllianceTag()) && userExtraInfo.isShowAllianceTag()) {
            final String allianceTagBgColor = userExtraInfo.getAllianceTagBgColor();
            // Normalizes the color to start with '#': 'ff0000' becomes '#ff0000', '#ff0000' stays
            // as is, and an empty value becomes '#' alone. The resource names below drop that
            // first character again with substring(1).
            String fixedBgColor = TextUtils.isEmpty(allianceTagBgColor) ? "#" : allianceTagBgColor;
            if (!TextUtils.isEmpty(allianceTagBgColor) && allianceTagBgColor.charAt(0) != '#') {
                fixedBgColor = "#" + allianceTagBgColor;
            }
            // Position 0 puts the tag left of the name; any other value puts it on the right. The
            // opposite tag view is hidden, so only one tag shows.
            if ((userExtraInfo.getAllianceTagPosition() == 0) /*left*/) {
                mTagTvRight.setVisibility(GONE);

                mTagTvLeft.setVisibility(VISIBLE);
                mTagTvLeft.setText(LanguageManager.getLangKey(userExtraInfo.getAllianceTag()));

                // Looks the background up by name in the current skin; for '#ff0000' the name is
                // eckalliancemembertagbg_left_ff0000. A result of 0 is treated as not found.
                final String resNameLeft = "eckalliancemembertagbg_left_" + fixedBgColor.substring(1);
                final int resIdLeft = SkinCompatResources.getResourceId(getContext(), resNameLeft, "drawable");
                if (resIdLeft != 0) {
                    mTagTvLeft.setBackgroundResource(resIdLeft);
                } else {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("NameView", "Did not find background drawable resource(Left):" + resNameLeft);
                    }
                    // Without a prebuilt drawable, the tag is tinted from the generic left
                    // background only when the matrix switch is on. Otherwise the view keeps
                    // whatever background it already had.
                    if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                        setAllianceTagWithMatrix(mTagTvLeft, R.drawable.ecgnc_alliance_member_tag_bg_left, fixedBgColor);
                    }
                }
            } else {
                mTagTvLeft.setVisibility(GONE);

                mTagTvRight.setVisibility(VISIBLE);
                mTagTvRight.setText(LanguageManager.getLangKey(userExtraInfo.getAllianceTag()));

                // Mirrors the left branch, using the _right_ name prefix and the right-hand base
                // drawable for tinting.
                final String resNameRight = "eckalliancemembertagbg_right_" + fixedBgColor.substring(1);
                final int resIdRight = SkinCompatResources.getResourceId(getContext(), resNameRight, "drawable");
                if (resIdRight != 0) {
                    mTagTvRight.setBackgroundResource(resIdRight);
                } else {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("NameView", "Did not find background drawable resource(Right):" + resNameRight);
                    }
                    if (SwitchManager.get().isOptChatAllianceTagWithMatrix()) {
                        setAllianceTagWithMatrix(mTagTvRight, R.drawable.ecgnc_alliance_member_tag_bg_right, fixedBgColor);
                    }
                }
            }
        } else {
            mTagTvRight.setVisibility(GONE);
            mTagTvLeft.setVisibility(GONE);
        }

        // The badge needs a non-empty icon key that the active source knows. That source is
        // titleMap when the CDN switch is off and JobTitleManager's map when it is on. An unknown
        // key hides the container.
        if (!TextUtils.isEmpty(jobTitleIcon)
                && ((!SwitchManager.get().isCdnResourceEnable() && titleMap.containsKey(jobTitleIcon))
                || (SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(jobTitleIcon)))) {
            if (mJobTitleContainer == null) {
                // Returning here also skips the mod-type update at the end, so that icon keeps its
                // previous state in layouts without a title container.
                return;
            }
            mJobTitleContainer.setVisibility(View.VISIBLE);
            // The animated frame is used only when the GIF switch is on and the extra info marks
            // the icon with exactly 1. Every other case hides the frame view and shows a static
            // background.
            if (!SwitchManager.get().isChengWeiGifEnable() || userExtraInfo == null || userExtraInfo.getIsTitleIconGif() != 1) {
                mJobTitleFrame.setVisibility(View.GONE);
                if (SwitchManager.get().isCdnResourceEnable()) {
                    // In CDN mode the background arrives asynchronously through Glide, after this
                    // method returns; until then the container shows its earlier background.
                    setJobTitleBackground(mJobTitleContainer, getJobTitleUrl(jobTitleIcon));
                } else {
                    // Slot 0 of a titleMap entry is the background drawable, slot 1 the text color
                    // and slot 2 the stroke color; -1 in a slot means leave that property
                    // unchanged.
                    int integer = titleMap.get(jobTitleIcon)[0];
                    if (integer != -1) {
                        mJobTitleContainer.setBackground(getResources().getDrawable(integer));
                    }
                }
            } else {
                mJobTitleFrame.setVisibility(View.VISIBLE);
                // showGifFrame may keep an animation already running for this key, or fall back to
                // a static background when the key has no frames.
                showGifFrame(jobTitleIcon);
            }
            if (!TextUtils.isEmpty(jobTitleName)) {
                // The title text is the name resolved through LanguageManager, drawn with a 1dp
                // outline converted to pixels for the screen density.
                String value = LanguageManager.getInstance().getDialogFromGame(jobTitleName);
                mJobTitle.setText(value);
                mJobTitle.setOutlineWidth(UILibUtils.dp2px(getContext(), 1f));
                if (SwitchManager.get().isCdnResourceEnable()) {
                    JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(jobTitleIcon);
                    // Both the text and stroke strings must be present; if either is missing, the
                    // title keeps the colors from its previous binding.
                    if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor) && !TextUtils.isEmpty(jobTitleColor.strokeColor)) {
                        int textColor = Color.parseColor(jobTitleColor.textColor);
                        int strokeColor = Color.parseColor(jobTitleColor.strokeColor);
                        mJobTitle.setTextColor(textColor);
                        mJobTitle.setOutlineColor(strokeColor);
                    }
                } else {
                    // Entries such as ui_com_chengwei08 carry -1 in both color slots, so such a
                    // title keeps its current text and stroke colors.
                    int textColor = titleMap.get(jobTitleIcon)[1];
                    int strokeColor = titleMap.get(jobTitleIcon)[2];
                    if (textColor != -1) {
                        mJobTitle.setTextColor(getResources().getColor(textColor));
                    }
                    if (strokeColor != -1) {
                        mJobTitle.setOutlineColor(getResources().getColor(strokeColor));
                    }
                }
            }
            // With a title name the container gets a fixed width and height from dimens. Without
            // one its width wraps its content, only the height is fixed, and the text view is
            // hidden.
            ViewGroup.LayoutParams layoutParams = mJobTitleContainer.getLayoutParams();
            if (!TextUtils.isEmpty(jobTitleName)) {
                mJobTitle.setVisibility(View.VISIBLE);
                layoutParams.width = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
                layoutParams.height = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = (int) getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                mJobTitle.setVisibility(View.GONE);
            }
            // Setting the params back requests a new layout, so the size change takes effect.
            mJobTitleContainer.setLayoutParams(layoutParams);
        } else {
            if (mJobTitleContainer != null) {
                mJobTitleContainer.setVisibility(View.GONE);
            }
        }

        if (mModTypeView != null) {
            // modType is passed straight to setImageResource as a drawable id; 0 or below hides
            // the icon.
            if (modType > 0) {
                mModTypeView.setVisibility(View.VISIBLE);
                mModTypeView.setImageResource(modType);
            } else {
                mModTypeView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Tints a base tag background toward bgColor. When no filter can be built, the method returns
     * before touching the view, so its background stays as it was.
     */
    private void setAllianceTagWithMatrix(TextView textView, int resId, String bgColor) {
        ColorFilter colorFilter = getColorFilter(bgColor);
        if (colorFilter == null) {
            return;
        }
        textView.setBackgroundResource(resId);
        // mutate() gives this view its own drawable state, so the color filter does not spread to
        // other views that load the same resource.
        Drawable drawable = textView.getBackground().mutate();
        drawable.setColorFilter(colorFilter);
        drawable.invalidateSelf();
    }

    /**
     * Returns null when no usable color is parsed. Otherwise each RGB channel is scaled by the
     * target channel divided by 218, with alpha and offsets unchanged. Example: '#6D36DA' gives
     * red 109/218 = 0.5, green 54/218 ≈ 0.248 and blue 218/218 = 1.0.
     */
    private ColorFilter getColorFilter(String color) {
        ColorFilter filter = null;
        ColorMatrix colorMatrix = new ColorMatrix();
        // The starting matrix is the identity in Android's 4x5 row-major layout. Each row holds
        // the R, G, B and A multipliers and then an offset, one row per output channel.
        float[] values = new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0};
        int newColor = 0;
        // A first parse failure is retried with a leading '#', so 'ff0000' still parses; if both
        // attempts fail, newColor stays 0.
        if (!TextUtils.isEmpty(color)) {
            try {
                newColor = Color.parseColor(color);
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("NameView", e.getMessage());
                }
                String newStr = color;
                if (color.charAt(0) != '#') {
                    newStr = "#" + color;
                }
                try {
                    newColor = Color.parseColor(newStr);
                } catch (Exception e2) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("NameView", e.getMessage());
                    }
                }
            }
        }
        // newColor is 0 only after failed parsing or for fully transparent black, '#00000000';
        // both cases return null.
        if (newColor != 0) {
            // Scale the red, green and blue channels of the base drawable toward the requested color
            values[0] = Color.red(newColor) / 218f;
            // Indices 0, 6 and 12 are the diagonal multipliers for red, green and blue. A channel
            // value of 218 keeps the base drawable's value, lower values darken it, and higher
            // values give a multiplier above 1.
            values[6] = Color.green(newColor) / 218f;
            values[12] = Color.blue(newColor) / 218f;
            colorMatrix.set(values);
            filter = new ColorMatrixColorFilter(colorMatrix);
        }
        return filter;
    }

    /**
     * Bundled title table keyed by icon name; each array holds the background drawable id, text
     * color id and stroke color id, with -1 meaning none. It is static and shared by all
     * instances, and setName and showGifFrame read it when the CDN switch is off.
     */
    public static final Map<String, int[]> titleMap = new HashMap<String, int[]>() {
        {
            put("ui_com_chengwei01", new int[]{R.drawable.ui_com_chengwei01, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
            // Several keys share one color pair; 02, 04, 05 and 06 all point to the chengwei01
            // colors, so editing one color resource changes every entry that uses it.
            put("ui_com_chengwei02", new int[]{R.drawable.ui_com_chengwei02, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
            put("ui_com_chengwei03", new int[]{R.drawable.ui_com_chengwei03, R.color.ecg_chatui_chat_user_job_title_chengwei03_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei03_stroke_color});
            put("ui_com_chengwei04", new int[]{R.drawable.ui_com_chengwei04, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
            put("ui_com_chengwei05", new int[]{R.drawable.ui_com_chengwei05, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
            put("ui_com_chengwei06", new int[]{R.drawable.ui_com_chengwei06, R.color.ecg_chatui_chat_user_job_title_chengwei01_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei01_stroke_color});
            put("ui_com_chengwei07", new int[]{R.drawable.ui_com_chengwei07, R.color.ecg_chatui_chat_user_job_title_chengwei06_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei06_stroke_color});
            put("ui_com_chengwei08", new int[]{R.drawable.ui_com_chengwei08, -1, -1});
            put("ui_com_chengwei09", new int[]{R.drawable.ui_com_chengwei09, -1, -1});
            put("ui_com_chengwei10", new int[]{R.drawable.ui_com_chengwei10, R.color.ecg_chatui_chat_user_job_title_chengwei10_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei10_stroke_color});
            put("ui_com_chengwei11", new int[]{R.drawable.ui_com_chengwei11, R.color.ecg_chatui_chat_user_job_title_chengwei11_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei11_stroke_color});
            put("ui_com_chengwei12", new int[]{R.drawable.ui_com_chengwei12, R.color.ecg_chatui_chat_user_job_title_chengwei12_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei12_stroke_color});
            put("ui_com_chengwei13", new int[]{R.drawable.ui_com_chengwei13, R.color.ecg_chatui_chat_user_job_title_chengwei13_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei03_stroke_color});
            put("ui_com_chengwei14", new int[]{R.drawable.ui_com_chengwei14, R.color.ecg_chatui_chat_user_job_title_chengwei14_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei14_stroke_color});
            put("ui_com_chengwei15", new int[]{R.drawable.ui_com_chengwei15, R.color.ecg_chatui_chat_user_job_title_chengwei15_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei15_stroke_color});
            put("ui_com_chengwei16", new int[]{R.drawable.ui_com_chengwei16, R.color.ecg_chatui_chat_user_job_title_chengwei16_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei16_stroke_color});
            put("ui_com_chengwei17", new int[]{R.drawable.ui_com_chengwei17, R.color.ecg_chatui_chat_user_job_title_chengwei17_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei17_stroke_color});
            put("ui_com_chengwei18", new int[]{R.drawable.ui_com_chengwei18, R.color.ecg_chatui_chat_user_job_title_chengwei18_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei18_stroke_color});
            put("ui_com_chengwei19", new int[]{R.drawable.ui_com_chengwei19, -1, -1});
            put("ui_com_chengwei20", new int[]{R.drawable.ui_com_chengwei20, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
            put("ui_com_chengwei21", new int[]{R.drawable.ui_com_chengwei21, -1, -1});
            put("ui_com_chengwei22", new int[]{R.drawable.ui_com_chengwei22, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
            put("ui_com_chengwei23", new int[]{R.drawable.ui_com_chengwei23, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
            put("ui_com_chengwei24", new int[]{R.drawable.ui_com_chengwei24, R.color.ecg_chatui_chat_user_job_title_chengwei20_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei20_stroke_color});
            put("ui_com_chengwei25", new int[]{R.drawable.ui_com_chengwei25, R.color.ecg_chatui_chat_user_job_title_chengwei25_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei25_stroke_color});
            put("ui_com_chengwei26", new int[]{R.drawable.ui_com_chengwei26, R.color.ecg_chatui_chat_user_job_title_chengwei26_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei26_stroke_color});
            put("ui_com_chengwei27", new int[]{R.drawable.ui_com_chengwei27, R.color.ecg_chatui_chat_user_job_title_chengwei27_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei27_stroke_color});
            put("ui_com_chengwei31", new int[]{R.drawable.ui_com_chengwei31, R.color.ecg_chatui_chat_user_job_title_chengwei31_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei31_stroke_color});
            put("ui_com_chengwei32", new int[]{R.drawable.ui_com_chengwei32, R.color.ecg_chatui_chat_user_job_title_chengwei32_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei32_stroke_color});
            put("ui_com_chengwei33", new int[]{R.drawable.ui_com_chengwei33, R.color.ecg_chatui_chat_user_job_title_chengwei33_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei33_stroke_color});
            put("ui_com_chengwei34", new int[]{R.drawable.ui_com_chengwei34, R.color.ecg_chatui_chat_user_job_title_chengwei34_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei34_stroke_color});
            put("ui_com_chengwei36", new int[]{R.drawable.ui_com_chengwei36, R.color.ecg_chatui_chat_user_job_title_chengwei36_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei36_stroke_color});
            put("ui_com_chengwei37", new int[]{R.drawable.ui_com_chengwei37, R.color.ecg_chatui_chat_user_job_title_chengwei37_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei37_stroke_color});
            put("ui_com_chengwei38", new int[]{R.drawable.ui_com_chengwei38, R.color.ecg_chatui_chat_user_job_title_chengwei38_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei38_stroke_color});
            put("ui_com_chengwei39", new int[]{R.drawable.ui_com_chengwei39, R.color.ecg_chatui_chat_user_job_title_chengwei39_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei39_stroke_color});
            put("ui_com_chengwei50", new int[]{R.drawable.ui_com_chengwei50, R.color.ecg_chatui_chat_user_job_title_chengwei50_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei50_stroke_color});
            put("ui_com_chengwei51", new int[]{R.drawable.ui_com_chengwei51, R.color.ecg_chatui_chat_user_job_title_chengwei51_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei51_stroke_color});
            put("ui_com_chengwei52", new int[]{R.drawable.ui_com_chengwei52, R.color.ecg_chatui_chat_user_job_title_chengwei52_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei52_stroke_color});
            put("ui_com_chengwei53", new int[]{R.drawable.ui_com_chengwei53, R.color.ecg_chatui_chat_user_job_title_chengwei53_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei53_stroke_color});
            put("ui_com_chengwei54", new int[]{R.drawable.ui_com_chengwei54, R.color.ecg_chatui_chat_user_job_title_chengwei54_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei54_stroke_color});
            put("ui_com_chengwei55", new int[]{R.drawable.ui_com_chengwei55, R.color.ecg_chatui_chat_user_job_title_chengwei55_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei55_stroke_color});
            put("ui_com_chengwei56", new int[]{R.drawable.ui_com_chengwei56, R.color.ecg_chatui_chat_user_job_title_chengwei56_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei56_stroke_color});
            put("ui_com_chengwei57", new int[]{R.drawable.ui_com_chengwei57, R.color.ecg_chatui_chat_user_job_title_chengwei57_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei57_stroke_color});
            put("ui_com_chengwei58", new int[]{R.drawable.ui_com_chengwei58, R.color.ecg_chatui_chat_user_job_title_chengwei58_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei58_stroke_color});
            put("ui_com_chengwei59", new int[]{R.drawable.ui_com_chengwei59, R.color.ecg_chatui_chat_user_job_title_chengwei59_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei59_stroke_color});
            put("ui_com_chengwei60", new int[]{R.drawable.ui_com_chengwei60, R.color.ecg_chatui_chat_user_job_title_chengwei60_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei60_stroke_color});
            put("ui_com_chengwei61", new int[]{R.drawable.ui_com_chengwei61, R.color.ecg_chatui_chat_user_job_title_chengwei61_text_color, R.color.ecg_chatui_chat_user_job_title_chengwei61_stroke_color});
        }
    };

    /**
     * Builds a looping animation from skin drawables named key_1, key_2 and so on up to the first
     * missing index, then shows it in the frame view. For key ui_com_chengwei10 it loads
     * ui_com_chengwei10_1, then ui_com_chengwei10_2, and continues.
     */
    private void showGifFrame(String frameName) {
        if (mJobTitleFrame == null) {
            return;
        }
        // A running animation for the same title is left alone, so repeated binds don't restart
        // it. A different title builds its own frames.
        if (gifFrame != null && gifFrame.isRunning() && frameName.equals(gifFrameName)){
            return;
        }
        // A fresh drawable is built each time, so frames from an earlier title are not mixed into
        // the new animation.
        gifFrame = new AnimationDrawable();
        gifFrameName = frameName;
        int index = 0;
        // The loop ends only when a lookup returns null, so frames must be numbered from 1 without
        // gaps; if frame 3 is missing, the animation stops at two frames.
        while (true) {
            index++;
            String key = frameName + "_" + index;
            Drawable drawable = SkinCompatResources.getDrawable(getContext(), key);
            if (drawable == null) {// 没有更多帧了
                if (gifFrame.getNumberOfFrames() > 0) {
                    // A non-one-shot animation repeats after its last frame.
                    gifFrame.setOneShot(false);
                    mJobTitleFrame.setImageDrawable(gifFrame);
                    gifFrame.start();
                } else if (SwitchManager.get().isChengWeiGifFixEnable()){
                    mJobTitleFrame.setVisibility(View.GONE);
                    if (SwitchManager.get().isCdnResourceEnable()) {
                        if (JobTitleManager.getInstance().getJobTitleMap().containsKey(frameName)) {
                            setJobTitleBackground(mJobTitleContainer, getJobTitleUrl(frameName));
                        }
                    } else {
                        int integer = titleMap.get(frameName)[0];
                        if (integer != -1) {
                            mJobTitleContainer.setBackground(getResources().getDrawable(integer));
                        }

                    }
                }
                break;
            }
            SoftReference<Drawable> reference = new SoftReference<>(drawable);
            if (reference.get() != null) {
                Drawable referenceDrawable = reference.get();
                // Each frame lasts 67 milliseconds, so ten frames make one 670 ms loop.
                gifFrame.addFrame(referenceDrawable, 67);
            }
        }
    }

    /**
     * Maps a season number to its badge drawable. The initializer maps only season 2, so setName
     * hides the badge for other seasons unless entries are added.
     */
    public static final Map<Integer, Integer> kvkIconCache = new HashMap<Integer, Integer>() {
        {
            put(2, R.drawable.ui_chrome_kvk_small_2);
        }
    };

    /**
     * 设置称谓背景
     *
     * @param url url
     */
    public static void setJobTitleBackground(final ViewGroup view, String url) {
        // A null view or empty URL does nothing. Otherwise Glide loads the image using the view's
        // Context and sets it as the background when it is ready; a failed load leaves the
        // background unchanged.
        if (view == null || TextUtils.isEmpty(url)) return;
        Glide.with(view.getContext())
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });

    }

    /**
     * 称号展示 背景图
     *
     * @param chengWeiName 编号
     * @return string
     */
    public static String getJobTitleUrl(String chengWeiName) {
        String urlString;
        // Uses the runtime config's URL template when both the config and its icon entry exist,
        // and falls back to ChatConstUrl otherwise.
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null && ChatApiManager.getInstance().getConfigManager().getConfig().getChengWeiIcon() != null) {
            urlString = ChatApiManager.getInstance().getConfigManager().getConfig().getChengWeiIcon().getUrl();
        } else {
            urlString = ChatConstUrl.getChengWeiIconUrl();
        }
        // An empty template returns '', which makes setJobTitleBackground skip the load.
        if (TextUtils.isEmpty(urlString)) {
            return "";
        }
        // Every {chengweiname} placeholder is replaced by the key; template
        // 'icons/{chengweiname}.png' with key ui_com_chengwei10 gives
        // 'icons/ui_com_chengwei10.png'. A null key becomes an empty string.
        return urlString.replace("{chengweiname}", chengWeiName == null ? "" : chengWeiName);
    }
}
