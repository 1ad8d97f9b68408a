/*
 * Shows a share confirmation that lists the chosen recipients as avatars above an optional message
 * box. Callers store the type, texts and chosen friend ids and groups through setters before the
 * first show; onCreate then sizes the window and runs initView, refreshView and initEvent in that
 * order, and refreshView appends one view per recipient to the ll_send_people container. Each
 * friend id is resolved either as one of the fixed chat channels, through
 * getDefaultChannelInfoById and the channel config, or as a user through UserManager. The typed
 * message is read back through getInputEditText, and button presses go to OnButtonClickListener
 * without dismissing the dialog.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.InputEditText;

import java.util.ArrayList;
import java.util.List;

import skin.support.utils.ContextUtil;

public class ShareDialog extends Dialog {

  private final Context context;
  private OuterStrokeTextView btnNegative, btnPositive;
  private TextView tvContent;
  /**
   * Read only in onCreate; an unset value is 0, which is DIALOG_TYPE_NEW_GROUP.
   */
  private int dialogType;
  private TextView tvTitle;
  private String dialogContent;
  private String dialogTitle;
  private String positive;
  private String negtive;
  private InputEditText inputEditText;
  private LinearLayout llSendPeople;
  /**
   * Plain ids, each of which may be a fixed channel id or a user id; read once, by
   * refreshAvatarView.
   */
  private List<String> chosenFriendList;
  private List<IGroup> chosenGroupList;
  public static final int DIALOG_TYPE_NEW_GROUP = 0;
  public static final int DIALOG_TYPE_RENAME_GROUP = 1;
  public static final int DIALOG_TYPE_QUIT_GROUT = 2;



  /**
   * Receives the two button presses; the dialog stays open after either, so the implementation
   * decides whether to dismiss.
   */
  public interface OnButtonClickListener {

    void onPositiveClick();

    void onNegtiveClick();

  }

  public OnButtonClickListener onButtonClickListener;

  public ShareDialog(Context context) {
    super(context, R.style.CustomDialog);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ecg_share_dialog);

    Window window = getWindow();
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    // Real screen width times the landscape or portrait fraction; for example, 1920 px at 0.4
    // gives 768, and the cast drops any remainder.
    int width;
    if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
      width = (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext()
          .getResources().getFraction(
              R.fraction.landscape_chat_width, 1, 1));
    } else {
      width = (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext()
          .getResources().getFraction(
              R.fraction.portraint_chat_width, 1, 1));
    }
    lp.width = width;
    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
    window.setGravity(Gravity.START);
    setCanceledOnTouchOutside(true);

    // Order matters: refreshView and initEvent use the view fields that initView looks up.
    initView();
    refreshView();
    initEvent();
  }

  private void initView() {
    llSendPeople = (LinearLayout) findViewById(R.id.ll_send_people);
    btnNegative = (OuterStrokeTextView) findViewById(R.id.btn_nagative);
    btnPositive = (OuterStrokeTextView) findViewById(R.id.btn_positive);
    tvTitle = (TextView) findViewById(R.id.tv_new_group_title);
    tvContent = (TextView) findViewById(R.id.tv_new_group_conent);
    inputEditText = (InputEditText) findViewById(R.id.ecg_chatui_input_edit);
    // The hint is a localized string looked up by key; the edit box is made visible here only for
    // DIALOG_TYPE_RENAME_GROUP.
    inputEditText.setHint(LanguageManager.getLangKey("Messages_to_friends"));
    if (dialogType == DIALOG_TYPE_NEW_GROUP) {
      tvTitle.setVisibility(View.VISIBLE);
      tvContent.setVisibility(View.VISIBLE);
    }
    if (dialogType == DIALOG_TYPE_RENAME_GROUP) {
      tvTitle.setVisibility(View.VISIBLE);
      inputEditText.setVisibility(View.VISIBLE);
    }
    if (dialogType == DIALOG_TYPE_QUIT_GROUT) {
      tvContent.setVisibility(View.VISIBLE);
    }
    // Rename and quit types restyle the positive button with the green background, text color and
    // outline color.
    if (dialogType == DIALOG_TYPE_RENAME_GROUP || dialogType == DIALOG_TYPE_QUIT_GROUT) {
      btnPositive.setBackgroundResource(R.drawable.ecg_chatui_button_bg_green);
      btnPositive.setTextColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_color));
      btnPositive.setOutlineColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_stroke));
    }
    TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(tvContent, TypeFaceUtil.getFontPath_DroidSansFallback());
    TypeFaceUtil.setTypeface(btnNegative, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(btnPositive, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
  }

  /**
   * The listener field is read at click time, so a listener set after show still takes effect;
   * with none set, a press does nothing.
   */
  private void initEvent() {
    btnPositive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onButtonClickListener != null) {
          onButtonClickListener.onPositiveClick();
        }

      }
    });
    btnNegative.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onButtonClickListener != null) {
          onButtonClickListener.onNegtiveClick();
        }
      }
    });
  }

  private void refreshView() {
    // Only non-empty strings overwrite layout text, so null or empty values keep the layout's
    // labels; a non-empty title also forces the title visible for every type.
    if (tvTitle != null && !TextUtils.isEmpty(dialogTitle)) {
      tvTitle.setText(dialogTitle);
      tvTitle.setVisibility(View.VISIBLE);
    }
    if (tvContent != null && !TextUtils.isEmpty(dialogContent)) {
      tvContent.setText(dialogContent);
    }
    if (btnPositive != null && !TextUtils.isEmpty(positive)) {
      btnPositive.setText(positive);
    }
    if (btnNegative != null && !TextUtils.isEmpty(negtive)) {
      btnNegative.setText(negtive);
    }
    // Recipient views are appended, not replaced, and refreshView runs once from onCreate, so each
    // recipient appears once.
    if (llSendPeople != null){
      refreshAvatarView();
    }
  }

  /**
   * Friends are added before groups in the same container. When the share-name switch is on and a
   * list has exactly one entry, that entry gets the avatar-with-name layout; otherwise each usable
   * entry gets an avatar-only view. For example, one friend and three groups with the switch on
   * give one named friend view followed by three bare group avatars.
   */
  private void refreshAvatarView() {
    if (chosenFriendList != null && chosenFriendList.size() > 0) {
      if (SwitchManager.get().isShowShareNameOptEnable()) {
        if (chosenFriendList.size() == 1) {
          String id = chosenFriendList.get(0);
          // A single empty id adds nothing at all; it does not fall back to the avatar-only path.
          if (!TextUtils.isEmpty(id)) {
            View view = LayoutInflater.from(context).inflate(R.layout.ecg_chatui_avatar_with_name_layout, null);
            AvatarView avatarView = (AvatarView) view.findViewById(R.id.ecg_chatui_avater_container);
            TextView tvName = (TextView) view.findViewById(R.id.ecg_chatui_friends_item_title);
            TypeFaceUtil.setTypeface(tvName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            llSendPeople.addView(view);
            setTitleAndAvatar(id, tvName, avatarView, false);
          }
        } else {
          showMultiFriendList(chosenFriendList);
        }
      } else {
        showMultiFriendList(chosenFriendList);
      }
    }
    if (chosenGroupList != null && chosenGroupList.size() > 0) {
      if (SwitchManager.get().isShowShareNameOptEnable()) {
        if (chosenGroupList.size() == 1) {
          IGroup group = chosenGroupList.get(0);
          if (group != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.ecg_chatui_avatar_with_name_layout, null);
            AvatarView avatarView = (AvatarView) view.findViewById(R.id.ecg_chatui_avater_container);
            TextView tvName = (TextView) view.findViewById(R.id.ecg_chatui_friends_item_title);
            llSendPeople.addView(view);
            tvName.setText(group.getName());
            ChatUIManager.get().getAvatar().setAvatar(avatarView, group);
          }
        } else {
          showMultiGroupList(chosenGroupList);
        }
      } else {
        showMultiGroupList(chosenGroupList);
      }
    }
  }

  /**
   * Ids that match a fixed channel take the channel branch; any other id is looked up as a user,
   * and an unknown user leaves both name and avatar unset. tvName may be null when onlyAvatar is
   * true, as showMultiFriendList passes it, and avatarView is null-checked only in the channel
   * branch.
   */
  private void setTitleAndAvatar(String id, TextView tvName, AvatarView avatarView, boolean onlyAvatar) {
    DefaultChannelInfo channelInfo = getDefaultChannelInfoById(id);
    if (channelInfo == null) {
      UserInfo userInfo = UserManager.getInstance().getUser(id);
      if (userInfo != null) {
        IFriend mFriend = BaseFriend.wrap(userInfo);
        if (mFriend != null && !onlyAvatar) {
          tvName.setText(mFriend.getAllianceAndUserName());
        }
        ChatUIManager.get().getAvatar().setAvatar(avatarView, BaseFriend.wrap(userInfo));
      }
    } else {
      String titleKey = "";
      if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()) {
        // With the special-channel switch on, the config entry is keyed by the channel type's
        // numeric value as a string; its title replaces the built-in key, and its icon URL is
        // passed to setAvatarUrlResource together with the built-in drawable.
        ChatConfig.ContChannelInfo contChannelInfo = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap(channelInfo.type.value() + "");
        if (contChannelInfo != null) {
          titleKey = contChannelInfo.getTitle();
        }
        if (avatarView != null) {
          if (contChannelInfo != null && !TextUtils.isEmpty(contChannelInfo.getIconUrl())) {
            avatarView.setAvatarUrlResource(contChannelInfo.getIconUrl(), channelInfo.resId);
          } else {
            // No config entry or no icon URL: the built-in drawable is shown.
            avatarView.setIconResource(channelInfo.resId);
          }
        }
      } else {
        if (avatarView != null) {
          avatarView.setIconResource(channelInfo.resId);
        }
      }
      // fall back to the built-in title key when the config gives none
      if (TextUtils.isEmpty(titleKey)) {
        titleKey = channelInfo.titleKey;
      }
      // The title is a language key that is localized only here, so both config and built-in
      // titles are treated as keys.
      if (!onlyAvatar && tvName != null) {
        tvName.setText(LanguageManager.getLangKey(titleKey));
      }
    }
  }

  /**
   * Compares the id with each fixed channel type's id in a fixed order and returns the first
   * match's title key, type and drawable, or null for any other id; corps, TVT and camp channels
   * share the alliance icon.
   */
  private DefaultChannelInfo getDefaultChannelInfoById(String channelId) {
    DefaultChannelInfo channelInfo = null;
    int resId;
    ChannelType channelType;
    String titleKey;
    if (ChannelHelper.getChannelId(ChannelType.COUNTRY).equals(channelId)) {
      resId = R.drawable.ecgnc_icon_world_chat;
      channelType = ChannelType.COUNTRY;
      titleKey = "Country_Chat";
    } else if (ChannelHelper.getChannelId(ChannelType.ALLIANCE).equals(channelId)) {
      resId = R.drawable.ecgnc_icon_alliance_chat;
      channelType = ChannelType.ALLIANCE;
      titleKey = "Alliance_Chat";
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK).equals(channelId)) {
      resId = R.drawable.ecgnc_icon_battlefield;
      channelType = ChannelType.BATTLEFIELD_KVK;
      titleKey = "BattleField_Chat";
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS).equals(channelId)) {
      resId = R.drawable.ecgnc_icon_alliance_chat;
      channelType = ChannelType.BATTLEFIELD_CORPS;
      titleKey = "Corps_Chat";
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT).equals(channelId)) {
      resId = R.drawable.ecgnc_icon_alliance_chat;
      channelType = ChannelType.BATTLEFIELD_TVT;
      titleKey = "Tvt_Chat";
    } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP).equals(channelId)) {
      resId = R.drawable.ecgnc_icon_alliance_chat;
      channelType = ChannelType.BATTLEFIELD_CAMP;
      titleKey = "Camp_Chat";
    } else if (ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND).equals(channelId)) {
      resId = R.drawable.ecgnc_icon_plunder_land;
      channelType = ChannelType.PLUNDER_LAND;
      titleKey = "Bgt_chat";
    } else {
      return channelInfo;
    }
    channelInfo = new DefaultChannelInfo(titleKey, channelType, resId);
    return channelInfo;
  }

  /**
   * Null groups are skipped; each view is inflated with a null parent, so its root's XML layout
   * params are not applied and addView gives it default ones.
   */
  private void showMultiGroupList(List<IGroup> groups) {
    for (IGroup group : groups) {
      if(group != null) {
        View view = LayoutInflater.from(context).inflate(R.layout.ecg_chatui_avatar_layout,
            null);
        AvatarView avatarView = (AvatarView) view
            .findViewById(R.id.ecg_chatui_avater_container);
        llSendPeople.addView(view);

        ChatUIManager.get().getAvatar().setAvatar(avatarView,
            group);
      }

    }

  }

  /**
   * Empty ids are skipped; each id goes through setTitleAndAvatar with onlyAvatar true, so no name
   * view is needed.
   */
  private void showMultiFriendList(List<String> ids) {
    for (String id : ids) {
      if (!TextUtils.isEmpty(id)) {
        View view = LayoutInflater.from(context).inflate(R.layout.ecg_chatui_avatar_layout,
            null);
        AvatarView avatarView = (AvatarView) view
            .findViewById(R.id.ecg_chatui_avater_container);
        llSendPeople.addView(view);
        setTitleAndAvatar(id, null, avatarView, true);
      }
    }
  }

  /**
   * The first show triggers onCreate, which applies every stored setting and recipient list; later
   * shows reuse the built views.
   */
  @Override
  public void show() {
    super.show();
  }

  public ShareDialog setOnButtonClickListener(
      OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
    return this;
  }

  /**
   * Built-in description of a fixed channel: the language key for its title, its type for the
   * config lookup, and the drawable used when the config gives no icon.
   */
  private class DefaultChannelInfo {

    public String titleKey;
    public ChannelType type;
    public int resId;

    public DefaultChannelInfo(String titleKey, ChannelType type, int resId) {
      this.titleKey = titleKey;
      this.type = type;
      this.resId = resId;
    }
  }

  /**
   * Null until onCreate has run, because initView assigns it; callers read the message text from
   * it after show.
   */
  public InputEditText getInputEditText() {
    return inputEditText;
  }

  /**
   * Each setter returns this so calls can be chained before show.
   */
  public ShareDialog setDialogType(int dialogType) {
    this.dialogType = dialogType;
    return this;
  }

  public ShareDialog setDialogContent(String dialogContent) {
    this.dialogContent = dialogContent;
    return this;
  }

  public ShareDialog setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
    return this;
  }

  public ShareDialog setPositive(String positive) {
    this.positive = positive;
    return this;
  }

  public ShareDialog setNegative(String negtive) {
    this.negtive = negtive;
    return this;
  }

  /**
   * Stores the caller's list reference; it is read only once, in refreshView, so changes made
   * after the first show are not drawn.
   */
  public void setChosenFriendList(ArrayList<String> list) {
    chosenFriendList = list;
  }

  public void setChosenGroupList(ArrayList<IGroup> list) {
    chosenGroupList = list;
  }
}
