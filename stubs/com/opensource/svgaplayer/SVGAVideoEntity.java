package com.opensource.svgaplayer;

import java.util.List;

/**
 * Stand-in for the SVGAPlayer library's parsed file: frame rate, frame count and sprites.
 */
public class SVGAVideoEntity {
    private final int fps;
    private final int frames;
    private final List<SVGAVideoSpriteEntity> sprites;
    boolean antiAlias = true;

    /**
     * Unlike SVGAPlayer, which builds this entity by parsing an SVGA file, this stub takes its
     * values directly.
     */
    public SVGAVideoEntity(int fps, int frames, List<SVGAVideoSpriteEntity> sprites) {
        this.fps = fps;
        this.frames = frames;
        this.sprites = sprites;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }

    public List<SVGAVideoSpriteEntity> getSprites() {
        return sprites;
    }
}
