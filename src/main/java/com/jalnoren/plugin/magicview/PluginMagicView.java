/*
 * initMagicView sizes the character views and starts the character animator. It then requests the
 * campaign list (and the pending reward only after that finishes) and the recommended app. It also
 * subscribes to the MAGIC_VIEW bus: type 15 shows the award view, 13 opens the recommended app,
 * and other types go to the animator. onMainResume and onMainPause, driven by the main screen,
 * decide whether a gift animation plays. onGameplayScene hides the character while a game runs.
 * Public static fields expose timing and in-game state to other classes.
 */
package com.jalnoren.plugin.magicview;

import android.app.Activity;
import android.widget.LinearLayout;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.magicview.campaign.award.AwardView;
import com.jalnoren.plugin.magicview.campaign.award.CampaignAwardManager;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManager;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.plugin.magicview.littlefriends.LittleFriendsAnimator;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppBean;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppManager;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppState;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.RxBus;
import com.superdo.magina.autolayout.util.LayoutUtil;

/**
 * 神奇视图插件：主界面左下角的小伙伴角色、活动激励和推荐应用
 */
public class PluginMagicView extends BasePlugin {
    //神奇视图初始化的时间
    public static long initMagicViewTime;
    //在游戏中时为true，回到主界面时复位
    public static boolean isAtGame;

    //同一时间只保留一个 MAGIC_VIEW 监听（主界面重建时替换）
    private static RxBus.Listener busListener;

    private LittleFriendsAnimator littleFriendsAnimator;
    private AwardView awardView;

    //在主界面 setContentView 之后调用
    public void initMagicView(Activity main) {
        // These lookups assume main's content view contains the listed ids.
        LinearLayout container = main.findViewById(R.id.little_friends_container);
        //角色大小（设计单位）
        LayoutUtil.adapterView4RL(main.findViewById(R.id.little_friends_svga_image_view), 320, 400);
        LayoutUtil.adapterView4RL(main.findViewById(R.id.little_friends_svga_image_click_view), 240, 320);
        // A new animator is created on every call, replacing any earlier one; it loads before show
        // is called.
        littleFriendsAnimator = new LittleFriendsAnimator(container);
        littleFriendsAnimator.loadAnimation();
        initMagicViewTime = System.currentTimeMillis();
        littleFriendsAnimator.show();

        awardView = new AwardView(main.findViewById(R.id.magic_award_root));
        CampaignAwardManager.getInstance().setView(main.findViewById(R.id.campaign_entry_icon));
        // requestAward runs on the main thread after the campaign list call finishes, whether it
        // succeeded or failed, so on success the list and reward switch are stored first.
        CampaignManager.getInstance().requestCampaigns(new Runnable() {
            @Override
            public void run() {
                CampaignAwardManager.getInstance().requestAward();
            }
        });
        // Runs alongside the campaign request; its result arrives asynchronously, so
        // canShowRecommend may still be false on an early resume.
        RecommendAppManager.getInstance().requestRecommendApp();

        // Removes the listener left by a previous initMagicView, so a recreated main screen does
        // not handle each event twice.
        if (busListener != null) {
            RxBus.get().unregister("MAGIC_VIEW", busListener);
        }
        busListener = new RxBus.Listener() {
            @Override
            public void onEvent(Object event) {
                // Events of any other class on this channel are ignored.
                if (!(event instanceof MagicViewMessageBean)) {
                    return;
                }
                MagicViewMessageBean message = (MagicViewMessageBean) event;
                // For example, type 21 with its data falls through to playTypedAnimation.
                if (message.type == 15) {
                    awardView.showAward();
                } else if (message.type == 13) {
                    openRecommendApp();
                } else {
                    littleFriendsAnimator.playTypedAnimation(message.type, message.data);
                }
            }
        };
        RxBus.get().register("MAGIC_VIEW", busListener);
    }

    //打开推荐应用（已安装则启动，否则去应用市场）
    private void openRecommendApp() {
        LittleFriendsRecommendAppBean app = RecommendAppManager.getInstance().getRecommendApp();
        // Does nothing until requestRecommendApp has succeeded at least once.
        if (app == null) {
            return;
        }
        // Set before launching; cleared on the next onMainResume.
        RecommendAppState.recommendShowing = true;
        ApkUtil.openApp(app.packageName);
    }

    /**
     * Runs on every main-screen resume. isAtGame is reset even before initMagicView, and without
     * an animator nothing else happens.
     */
    public void onMainResume() {
        isAtGame = false;
        RecommendAppState.recommendShowing = false;
        if (littleFriendsAnimator == null) {
            return;
        }
        littleFriendsAnimator.show();
        CampaignAwardManager award = CampaignAwardManager.getInstance();
        award.checkResumeTime();
        // The award gift takes priority. While awardPending stays true, later resumes do not queue
        // another type 15 animation. Otherwise the recommend gift plays if allowed, so at most one
        // gift is queued per resume.
        if (award.canShowAward() && !award.awardPending) {
            award.awardPending = true;
            littleFriendsAnimator.playTypedAnimation(15, "");
        } else if (RecommendAppManager.getInstance().canShowRecommend()) {
            littleFriendsAnimator.playTypedAnimation(13, "");
        }
    }

    public void onMainPause() {
        // Paired with award.checkResumeTime() in onMainResume.
        CampaignAwardManager.getInstance().markPauseTime();
    }

    @Override
    public void onGameplayScene() {
        // Can be called before initMagicView; the null check covers that case.
        isAtGame = true;
        if (littleFriendsAnimator != null) {
            littleFriendsAnimator.stopAndHide();
        }
    }
}
