/*
 * Full-screen popup that previews an emoji's animated gif. The constructor inflates the layout and
 * makes a tap anywhere on it dismiss the inherited window. show sizes that window to the real
 * screen, centers it over the anchor view and then decodes the gif into the image view.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import java.io.IOException;

import net.londatiga.android.PopupWindows;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import skin.support.content.res.SkinCompatResources;

public class GifPreviewView extends PopupWindows {
    private static final String TAG = "GifPreviewView";
    private Emoji emoji;
    private GifImageView iv_gif_preview;
    /**
     * Kept from initView so show can measure the screen width.
     */
    private Context context;
    private ViewGroup mRootView;

    public GifPreviewView(Context context,Emoji emoji){
        super(context);
        this.emoji = emoji;
        initView(context);
    }

    private void initView(Context context) {
        mRootView = (ViewGroup) View.inflate(context,R.layout.ecg_chatui_chat_gif_preview_layout, null);
        setContentView(mRootView);
        setIsSetSystemUiVisibility(true);
        this.context = context;
        iv_gif_preview = mRootView.findViewById(R.id.iv_gif_preview);

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mWindow){
                    mWindow.dismiss();
                }
            }
        });
    }

    /**
     * Shows the preview full screen, centered over the given view, and loads the gif.
     */
    public void show(View view){
        // preShow runs before the window is sized and shown.
        preShow();
        mWindow.setWidth(UILibUtils.getScreenRealWidth(context));
        // The anchor's context is cast to Activity, so an anchor from any other context throws
        // ClassCastException.
        mWindow.setHeight(UILibUtils.getScreenTotalHeight((Activity) view.getContext()));
        mWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        loadImage();
    }

    private void loadImage() {
        if(null != iv_gif_preview && null != emoji){
            GifDrawable gifFromResource = null;
            try {
                // The gif is decoded from the skin resources using the emoji's resource id. If
                // decoding throws IOException, the error is logged only in debug builds and the
                // view stays empty.
                gifFromResource = new GifDrawable(SkinCompatResources.getInstance().getSkinResources(),emoji.getResId());
                iv_gif_preview.setImageDrawable(gifFromResource);
            } catch (IOException e) {
                if(SDKLog.isDebugLoggable()){
                    SDKLog.e(TAG,e.toString());
                }
            }
        }
    }
}
