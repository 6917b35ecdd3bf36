package com.superdo.magina.autolayout.util;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the magina auto-layout library: sizes and margins given in design units
 * (a 1920-unit-wide design) are scaled to the screen and set on a view inside a RelativeLayout.
 */
public class LayoutUtil {
    private static final float DESIGN_WIDTH = 1920f;

    public static void adapterView4RL(View view, float width, float height) {
        RelativeLayout.LayoutParams params = params(view);
        params.width = (int) (width * scale(view));
        params.height = (int) (height * scale(view));
        view.setLayoutParams(params);
    }

    public static void adapterView4RL(View view, float width, float height, float left, float top, float right, float bottom) {
        RelativeLayout.LayoutParams params = params(view);
        float scale = scale(view);
        if (width > 0) {
            params.width = (int) (width * scale);
        }
        if (height > 0) {
            params.height = (int) (height * scale);
        }
        params.setMargins((int) (left * scale), (int) (top * scale), (int) (right * scale), (int) (bottom * scale));
        view.setLayoutParams(params);
    }

    private static RelativeLayout.LayoutParams params(View view) {
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            return (RelativeLayout.LayoutParams) view.getLayoutParams();
        }
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private static float scale(View view) {
        return view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
