/*
 * Plays a character animation cut from one SVGA file. It queues frame-range beans and advances
 * through them as playback reaches each bean's end frame. loadAnimation parses the file once and
 * sets a static loaded flag. Every play path waits on that flag on a ThreadManager task, then
 * posts its view work to mainHandler. show, startPlayback and playTypedAnimation pick bean lists
 * from LittleFriendsAnimationProvider and pass them to playAnimations, which queues them and, when
 * pendingReset is set, stops tracked sounds and jumps to the first new bean.
 * AnimationCallback.onStep moves to the next bean, refills the queue with the default list when it
 * empties, plays sounds and posts gift messages. Worker threads and main-thread posts share
 * currentAnimation, animationQueue, pendingReset and soundIds.
 */
package com.jalnoren.plugin.magicview.littlefriends;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.magicview.R;
import com.jalnoren.plugin.magicview.busand4logo.BusAndForLogoState;
import com.jalnoren.plugin.magicview.campaign.award.CampaignAwardManager;
import com.jalnoren.plugin.magicview.campaign.bean.AwardBean;
import com.jalnoren.plugin.magicview.common.FestivalHelper;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.plugin.magicview.common.MagicViewSVGAAnimationBean;
import com.jalnoren.plugin.magicview.common.MagicViewSwitch;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.LittleFriendsRecommendAppBean;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppManager;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppState;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.MediaPlayerUtil;
import com.jalnoren.utils.NotchScreenUtil;
import com.jalnoren.utils.RxBus;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGAVideoSpriteEntity;
import com.superdo.magina.autolayout.util.LayoutUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jonathanfinerty.once.Once;

import org.jetbrains.annotations.NotNull;

/**
 * 描述：动画播放管理类
 */
public class LittleFriendsAnimator {
    /**
     * Hot-patch redirect checked by PatchProxy at the top of most methods here; when a patch
     * reports isSupported, the method returns at once, with the patch's result where it returns a
     * value, and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    //记录动画文件是否加载完成
    private static boolean animationLoaded = false;
    //SVGA文件的路径
    private final String svgaPath = "svga/qjqiqi_bones.svga";
    //神奇视图初始化后等待的时间
    private static final int INIT_WAIT_TIME = 2000;
    //记录是否是第一次打开APP的Key
    private final String newUserOpenKey = "show_new_user_first_open_animation";
    //记录是否展示全天随机动画的Key
    private final String openAnimationKey = "show_open_animation";
    //记录生日动画
    private final String birthdayTimeKey = "show_birthday_animation_time";
    //节日动画
    private final String festivalTimeKey = "show_festival_animation_time";
    //超过三天未登录动画
    private final String exceedThreeDayKey = "show_exceed_three_day_animation_time";
    //三天内未登录动画
    private final String withinThreeDayKey = "show_within_three_day_animation_time";
    //点击的Key
    private final String clickCheckKey = "little_friends_manger_click_repetition_check";
    /**
     * Transparent view over the animation that receives taps; its listener drops taps within 500
     * ms of the last one and only acts while the animation is running.
     */
    private View clickView;
    /**
     * Single SVGA view whose timeline is moved between bean frame ranges with stepToFrame; its
     * callback is the AnimationCallback created in the constructor.
     */
    private SVGAImageView svgaImageView;
    private LinearLayout container;
    private Context context;
    /**
     * Entity parsed by loadAnimation; it stays null until parsing completes, so every main-thread
     * post checks it before binding or playing.
     */
    private SVGAVideoEntity videoEntity;
    //动画队列
    private BlockingQueue<MagicViewSVGAAnimationBean> animationQueue = new LinkedBlockingQueue<>();
    //记录当前播放的动画
    private MagicViewSVGAAnimationBean currentAnimation;
    //控制动画是否切换
    private boolean pendingReset = false;
    /**
     * Set when a new play request starts and cleared in onStep once the current bean reaches its
     * end frame.
     */
    private boolean playing = false;
    /**
     * IDs returned by MediaPlayerUtil.playSound, kept so a reset in playAnimations or a
     * stopAndHide can stop every sound still running and then clear the list.
     */
    private List<Integer> soundIds = new LinkedList<>();
    /**
     * True only until the first show() that gets past the logo check; that call alone goes through
     * new-user and daily selection, and later calls play the default list.
     */
    private boolean firstOpen = true;
    /**
     * Set by onMagicViewInit inside the init window and consumed by the next main-thread post in
     * playAnimations, which then drops its whole batch.
     */
    private boolean skipNextPlay = false;
    /**
     * Used by playSound to skip sounds while the screen is off.
     */
    private PowerManager powerManager;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object; all view changes here go through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Needs a container holding both the SVGA view and the click view. It wires the frame callback
     * and the tap handler, and shifts the layout by the notch size when FestivalHelper reports
     * type 2 on a notched screen.
     */
    public LittleFriendsAnimator(LinearLayout container) {
        this.context = container.getContext();
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.container = container;
        svgaImageView = container.findViewById(R.id.little_friends_svga_image_view);
        clickView = container.findViewById(R.id.little_friends_svga_image_click_view);
        svgaImageView.setCallback(new AnimationCallback());
        clickView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "onClick(View)", new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                //防止频繁点击
                if (Once.beenDone(500L, clickCheckKey)) return;
                // Records this tap so the beenDone(500L, ...) check above ignores any further tap
                // within the next 500 ms.
                Once.markDone(clickCheckKey);
                UmengAnalytics.get().sendEvent("32EBDAB0A196669055FF54589757BE38");
                // Taps do nothing while a recommendation is on screen; the analytics event above
                // has already been sent by then.
                if (RecommendAppState.recommendShowing) {
                    return;
                }
                // Taps are ignored when nothing is animating; a gift bean hands off to a message,
                // and any other running bean switches to the type 21 list.
                if (svgaImageView.isAnimating()) {
                    // For a gift bean, the description prefix picks the message: "13" posts
                    // message 13 if a recommendation may be shown, and "15" posts message 15 if an
                    // award may be shown. Any other case falls through to type 21.
                    if (isGiftAnimation(currentAnimation)) {
                        String animationDesc = currentAnimation.animationDesc;
                        if (RecommendAppManager.getInstance().canShowRecommend() && animationDesc.startsWith("13")) {
                            //礼物
                            RxBus.get().post("MAGIC_VIEW",
                                    new MagicViewMessageBean(13, ""));
                            // The analytics event is sent only when a recommended app exists,
                            // because its appKey is the event value.
                            if (RecommendAppManager.getInstance().getRecommendApp() != null) {
                                //统计
                                UmengAnalytics.get().sendEventWithMap("C9116CB2FBF2512710C553264F111322"
                                        , "zmt"
                                        , RecommendAppManager.getInstance().getRecommendApp().appKey);
                                //Aiolos统计
                                AiolosAnalytics.get().recordEvent("C9116CB2FBF2512710C553264F111322", RecommendAppManager.getInstance().getRecommendApp().appKey);
                            }
                            return;
                        } else if (CampaignAwardManager.getInstance().canShowAward() && animationDesc.startsWith("15")) {
                            AwardBean awardBean = CampaignAwardManager.getInstance().getAward();
                            // With no award bean, the tap ends here and type 21 is not played
                            // either.
                            if (awardBean == null) {
                                return;
                            }
                            //统计
                            UmengAnalytics.get().sendEventWithMap("C9116CB2FBF2512710C553264F111322"
                                    , "hd"
                                    , awardBean.campaignCode);
                            //礼物
                            RxBus.get().post("MAGIC_VIEW",
                                    new MagicViewMessageBean(15, ""));
                            return;
                        }
                    }
                    // Reached for non-gift beans and for gift beans whose prefix or availability
                    // check failed; this replaces the queue because playTypedAnimation sets
                    // pendingReset.
                    playTypedAnimation(21, "");
                }

            }
        });
        if (FestivalHelper.getFestivalType() == 2) {
            if (NotchScreenUtil.hasNotch(context)) {
                LayoutUtil.adapterView4RL(container, 0, 0, 0, 0, NotchScreenUtil.getNotchUnitSize(context), 0);
            }
        }

    }

    /**
     * Gift detection is by animationName alone, against five fixed names; for example,
     * "qiqi_liwu5" is not among them and returns false.
     */
    private boolean isGiftAnimation(MagicViewSVGAAnimationBean currentAnimation) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{currentAnimation}, this, changeQuickRedirect, false, "do(MagicViewSVGAAnimationBean)", new Class[]{MagicViewSVGAAnimationBean.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        String animationName = currentAnimation.animationName;
        if ("qiqi_liwu1".equals(animationName)) {
            return true;
        } else if ("qiqi_liwu2".equals(animationName)) {
            return true;
        } else if ("qiqi_liwu3".equals(animationName)) {
            return true;
        } else if ("qiqi_liwu6".equals(animationName)) {
            return true;
        } else if ("qiqi_liwu4".equals(animationName)) {
            return true;
        } else {
            return false;
        }
    }

    //加载动画文件
    public void loadAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "do()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Parsing runs asynchronously; each instance that calls this parses the file again and
        // overwrites the shared flag and FPS.
        SVGAParser parser = new SVGAParser(context);
        parser.parse(svgaPath, new SVGAParser.ParseCompletion() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                if (PatchProxy.proxy(new Object[]{svgaVideoEntity}, this, changeQuickRedirect, false, "onComplete(SVGAVideoEntity)", new Class[]{SVGAVideoEntity.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The entity is stored before animationLoaded is set, and waitUntilLoaded polls
                // only the flag.
                videoEntity = svgaVideoEntity;
                videoEntity.setAntiAlias(true);
                // Publishes the file's frame rate to the provider, which builds the beans from it.
                LittleFriendsAnimationProvider.fps = videoEntity.getFPS();
                animationLoaded = true;
            }

            // On a parse error nothing is set, so every waitUntilLoaded call runs its full 60
            // seconds and returns false, and the play paths that call it give up.
            @Override
            public void onError() {
            }
        }, true);
    }

    //SVGA动画控件加载SVGAVideoEntity文件
    private void prepareView() {
        // Binds the entity and applies the on/off switch without queueing anything. show and
        // startPlayback call it first so the view is ready before their batch is posted.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "case()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ThreadManager.getInstance().run(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Blocks this worker task, not the UI thread, until the file is parsed; on timeout
                // the view is left unbound.
                if (!waitUntilLoaded()) return;
                mainHandler.post(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        if (videoEntity == null) return;
                        // Binds only while the view has no drawable, so later calls leave an
                        // already bound view in place.
                        if (svgaImageView.getDrawable() == null) {
                            svgaImageView.setVideoItem(videoEntity);
                        }
                        // Visibility follows MagicViewSwitch each time, so a switch turned off
                        // hides the view even after it has been bound.
                        if (MagicViewSwitch.isOpen()) {
                            container.setVisibility(View.VISIBLE);
                        } else {
                            container.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    //播放指定的动画队列
    public void playAnimations(List<MagicViewSVGAAnimationBean> animations) {
        // Appends a batch to the queue, or replaces the queue when pendingReset is set. The heavy
        // waiting runs on a ThreadManager task; the queue and view are changed only inside the
        // main-thread post.
        if (PatchProxy.proxy(new Object[]{animations}, this, changeQuickRedirect, false, "do(List)", new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // Null or empty lists return before any thread work, so pendingReset set by the caller
        // stays true until the next non-empty batch.
        if (animations == null || animations.size() <= 0) return;
        ThreadManager.getInstance().run(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Frame preparation for this batch runs in its own task, so it does not wait for
                // the load or the init window below. If the entity is still null at that moment,
                // updateSpriteFrames does nothing.
                ThreadManager.getInstance().run(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        updateSpriteFrames(animations);
                    }
                });
                // If parsing has not finished within 60 seconds, the batch is dropped.
                if (!waitUntilLoaded()) return;
                // Holds the batch until 2000 ms have passed since the view was initialised. For
                // example, with init at t=10000 and a call at t=10500, it spins until t=12000 and
                // then sleeps 200 ms more. If initMagicViewTime is 0, the loop ends at once.
                while (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < INIT_WAIT_TIME) {
                    Thread.yield();
                }

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        if (videoEntity == null) return;
                        // A skip flag set during the init window cancels exactly one batch and is
                        // cleared here.
                        if (skipNextPlay) {
                            skipNextPlay = false;
                            return;
                        }
                        if (svgaImageView.getDrawable() == null) {
                            svgaImageView.setVideoItem(videoEntity);
                        }
                        if (MagicViewSwitch.isOpen()) {
                            container.setVisibility(View.VISIBLE);
                        } else {
                            container.setVisibility(View.GONE);
                        }
                        //通知复位，清空动画队列
                        if (pendingReset) {
                            // Reset stops every tracked sound before the queue is cleared, so no
                            // earlier bean's sound plays over the new one.
                            if (svgaImageView != null) {
                                for (Integer soundId : soundIds) {
                                    MediaPlayerUtil.getInstance().stopSound(soundId);
                                }
                                soundIds.clear();
                            }
                            //清空动画队列
                            svgaImageView.stopAnimation();
                            // Clearing comes before addAll below, so after a reset the queue holds
                            // only this batch.
                            animationQueue.clear();
                        }
                        //加入动画队列
                        animationQueue.addAll(animations);
                        // Without a reset, the batch waits behind the queued beans and onStep
                        // reaches it later. With a reset, the first bean starts now, because the
                        // stopped view would produce no further steps.
                        if (pendingReset) {
                            //从动画队列取出第一个动画，处理声音
                            currentAnimation = animationQueue.poll();
                            if (currentAnimation == null) return;
                            // The second argument starts playback from the bean's start frame.
                            svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                            if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                playSound(currentAnimation.getSoundName());
                            }
                            // Cleared only after a bean was taken; if poll returned null the
                            // method returned above and the flag stays set.
                            pendingReset = false;
                        }
                        // Rebuilds sprite frame content for the beans still queued. The bean just
                        // taken was covered earlier by updateSpriteFrames.
                        initSpriteFrames();
                    }
                });
            }
        });
    }

    //暂停并隐藏
    public void stopAndHide() {
        // Posts the stop to the main thread; the visibility check runs before posting, so a second
        // call after the container is GONE does nothing.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "if()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (container.getVisibility() == View.GONE) return;
        mainHandler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Stopping, clearing the queue and calling initSpriteFrames on the now empty queue
                // passes an empty frame array to every sprite.
                if (svgaImageView != null) {
                    svgaImageView.stopAnimation();
                    animationQueue.clear();
                    initSpriteFrames();
                }
                // Sounds are tracked in soundIds so they can be stopped here. A sound started by
                // playSound but never recorded cannot be stopped this way.
                for (Integer soundId : soundIds) {
                    MediaPlayerUtil.getInstance().stopSound(soundId);
                }
                soundIds.clear();
                // Hiding comes last. onStep treats a GONE container as a stop signal, and
                // playSound refuses to start sounds while it is GONE.
                container.setVisibility(View.GONE);
            }
        });
    }

    //播放对应音乐
    private void playSound(String soundName) {
        // Sounds are skipped when the screen is off, when the container is GONE, or in game mode;
        // exceptions from the player are printed and swallowed.
        if (PatchProxy.proxy(new Object[]{soundName}, this, changeQuickRedirect, false, "do(String)", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!powerManager.isScreenOn()) return;
        try {
            if (container.getVisibility() == View.GONE) return;
            if (!PluginMagicView.isAtGame) {

                // Builds an asset path from the bean's sound name; for example, "hello" becomes
                // "sound/hello.mp3". The returned ID is kept so resets can stop it.
                int soundID = MediaPlayerUtil.getInstance().playSound("sound/" + soundName + ".mp3", false);
                soundIds.add(soundID);
            }
        } catch (Exception e) {
            System.out.println("===================");
            System.out.println("声音播放异常！");
            System.out.println("===================");
            e.printStackTrace();
        }
    }

    //等待视频文件加载完
    public static boolean waitUntilLoaded() {
        // Polls the static loaded flag, sleeping the calling thread between checks; the callers
        // here run it on ThreadManager tasks, not on the UI thread.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "for()", new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // 120 checks at 500 ms each give a limit of 60 seconds; interrupts are printed and still
        // count as a check.
        int count = 2 * 60;
        while (!animationLoaded && count > 0) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            count--;
        }
        // The result comes from the flag after the loop, so a load finishing during the last sleep
        // still returns true.
        if (animationLoaded) {
            return true;
        } else {
            return false;
        }
    }

    //神奇视图间隙停止
    public void onMagicViewInit() {
        // Stops and hides the view; inside the 2000 ms init window it also cancels the next queued
        // batch through skipNextPlay.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "int()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < INIT_WAIT_TIME) {
            skipNextPlay = true;
        }
        stopAndHide();
    }

    public void startPlayback() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "new()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Does nothing until PluginMagicView has recorded an init time.
        if (PluginMagicView.initMagicViewTime == 0) return;
        // Forces the default batch to replace whatever is queued instead of waiting behind it.
        pendingReset = true;
        prepareView();
        playAnimations(LittleFriendsAnimationProvider.getInstance().getDefaultAnimations());
    }

    /**
     * Same effect as onMagicViewInit: stop, hide, and possibly skip the next batch.
     */
    public void restart() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "try()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        onMagicViewInit();
    }


    //显示全天动画
    public void show() {
        // Entry point for showing the character. When the switch is off it only hides the view.
        // Otherwise it prepares the view and, on a worker task, picks a batch by logo state, first
        // open or recent init.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "byte()", new Class[0], Void.TYPE).isSupported) {
            return;
        }

        if (!MagicViewSwitch.isOpen()) {
            container.setVisibility(View.GONE);
            return;
        }
        prepareView();
        ThreadManager.getInstance().run(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Runs before the wait, so sprite frames are rebuilt from whatever is already
                // queued.
                initSpriteFrames();
                if (!waitUntilLoaded()) return;
                // While the logo state is showing, the defaults are played and daily selection is
                // skipped; the flag is cleared 500 ms later on the main thread, so a show() inside
                // that gap takes this path again.
                if (BusAndForLogoState.isShowing) {
                        pendingReset = true;
                        playAnimations(LittleFriendsAnimationProvider.getInstance().getDefaultAnimations());
                        mainHandler.postDelayed(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                BusAndForLogoState.isShowing = false;
                            }
                        }, 500);
                    return;
                } else {
                    BusAndForLogoState.isShowing = false;
                }
                // Every later branch replaces the queue, because each ends in playAnimations with
                // pendingReset set.
                pendingReset = true;
                playing = true;
                animationQueue.clear();
                // firstOpen is cleared before either choice, so even a first-install run leaves
                // later show() calls to the default branch.
                if (firstOpen) {
                    firstOpen = false;
                    //新用户首次打开时播放新用户动画
                    if (!Once.beenDone(0, newUserOpenKey)) {
                        // The new-user batch plays once; marking the key done means later first
                        // opens go to selectDailyAnimation instead.
                        playAnimations(LittleFriendsAnimationProvider.getInstance().getNewUserAnimations());
                        Once.markDone(newUserOpenKey);
                        return;
                    }
                    selectDailyAnimation();
                } else {
                    // Within 3000 ms of init, a current bean named in one of the three checks
                    // below is left running, and no default batch replaces it.
                    if (System.currentTimeMillis() - PluginMagicView.initMagicViewTime < 3000 && currentAnimation != null) {
                        if ("qiqi_pt_shuohua_2".equals(currentAnimation.animationName)) {
                            return;
                        } else if ("qiqi_gx_shuohua_2".equals(currentAnimation.animationName)) {
                            return;
                        } else if ("qiqi_wq_shuohua_2".equals(currentAnimation.animationName)) {
                            return;
                        }
                    }
                    playAnimations(LittleFriendsAnimationProvider.getInstance().getDefaultAnimations());
                }
            }
        });
    }

    //根据日期和时间选择播放的动画
    private void selectDailyAnimation() {
        // Picks at most one batch per open, checked in this order: birthday, festival, over three
        // days away, over one day away, then time of day. It does nothing once Once reports the
        // open key done for scope 2, which it marks below.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "char()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!Once.beenDone(2, openAnimationKey)) {
            // Starts at now, so a missing or unreadable last time gives a gap of 0 and neither
            // absence branch fires.
            long lastPlayTime = System.currentTimeMillis();
            //获取上次播放时间
            if (App.writeSDCard) {
                // The stored value defaults to the current time, and a parse failure keeps now, so
                // both cases again give a gap of 0.
                String time = KeyChainUtil.get().getKeyChain(openAnimationKey, "" + System.currentTimeMillis());
                try {
                    lastPlayTime = Long.parseLong(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Saves this open's time for the next comparison, after the previous value has
                // been read.
                KeyChainUtil.get().setKeyChain(openAnimationKey, "" + System.currentTimeMillis());
            } else {
                Date date = Once.lastDone(openAnimationKey);
                if (date != null) {
                    lastPlayTime = date.getTime();
                }
            }
            // Clearing before marking makes lastDone report this open the next time round.
            Once.clearDone(openAnimationKey);
            Once.markDone(openAnimationKey);

            //生日动画
            if (FestivalHelper.isBirthday() && isNotShownToday(birthdayTimeKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(birthdayTimeKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(birthdayTimeKey);
                }
                playAnimations(LittleFriendsAnimationProvider.getInstance().getBirthdayAnimations());
                return;
            }
            //节日动画
            int festivalCode = FestivalHelper.getFestivalCode();
            // A code of 0 means no festival; any other code selects the festival batch, at most
            // once a day.
            if (festivalCode != 0 && isNotShownToday(festivalTimeKey)) {
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(festivalTimeKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(festivalTimeKey);
                }
                playAnimations(LittleFriendsAnimationProvider.getInstance().getFestivalAnimations(festivalCode));
                return;
            }

            //超过三天未登录播放动画
            if (System.currentTimeMillis() - lastPlayTime > 3 * 24 * 60 * 60 * 1000 && isNotShownToday(exceedThreeDayKey)) {//m秒
                if (App.writeSDCard) {
                    KeyChainUtil.get().setKeyChain(exceedThreeDayKey, "" + System.currentTimeMillis());
                } else {
                    Once.markDone(exceedThreeDayKey);
                }
                playAnimations(LittleFriendsAnimationProvider.getInstance().getExceedThreeDayAnimations());
                return;
            }
            //超过一天未登录播放动画
            if (System.currentTimeMillis() - lastPlayTime > 1 * 24 * 60 * 60 * 1000) {//m秒
                // Anything past one day returns here even when the batch was already shown today,
                // so time-of-day animations never follow a gap of over a day.
                if (isNotShownToday(withinThreeDayKey)) {
                    if (App.writeSDCard) {
                        KeyChainUtil.get().setKeyChain(withinThreeDayKey, "" + System.currentTimeMillis());
                    } else {
                        Once.markDone(withinThreeDayKey);
                    }
                    playAnimations(LittleFriendsAnimationProvider.getInstance().getWithinThreeDayAnimations());
                }
                return;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            //早晨动画
            int hour = calendar.get(Calendar.HOUR_OF_DAY);//时
            // 6:00 to 8:59 plays the morning batch.
            if (hour >= 6 && hour < 9) {
                playAnimations(LittleFriendsAnimationProvider.getInstance().getMorningAnimations());
                return;
            }

            int minute = calendar.get(Calendar.MINUTE);//分
            // 11:00 to 12:30 inclusive plays getNoonAnimations. 12:31 and every other hour fall
            // to getNightAnimations.
            if ((hour == 11) || (hour == 12 && minute <= 30)) {
                playAnimations(LittleFriendsAnimationProvider.getInstance().getNoonAnimations());
            } else {
                playAnimations(LittleFriendsAnimationProvider.getInstance().getNightAnimations());
            }
        }

    }

    //今天是否还未展示
    private boolean isNotShownToday(String keyChain) {
        // Returns true when the key has no recorded time, or when the recorded time falls on a
        // different calendar date in the default time zone. For example, 23:50 recorded and 00:10
        // the next day gives true.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{keyChain}, this, changeQuickRedirect, false, "if(String)", new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }

        long lastPlayTime = 0;
        boolean isDifferentDate = true;
        if (App.writeSDCard) {
            // A missing key gives "0", and an unparsable value leaves 0, so both count as never
            // shown.
            String lastShowTime = KeyChainUtil.get().getKeyChain(keyChain, "0");
            try {
                lastPlayTime = Long.parseLong(lastShowTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Date lastDate = Once.lastDone(keyChain);
            if (lastDate != null) {
                lastPlayTime = lastDate.getTime();
            }
        }
        if (lastPlayTime == 0) {//First Play
            isDifferentDate = true;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(lastPlayTime));
            int lastPlayYear = calendar.get(Calendar.YEAR);//年
            int lastPlayMonth = calendar.get(Calendar.MONTH) + 1;//月
            int lastPlayDay = calendar.get(Calendar.DATE);//日
            calendar.setTime(new Date(System.currentTimeMillis()));
            int nowYear = calendar.get(Calendar.YEAR);//年
            int nowMonth = calendar.get(Calendar.MONTH) + 1;//月
            int nowDay = calendar.get(Calendar.DATE);//日

            // Year, month and day are all compared, so the same day in a different month or year
            // still counts as a different date.
            isDifferentDate = lastPlayYear != nowYear || lastPlayMonth != nowMonth || lastPlayDay != nowDay;
        }
        return isDifferentDate;
    }

    //根据类型播放动画
    public void playTypedAnimation(int eventType, String eventData) {
        // Maps an event code to a provider batch and plays it as a replacement for the current
        // queue. Game mode ignores every code.
        if (PatchProxy.proxy(new Object[]{eventType, eventData}, this, changeQuickRedirect, false, "do(int,String)", new Class[]{int.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (PluginMagicView.isAtGame) {
            return;
        }
        // These flags are set before the switch, so a code with no case leaves pendingReset true
        // for the next non-empty batch.
        pendingReset = true;
        playing = true;
        switch (eventType) {
            case 1:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getDefaultAnimations());
                break;
            case 8:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType8Animations());
                break;
            case 9:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType9Animations());
                break;
            case 10:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType10Animations());
                break;
            case 11:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType11Animations());
                break;
            case 12://根据名字来播放动画
                // eventData is passed through as the animation name.
                playAnimations(LittleFriendsAnimationProvider.getInstance().getNamedAnimations(eventData));
                break;
            case 13://推荐应用
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType13Animations());
                break;
            case 14://自定义文字
                // eventData is passed through as the custom text.
                playAnimations(LittleFriendsAnimationProvider.getInstance().getTextAnimations(eventData));
                break;
            case 15:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType15Animations());
                break;
            case 21:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType21Animations());
                break;
            case 25:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType25Animations());
                break;
            case 26:
                playAnimations(LittleFriendsAnimationProvider.getInstance().getType26Animations());
                break;
        }
    }

    //初始化动画的精灵帧内容
    private void initSpriteFrames() {
        // On a worker task, collects every frame from the start to the end of each queued bean
        // into a sorted set without duplicates. For example, 10–12 and 11–14 give 10 to 14. The
        // array is then passed to every sprite.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "else()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ThreadManager.getInstance().run(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                Set<Integer> frames = new TreeSet<>();
                for (MagicViewSVGAAnimationBean b : animationQueue) {
                    for (int i = b.startFrame; i <= b.endFrame; i++) {
                        frames.add(i);
                    }
                }
                if (videoEntity != null) {
                    // Skipped while the entity is null, so calls made before parsing finishes
                    // prepare nothing.
                    Integer[] frameArray = frames.toArray(new Integer[0]);
                    for (SVGAVideoSpriteEntity sp : videoEntity.getSprites()) {
                        sp.initFramesContent(frameArray);
                    }
                }
            }
        });

    }

    //更新动画的精灵帧内容
    private void updateSpriteFrames(List<MagicViewSVGAAnimationBean> animations) {
        // Same union as initSpriteFrames, but taken from the incoming list before it is queued and
        // passed to each sprite's unremoveOldFrameInitFramesContent. It runs on the caller's
        // thread.
        if (PatchProxy.proxy(new Object[]{animations}, this, changeQuickRedirect, false, "if(List)", new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        Set<Integer> frames = new TreeSet<>();
        for (MagicViewSVGAAnimationBean b : animations) {
            for (int i = b.startFrame; i <= b.endFrame; i++) {
                frames.add(i);
            }
        }
        if (videoEntity != null) {
            Integer[] frameArray = frames.toArray(new Integer[0]);
            for (SVGAVideoSpriteEntity sp : videoEntity.getSprites()) {
                sp.unremoveOldFrameInitFramesContent(frameArray);
            }
        }
    }

    //动画的回调监听
    private class AnimationCallback implements SVGACallback {
        /**
         * onStep is the only code here that moves to the next bean; the other callbacks are empty.
         */
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        //每一帧动画播放完成回调
        public void onStep(final int frame, double percentage) {
            // Each frame step either hands bean advancement to the main thread, or stops
            // everything when the main screen is not current or the view is hidden.
            if (PatchProxy.proxy(new Object[]{frame, new Double(percentage)}, this, changeQuickRedirect, false, "onStep(int,double)", new Class[]{int.class, double.class}, Void.TYPE).isSupported) {
                return;
            }

            //仅在主界面且控件可见时继续播放
            if (App.get() != null && App.get().curActivity != null
                    && "com.sinyee.jalnoren.Main".equals(App.get().curActivity.getLocalClassName())
                    && container.getVisibility() != View.GONE) {
                // With a current bean, the post advances only once the bean's end frame is
                // reached; with none, it starts the default list.
                if (currentAnimation != null) {
                    mainHandler.post(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;
                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            // Steps before the end frame are ignored. For example, for a bean
                            // covering 30–45, frame 44 returns and frame 45 moves on. The check
                            // reads currentAnimation at run time, not at the time of the step.
                            if (frame < currentAnimation.endFrame) {
                                return;
                            }
                            // The finished bean's callback runs before the next bean is taken.
                            currentAnimation.executeAnimationEndCallback();
                            currentAnimation = animationQueue.poll();
                            if (playing) {
                                playing = false;
                            }
                            if (currentAnimation == null) {//动画播放完毕,回到默认动画
                                // An empty queue is refilled with the default list, and the
                                // pending award state is cleared.
                                animationQueue.addAll(LittleFriendsAnimationProvider.getInstance().getDefaultAnimations());
                                currentAnimation = animationQueue.poll();
                                CampaignAwardManager.getInstance().awardPending = false;
                            }
                            // If the default list is also empty, the view stops and hides instead
                            // of staying on the last frame.
                            if (currentAnimation == null) {
                                stopAndHide();
                                return;
                            }
                            // Jumping to the new bean's start frame keeps playback going; its
                            // sound starts alongside it.
                            svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                            //播放音乐
                            if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                playSound(currentAnimation.getSoundName());
                            }
                            // The recommended app is marked shown when its gift bean starts,
                            // clicked or not. Type 999 uses its own Once key; other types store a
                            // timestamp or a Once mark, depending on App.writeSDCard.
                            if ("qiqi_liwu1".equals(currentAnimation.animationName) && "13gift".equals(currentAnimation.animationDesc)) {
                                //显示过推荐App即算done，无论点击不点击
                                LittleFriendsRecommendAppBean bean = RecommendAppManager.getInstance().getRecommendApp();
                                if (bean != null && bean.recommendType == 999) {
                                    Once.markDone("show_little_friends_super_recommend_app");
                                } else if (App.writeSDCard) {
                                    KeyChainUtil.get().setKeyChain("show_little_friends_recommend_app", "" + System.currentTimeMillis());
                                } else {
                                    Once.markDone("show_little_friends_recommend_app");
                                }
                                //统计
                                UmengAnalytics.get().sendEventWithMap("78936E64EDCE75979DE047BAA6BA96B1"
                                        , "zmt"
                                        , bean == null ? "" : bean.appKey);
                                //Aiolos统计
                                AiolosAnalytics.get().recordEvent("78936E64EDCE75979DE047BAA6BA96B1");
                            }
                            if ("qiqi_liwu1".equals(currentAnimation.animationName) && "15gift".equals(currentAnimation.animationDesc)) {
                                AwardBean awardBean = CampaignAwardManager.getInstance().getAward();
                                // A missing award only skips the award event; the bean itself is
                                // already playing.
                                if (awardBean == null) {
                                    return;
                                }
                                //统计
                                UmengAnalytics.get().sendEventWithMap("78936E64EDCE75979DE047BAA6BA96B1"
                                        , "hd"
                                        , awardBean.campaignCode);
                            }
                            // This gift bean posts message 15 as soon as it starts, without a tap.
                            if ("qiqi_liwu2".equals(currentAnimation.animationName) && "15gift".equals(currentAnimation.animationDesc)) {
                                RxBus.get().post("MAGIC_VIEW",
                                        new MagicViewMessageBean(15, ""));
                            }
                        }
                    });
                } else {
                    // Nothing has been taken from the queue yet, for example right after a bind,
                    // so the default list is started here.
                    mainHandler.post(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            animationQueue.addAll(LittleFriendsAnimationProvider.getInstance().getDefaultAnimations());
                            currentAnimation = animationQueue.poll();
                            CampaignAwardManager.getInstance().awardPending = false;
                            if (currentAnimation == null) {
                                stopAndHide();
                                return;
                            }
                            svgaImageView.stepToFrame(currentAnimation.startFrame, true);
                            //播放音乐
                            if (!TextUtils.isEmpty(currentAnimation.getSoundName())) {
                                playSound(currentAnimation.getSoundName());
                            }
                        }
                    });
                }
            } else {
                // Leaving the main screen or hiding the container stops and hides on the next
                // step; inside the init window this also cancels the next batch.
                onMagicViewInit();
            }
        }

        @Override
        //视频播放完成
        public void onFinished() {
        }

        @Override
        //视频重复播放
        public void onRepeat() {

        }

        @Override
        public void onPause() {

        }
    }
}
