/*
 * Frames advance by Handler posts of 1000/FPS whole milliseconds (20 fps gives 50 ms per frame),
 * whereas the library's view drives playback with an Android animator; this stub also never calls
 * onPause or onFinished, so only onStep and onRepeat ever reach the callback.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGAPlayer library's SVGAImageView. It does not render the file's art: it
 * draws one plain placeholder shape (an orange oval, faded on frames no sprite has prepared) and
 * really steps the frames at the entity's FPS on the main looper, calling SVGACallback.onStep for
 * each frame. After the last frame it starts over at frame 0 (onRepeat).
 */
public class SVGAImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private int currentFrame;
    private boolean animating;

    //报告当前帧，并安排下一帧
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!animating || videoItem == null) return;
            invalidateDrawable(getDrawable());
            if (callback != null) {
                callback.onStep(currentFrame, (currentFrame + 1) / (double) videoItem.getFrames());
            }
            handler.postDelayed(next, 1000L / videoItem.getFPS());
        }
    };

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!animating || videoItem == null) return;
            currentFrame++;
            if (currentFrame >= videoItem.getFrames()) {
                currentFrame = 0;
                if (callback != null) callback.onRepeat();
            }
            step.run();
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        stopAnimation();
        this.videoItem = videoItem;
        currentFrame = 0;
        setImageDrawable(videoItem == null ? null : new PlaceholderDrawable());
    }

    //跳到指定帧，play为true时从该帧继续播放
    public void stepToFrame(int frame, boolean play) {
        if (videoItem == null) return;
        stopAnimation();
        currentFrame = Math.max(0, Math.min(frame, videoItem.getFrames() - 1));
        invalidateDrawable(getDrawable());
        if (play) {
            animating = true;
            handler.post(step);
        }
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(step);
        handler.removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private class PlaceholderDrawable extends Drawable {
        private final Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            boolean prepared = false;
            for (SVGAVideoSpriteEntity sprite : videoItem.getSprites()) {
                prepared |= sprite.hasFrameContent(currentFrame);
            }
            paint.setAntiAlias(videoItem.antiAlias);
            paint.setColor(prepared ? 0xFFFF9800 : 0x80FF9800);
            canvas.drawOval(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
