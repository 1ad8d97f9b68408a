/*
 * Shows a configurable confirmation dialog whose title, body text, buttons and optional image
 * depend on an integer type. Callers chain the setters to store the type, strings, image URL and
 * listeners, then call show. The first show runs onCreate, which sizes the window and then builds
 * the view in three steps: initView sets visibility per type, refreshView fills in text and loads
 * the image, and initEvent wires the buttons. Button presses go to the two listener interfaces,
 * and the button handlers never dismiss the dialog; the close icon does.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;

import skin.support.utils.ContextUtil;

public class SendImageDialog extends Dialog {

  private final Context context;
  private OuterStrokeTextView btnNegative, btnPositive, btnPositiveSingle;
  private TextView tvContent;
  /**
   * Read only during onCreate, so setDialogType must be called before the first show; an unset
   * field is 0, which is DIALOG_TYPE_NEW_GROUP, and a value matching no constant leaves every view
   * at its layout visibility.
   */
  private int dialogType;
  private TextView tvTitle;
  private String dialogContent;
  private String dialogTitle;
  private String positive;
  private String negtive;
  private String singlePositive;
  private ImageView imgClose;
  private OnSingleButtonClickListener onSingleButtonClickListener;
  private ImageView img;
  private String imgUrl;
  /**
   * Values for dialogType; only DIALOG_TYPE_IMAGE loads imgUrl, and only DIALOG_TYPE_SINGLE shows
   * the lone positive button.
   */
  public static final int DIALOG_TYPE_NEW_GROUP = 0;
  public static final int DIALOG_TYPE_RENAME_GROUP = 1;
  public static final int DIALOG_TYPE_QUIT_GROUT = 2;
  public static final int DIALOG_TYPE_SINGLE = 3;
  public static final int DIALOG_TYPE_IMAGE = 4;

  /**
   * Receives presses of the lone button that DIALOG_TYPE_SINGLE makes visible.
   */
  public interface OnSingleButtonClickListener {

    void onSinglePositiveClick();
  }

  /**
   * Receives presses of the positive and negative pair; the dialog stays open after either, so the
   * implementation decides whether to dismiss.
   */
  public interface OnButtonClickListener {

    void onPositiveClick();

    void onNegtiveClick();

  }

  private OnButtonClickListener onButtonClickListener;

  public SendImageDialog(Context context) {
    super(context, R.style.CustomDialog);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ecg_send_image_dialog);

    Window window = getWindow();
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    // Real screen width times a fraction resource chosen by the host activity's orientation; with
    // base and pbase both 1, getFraction returns the plain fraction, so a 1080 px screen and a
    // fraction of 0.5 give 540, and the cast drops any remainder.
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
    // Full height, pinned to the start edge of the screen.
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
    btnNegative = (OuterStrokeTextView) findViewById(R.id.btn_nagative);
    btnPositive = (OuterStrokeTextView) findViewById(R.id.btn_positive);
    btnPositiveSingle = (OuterStrokeTextView) findViewById(R.id.btn_positive_single);
    tvTitle = (TextView) findViewById(R.id.tv_new_group_title);
    tvContent = (TextView) findViewById(R.id.tv_new_group_conent);
    img = (ImageView) findViewById(R.id.img);
    imgClose = (ImageView) findViewById(R.id.img_close);
    imgClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // Each type block only turns views on or off, and anything it does not mention keeps its
    // layout visibility; these are separate ifs, so the restyle block below applies on top of a
    // visibility block.
    if (dialogType == DIALOG_TYPE_NEW_GROUP) {
      tvTitle.setVisibility(View.VISIBLE);
      tvContent.setVisibility(View.VISIBLE);
    }
    if (dialogType == DIALOG_TYPE_RENAME_GROUP) {
      tvTitle.setVisibility(View.VISIBLE);

    }
    if (dialogType == DIALOG_TYPE_QUIT_GROUT) {
      tvContent.setVisibility(View.VISIBLE);
    }
    if (dialogType == DIALOG_TYPE_IMAGE) {
      img.setVisibility(View.VISIBLE);
      tvContent.setVisibility(View.VISIBLE);
      btnPositive.setVisibility(View.VISIBLE);
      btnNegative.setVisibility(View.VISIBLE);
      btnPositiveSingle.setVisibility(View.GONE);
    }
    // Rename and quit types restyle the positive button with the green background, text color and
    // outline color.
    if (dialogType == DIALOG_TYPE_RENAME_GROUP || dialogType == DIALOG_TYPE_QUIT_GROUT) {
      btnPositive.setBackgroundResource(R.drawable.ecg_chatui_button_bg_green);
      btnPositive.setTextColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_color));
      btnPositive.setOutlineColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_stroke));
    }
    if (dialogType == DIALOG_TYPE_SINGLE) {
      tvTitle.setVisibility(View.VISIBLE);
      tvContent.setVisibility(View.VISIBLE);
      btnPositive.setVisibility(View.GONE);
      btnNegative.setVisibility(View.GONE);
      btnPositiveSingle.setVisibility(View.VISIBLE);
    }
    TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(tvContent, TypeFaceUtil.getFontPath_DroidSansFallback());
    TypeFaceUtil.setTypeface(btnNegative, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(btnPositive, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(btnPositiveSingle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
  }

  /**
   * The listener fields are read at click time, so a listener set after show still takes effect;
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
    btnPositiveSingle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onSingleButtonClickListener != null) {
          onSingleButtonClickListener.onSinglePositiveClick();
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
    // labels; a non-empty title also forces the title visible for every type, including quit.
    if (tvTitle != null && !TextUtils.isEmpty(dialogTitle)) {
      tvTitle.setText(dialogTitle);
      tvTitle.setVisibility(View.VISIBLE);
    }
    if (tvContent != null && !TextUtils.isEmpty(dialogContent)) {
      tvContent.setText(dialogContent);
    }

    // Labels go to the single button for SINGLE and to the pair for every other type; IMAGE
    // differs from the default branch only by loading the picture.
    if (dialogType == DIALOG_TYPE_SINGLE) {
      if (btnPositiveSingle != null && !TextUtils.isEmpty(singlePositive)) {
        btnPositiveSingle.setText(singlePositive);
      }
    } else if (dialogType == DIALOG_TYPE_IMAGE) {
      if (btnPositive != null && !TextUtils.isEmpty(positive)) {
        btnPositive.setText(positive);
      }
      if (btnNegative != null && !TextUtils.isEmpty(negtive)) {
        btnNegative.setText(negtive);
      }
      // Glide shows the placeholder drawable until the URL loads; with no URL the image view keeps
      // what the layout gives it.
      if (!TextUtils.isEmpty(imgUrl)){
        Glide.with(img.getContext()).load(imgUrl).placeholder(R.drawable.ecgnc_chat_ui_message_default_image).into(img);
      }
    } else {
      if (btnPositive != null && !TextUtils.isEmpty(positive)) {
        btnPositive.setText(positive);
      }
      if (btnNegative != null && !TextUtils.isEmpty(negtive)) {
        btnNegative.setText(negtive);
      }
    }
  }

  /**
   * The first show triggers onCreate, which applies every stored setting; later shows of the same
   * instance reuse the built views, so setters called after that have no visible effect.
   */
  @Override
  public void show() {
    super.show();
  }

  /**
   * Each setter returns this so calls can be chained before show.
   */
  public SendImageDialog setOnButtonClickListener(
      OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
    return this;
  }

  public SendImageDialog setOnSingleButtonClickListener(
      OnSingleButtonClickListener onSingleButtonClickListener) {
    this.onSingleButtonClickListener = onSingleButtonClickListener;
    return this;
  }

  public SendImageDialog setDialogType(int dialogType) {
    this.dialogType = dialogType;
    return this;
  }

  public SendImageDialog setDialogContent(String dialogContent) {
    this.dialogContent = dialogContent;
    return this;
  }

  public SendImageDialog setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
    return this;
  }

  public SendImageDialog setPositive(String positive) {
    this.positive = positive;
    return this;
  }

  public SendImageDialog setNegative(String negtive) {
    this.negtive = negtive;
    return this;
  }

  public SendImageDialog setImgUrl(String imgUrl){
    this.imgUrl = imgUrl;
    return this;
  }

  public SendImageDialog setSinglePositive(String singlePositive) {
    this.singlePositive = singlePositive;
    return this;
  }


}
