/*
 * Shows a full-screen campaign award overlay and then animates it away toward the campaign entry
 * view. showAward takes the current award from CampaignAwardManager, loads its local image,
 * applies the layout and starts the base display timer. It also asks the manager to claim the
 * award and sends an analytics event. dismiss fades the background and characters while scaling
 * and moving the image onto the entry view's centre, and calls the base dismiss only when that
 * animation ends. The dismissed flag gates dismiss: showAward sets it, and getDisplayDuration or
 * the end of the fly animation clears it.
 */
package com.jalnoren.plugin.magicview.campaign.award;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.jalnoren.managers.MainViewActivatingManager;
import com.jalnoren.plugin.magicview.campaign.bean.AwardBean;
import com.jalnoren.plugin.magicview.common.BaseMagicView;
import com.jalnoren.umeng.UmengAnalytics;
import com.superdo.magina.autolayout.util.LayoutUtil;

import java.io.File;

/**
 * 活动激励的展示view
 */

public class AwardView extends BaseMagicView {

    /**
     * The award on screen, read from the manager at each showAward; its campaignCode goes into the
     * analytics event.
     */
    protected AwardBean award;
    //为true时表示激励正在展示或正在执行消失动画
    boolean dismissed = false;

    /**
     * One value in milliseconds shared by the fade and fly animations, so the background reaches
     * full transparency just as the image lands.
     */
    private static final int animDuration = 1000;

    public AwardView(View contentView) {
        super(contentView);
    }

    @Override
    public void bindListeners() {
        // This tap-to-dismiss listener lasts only until showAward installs its own listener on
        // rootView, so taps do not dismiss an award while it is shown.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AwardView.this.dismiss();
            }
        });
    }

    public void showAward() {
        //已经在展示中，则不重复展示
        if (isShowing) {
            return;
        }
        award = CampaignAwardManager.getInstance().getAward();
        // With no award or no image path there is nothing to draw, so the base dismiss runs and
        // the flags below are left untouched.
        if (award == null || TextUtils.isEmpty(award.localImgPath)) {
            //激励为空，不用展示
            super.dismiss();
            return;
        }
        setupLayout();
        rootView.setVisibility(View.VISIBLE);
        // A listener that does nothing still makes rootView clickable, so taps on the dim overlay
        // are consumed instead of reaching views underneath or calling dismiss.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        panelView.setOnClickListener(null);
        isShowing = true;

        // This blocks dismiss until getDisplayDuration or the end of the fly animation sets it
        // back to false.
        dismissed = true;

        File localFile = new File(award.localImgPath);
        // This check runs after isShowing and the layout are already set. applyAward(null) clears
        // the stale award and starts a new request, which downloads the image again.
        if (!localFile.exists()) {
            super.dismiss();
            //图片已不在，放弃这个激励并重新请求（会重新下载图片）
            CampaignAwardManager.getInstance().applyAward(null);
            return;
        }

        Bitmap rcvAwardImg = null;
        // Decode failures are only printed, so the timer, scene change and receiveAward below
        // still run even when the image could not be set.
        try {
            rcvAwardImg = BitmapFactory.decodeFile(localFile.getPath());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(rcvAwardImg);
            imageView.setBackgroundDrawable(bitmapDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        startDisplayTimer();
        MainViewActivatingManager.intoOtherScene("陪伴式页面");
        // receiveAward makes the manager drop this award once the server replies or the call
        // fails, so a later showAward needs a newly fetched award.
        CampaignAwardManager.getInstance().receiveAward();

        UmengAnalytics.get().sendEventWithMap("46E631384852DB860230AD9FE49D8944", "hd", award.campaignCode);
    }

    private void setupLayout() {
        // A 480×480 size in the layout helper's design units, which it adapts to the screen.
        LayoutUtil.adapterView4RL(imageView, 480f, 480f);

        // Alpha 0xcc is 204, the value fadeOutBackground starts from, so the fade begins at
        // exactly this tint.
        rootView.setBackgroundColor(Color.parseColor("#cc000000"));
        currentStyle = awardStyle;

        backgroundView.setVisibility(View.VISIBLE);
        characterView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        lightView.setVisibility(View.VISIBLE);
        starView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // A second call while the exit animation runs, or before the display time has begun,
        // returns here so the animations are not restarted.
        if (dismissed) {
            return;
        }
        dismissed = true;

        // The light and star animations are cleared first so they do not keep running on views
        // that are being hidden.
        lightView.clearAnimation();
        starView.clearAnimation();
        tipView.setVisibility(View.GONE);
        lightView.setVisibility(View.GONE);
        starView.setVisibility(View.GONE);

        fadeOutBackground();
        flyToIcon();
    }

    //结束时背景渐变
    private void fadeOutBackground() {
        AlphaAnimation ani = new AlphaAnimation(1f, 0f);
        ani.setDuration(animDuration);
        // Fill-after keeps the background and character views transparent between the end of the
        // fade and the fly listener setting them to GONE.
        ani.setFillAfter(true);

        backgroundView.startAnimation(ani);
        characterView.startAnimation(ani);

        // It animates the alpha byte of the root background from 204 (0xcc) to 0 over the same
        // second as the other animations.
        ValueAnimator mValueAnimator = ValueAnimator.ofInt(204, 0);
        mValueAnimator.setDuration(animDuration);
        mValueAnimator.start();
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                // The alpha hex plus six zeros forms an ARGB string. For 12 that gives "c000000",
                // which is seven characters and is padded to "0c000000". For 0 it becomes
                // "00000000", and for 204 it is "cc000000" unchanged.
                String hexStr = Integer.toHexString(currentValue) + "000000";
                if (hexStr.length() < 8) {
                    hexStr = "0" + hexStr;
                }
                rootView.setBackgroundColor(Color.parseColor("#" + hexStr));
            }
        });
    }

    //结束时飞到图标上
    private void flyToIcon() {
        // Without an entry view nothing flies and superDismiss is not reached from here.
        if (CampaignAwardManager.getInstance().getView() == null) {
            return;
        }
        // Centres in window coordinates for both views, so their difference is the distance the
        // image must travel.
        int[] viewPos = new int[2];
        CampaignAwardManager.getInstance().getView().getLocationInWindow(viewPos);
        viewPos[0] += CampaignAwardManager.getInstance().getView().getWidth() / 2;
        viewPos[1] += CampaignAwardManager.getInstance().getView().getHeight() / 2;

        int[] awardPos = new int[2];
        imageView.getLocationInWindow(awardPos);
        awardPos[0] += imageView.getWidth() / 2;
        awardPos[1] += imageView.getHeight() / 2;

        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(animDuration);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        // Example: entry centre (100, 200) and image centre (540, 960) give a move of (-440,
        // -760). The scale shrinks the image to nothing about its own centre while it moves.
        TranslateAnimation toIcon = new TranslateAnimation(0, viewPos[0] - awardPos[0], 0, viewPos[1] - awardPos[1]);
        toIcon.setDuration(animDuration);
        toIcon.setFillAfter(true);
        animationSet.addAnimation(toIcon);

        animationSet.setAnimationListener(new BaseMagicView.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.clearAnimation();
                backgroundView.invalidate();
                backgroundView.setVisibility(View.GONE);

                characterView.clearAnimation();
                characterView.invalidate();
                characterView.setVisibility(View.GONE);

                // The base dismiss runs only after the views are hidden. dismissed is cleared last
                // so another dismiss cannot start during the teardown.
                superDismiss();

                dismissed = false;
            }
        });
        imageView.startAnimation(animationSet);
    }

    //供结束动画监听者调用父类的dismiss
    private void superDismiss() {
        super.dismiss();
    }

    @Override
    public int getDisplayDuration() {
        // It reports a display time of 3000 ms and clears dismissed, which allows a later dismiss
        // call to run the exit animation.
        dismissed = false;
        return 3000;
    }


}
