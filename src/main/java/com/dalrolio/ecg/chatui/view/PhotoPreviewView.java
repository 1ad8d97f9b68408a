/*
 * Builds a full-screen popup that shows one picture. The constructor makes an ImageView the
 * content, stretches the window to the whole parent, dims what lies behind it and starts the Glide
 * load. show then centres the popup over the anchor's window. A tap anywhere on the picture
 * dismisses it.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.lanvetor.chatui.sdk.R;

import java.io.File;

/**
 * An image message's picture over the whole screen, the local file when the sender still has it,
 * else the picture's URL; a tap closes it.
 */
public class PhotoPreviewView extends PopupWindow {
    private final ImageView imageView;

    public PhotoPreviewView(Context context, PhotoInfo photoInfo, String localPath) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(imageView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xEE000000));
        // Focusable, so the popup takes touches and key input instead of the screen beneath it.
        setFocusable(true);
        // The local path wins only when it is non-empty and the file exists at construction time;
        // otherwise the thumbnail URL is loaded. For example, if the sender deleted the local
        // copy, the URL is shown.
        Object source = !TextUtils.isEmpty(localPath) && new File(localPath).exists() ? localPath : photoInfo.getPhotoThumbUrl();
        Glide.with(context).load(source).placeholder(R.drawable.ecgnc_chat_ui_message_default_image).into(imageView);
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
