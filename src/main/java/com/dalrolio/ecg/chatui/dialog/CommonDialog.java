/*
 * A dialog whose setters only store values and return this for chaining. onCreate builds the
 * views, wires the buttons and calls refreshView once, so values must be set before show().
 * Setters called after that change nothing on screen until refreshView runs again. The buttons
 * only call their listeners and do not dismiss; only the close icon and a touch outside do.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.InputEditText;
import com.lanvetor.chatui.sdk.R;

/**
 * The chat's confirm dialog, configured by chained setters before show(): title, content, two
 * buttons (or one, type 3), and an input field (type 1, rename). Buttons only report to the
 * listeners; the close icon and a touch outside dismiss.
 */
public class CommonDialog extends Dialog {
    public static final int DIALOG_TYPE_DEFAULT = 0;
    /**
     * Shows the input field and hides the content text.
     */
    public static final int DIALOG_TYPE_RENAME_GROUP = 1;
    /**
     * Hides the title even when one is set.
     */
    public static final int DIALOG_TYPE_QUIT_GROUP = 2;
    /**
     * Shows only the single button, which reports to OnSingleButtonClickListener.
     */
    public static final int DIALOG_TYPE_SINGLE = 3;

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public interface OnSingleButtonClickListener {
        void onSinglePositiveClick();
    }

    /**
     * Null until onCreate, so refreshView and getInputEditText need the dialog created first.
     */
    protected TextView tvTitle, tvContent, btnNegative, btnPositive, btnPositiveSingle;
    protected InputEditText inputEditText;
    protected int dialogType;
    private CharSequence dialogTitle, dialogContent;
    private String positive, negative, singlePositive;
    /**
     * Null until set; taps on the two buttons are ignored while it is null.
     */
    private OnButtonClickListener onButtonClickListener;
    private OnSingleButtonClickListener onSingleButtonClickListener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_common_dialog);
        Window window = getWindow();
        // Clears the decor view's padding so the width set below is the content's width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // getFraction with base 1 returns the bare fraction: a 1080px screen and a fraction of 0.8
        // would give 864px.
        lp.width = (int) (UILibUtils.getScreenRealWidth(getContext()) * getContext().getResources()
                .getFraction(landscape ? R.fraction.landscape_chat_width : R.fraction.portraint_chat_width, 1, 1));
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        // A touch outside the dialog closes it.
        setCanceledOnTouchOutside(true);

        tvTitle = findViewById(R.id.tv_new_group_title);
        tvContent = findViewById(R.id.tv_new_group_conent);
        btnNegative = findViewById(R.id.btn_nagative);
        btnPositive = findViewById(R.id.btn_positive);
        btnPositiveSingle = findViewById(R.id.btn_positive_single);
        inputEditText = findViewById(R.id.ecg_chatui_input_edit);
        ((ImageView) findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Reports only; the listener must dismiss the dialog itself.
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
        btnPositiveSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSingleButtonClickListener != null) {
                    onSingleButtonClickListener.onSinglePositiveClick();
                }
            }
        });
        TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvContent, TypeFaceUtil.getFontPath_DroidSansFallback());
        // Applies the values the setters stored before show().
        refreshView();
    }

    /** Shows the views of the dialog's type and puts the texts in. */
    protected void refreshView() {
        boolean single = dialogType == DIALOG_TYPE_SINGLE;
        // Hidden for the quit type, and for any type with a null or empty title.
        tvTitle.setVisibility(dialogType == DIALOG_TYPE_QUIT_GROUP || TextUtils.isEmpty(dialogTitle) ? View.GONE : View.VISIBLE);
        tvTitle.setText(dialogTitle);
        // Hidden for the rename type, where the input field takes its place, and when the content
        // is null or empty.
        tvContent.setVisibility(dialogType == DIALOG_TYPE_RENAME_GROUP || TextUtils.isEmpty(dialogContent) ? View.GONE : View.VISIBLE);
        tvContent.setText(dialogContent);
        inputEditText.setVisibility(dialogType == DIALOG_TYPE_RENAME_GROUP ? View.VISIBLE : View.GONE);
        btnPositive.setVisibility(single ? View.GONE : View.VISIBLE);
        btnNegative.setVisibility(single ? View.GONE : View.VISIBLE);
        btnPositiveSingle.setVisibility(single ? View.VISIBLE : View.GONE);
        // All three labels are set even on hidden buttons; a null label shows as empty.
        btnPositive.setText(positive);
        btnNegative.setText(negative);
        btnPositiveSingle.setText(singlePositive);
    }

    public CommonDialog setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public CommonDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public CommonDialog setDialogContent(CharSequence dialogContent) {
        this.dialogContent = dialogContent;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegative(String negative) {
        this.negative = negative;
        return this;
    }

    public CommonDialog setSinglePositive(String singlePositive) {
        this.singlePositive = singlePositive;
        return this;
    }

    public CommonDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
        return this;
    }

    public CommonDialog setOnSingleButtonClickListener(OnSingleButtonClickListener listener) {
        this.onSingleButtonClickListener = listener;
        return this;
    }

    /**
     * Null before onCreate; read it for the text entered in a rename dialog.
     */
    public InputEditText getInputEditText() {
        return inputEditText;
    }
}
