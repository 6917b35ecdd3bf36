/*
 * Base for the pop-up award views. The constructor finds the child views under magic_award_root,
 * then calls bindListeners, which subclasses override to attach handlers. Showing is left to
 * subclasses. startDisplayTimer schedules dismiss on the main looper after getDisplayDuration
 * milliseconds, and dismiss hides the root and resets isShowing and currentStyle.
 */
package com.jalnoren.plugin.magicview.common;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import com.jalnoren.plugin.magicview.R;

/**
 * 魔法眼弹出view的基类：找到布局中的各个view，负责展示计时与关闭
 */
public class BaseMagicView {

    protected View rootView;
    //面板：激励图片与星星所在的容器
    protected View panelView;
    protected View imageView;
    protected View backgroundView;
    protected View characterView;
    protected View tipView;
    protected View lightView;
    protected View starView;

    protected boolean isShowing = false;

    //当前展示样式，0 为未展示
    protected int currentStyle = 0;
    /**
     * Nonzero because currentStyle 0 means nothing is shown.
     */
    protected final int awardStyle = 1;

    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable displayTimer = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public BaseMagicView(View contentView) {
        rootView = contentView.findViewById(R.id.magic_award_root);
        panelView = rootView.findViewById(R.id.magic_award_panel);
        imageView = rootView.findViewById(R.id.magic_award_image);
        backgroundView = rootView.findViewById(R.id.magic_award_background);
        characterView = rootView.findViewById(R.id.magic_award_character);
        tipView = rootView.findViewById(R.id.magic_award_tip);
        lightView = rootView.findViewById(R.id.magic_award_light);
        starView = rootView.findViewById(R.id.magic_award_star);
        // Because this runs inside the base constructor, subclass field initializers have not yet
        // run when an override executes.
        bindListeners();
    }

    public void bindListeners() {
    }

    //隐藏并结束展示
    public void dismiss() {
        // Removing the pending timer first means a direct dismiss is not followed by a second one
        // when the timer fires.
        handler.removeCallbacks(displayTimer);
        rootView.setVisibility(View.GONE);
        isShowing = false;
        currentStyle = 0;
    }

    //展示 getDisplayDuration() 毫秒后关闭
    public void startDisplayTimer() {
        // Restarting cancels the earlier timer, so a repeated call extends the display: calls at 0
        // and 2000 ms dismiss at 5000 ms.
        handler.removeCallbacks(displayTimer);
        handler.postDelayed(displayTimer, getDisplayDuration());
    }

    /**
     * Subclasses override this to change the 3000 ms default.
     */
    public int getDisplayDuration() {
        return 3000;
    }

    /**
     * No-op adapter, so callers override only the animation callbacks they need.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
