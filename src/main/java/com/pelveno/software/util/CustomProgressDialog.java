/*
 * Shows a title-less dialog with text and a frame animation. The animation runs only while the
 * dialog is visible: it starts in onStart and stops in onStop.
 */
package com.pelveno.software.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelveno.software.activity.R;

/**
 * 加载中对话框：帧动画加提示文字
 */
public class CustomProgressDialog extends Dialog {
    private final AnimationDrawable animation;

    public CustomProgressDialog(Context context, String text, int animRes) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        ((TextView) findViewById(R.id.progress_text)).setText(text);
        ImageView image = (ImageView) findViewById(R.id.progress_anim);
        image.setBackgroundResource(animRes);
        // animRes must be an animation-list drawable; otherwise this cast throws
        // ClassCastException.
        animation = (AnimationDrawable) image.getBackground();
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animation.start();
    }

    @Override
    protected void onStop() {
        animation.stop();
        super.onStop();
    }
}
