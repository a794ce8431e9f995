package com.zalnotra.tools;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zalnotra.R;

/**
 * Images of the classroom's current skin.
 */
public class SkinTool {
    private static SkinTool mInstance;

    public static synchronized SkinTool getmInstance() {
        if (mInstance == null) {
            mInstance = new SkinTool();
        }
        return mInstance;
    }

    /**
     * Puts the loading image into the view and keeps it turning.
     */
    public void setLoadingSkin(Context context, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(R.drawable.tk_loading);
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }
}
