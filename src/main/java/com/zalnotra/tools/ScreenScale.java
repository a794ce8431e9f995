package com.zalnotra.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Layouts are drawn for a 1280x720 screen. init works out how much this screen differs, and
 * scaleView resizes a view tree by that factor: fixed sizes, margins, paddings and text sizes.
 * A view is scaled once; asking again leaves it as it is.
 */
public class ScreenScale {
    private static final String TAG = "ScreenScale";
    private static final int DESIGN_LONG_SIDE = 1280;
    private static final int DESIGN_SHORT_SIDE = 720;

    private static float scale = 1f;
    private static boolean initialized = false;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        if (longSide <= 0 || shortSide <= 0) {
            scale = 1f;
        } else {
            scale = Math.min((float) longSide / DESIGN_LONG_SIDE, (float) shortSide / DESIGN_SHORT_SIDE);
        }
        initialized = true;
    }

    /**
     * name only tells the log which screen was scaled.
     */
    public static void scaleView(View view, String name) {
        if (view == null) {
            return;
        }
        if (!initialized) {
            init(view.getContext());
        }
        Log.d(TAG, "scale " + name + " by " + scale);
        scaleTree(view);
    }

    private static void scaleTree(View view) {
        if (view.getTag(com.zalnotra.R.id.tk_scaled) == null) {
            view.setTag(com.zalnotra.R.id.tk_scaled, Boolean.TRUE);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                if (lp.width > 0) {
                    lp.width = scaled(lp.width);
                }
                if (lp.height > 0) {
                    lp.height = scaled(lp.height);
                }
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(scaled(mlp.leftMargin), scaled(mlp.topMargin), scaled(mlp.rightMargin),
                            scaled(mlp.bottomMargin));
                }
                view.setLayoutParams(lp);
            }
            view.setPadding(scaled(view.getPaddingLeft()), scaled(view.getPaddingTop()),
                    scaled(view.getPaddingRight()), scaled(view.getPaddingBottom()));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleTree(group.getChildAt(i));
            }
        }
    }

    private static int scaled(int px) {
        return Math.round(px * scale);
    }
}
