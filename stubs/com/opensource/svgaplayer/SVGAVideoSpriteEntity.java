package com.opensource.svgaplayer;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the SVGAPlayer library's sprite: one named layer of the file. It keeps the set of
 * frames whose content is prepared; SVGAImageView draws a prepared frame fully, others faded.
 */
public class SVGAVideoSpriteEntity {
    public final String imageKey;
    private final Set<Integer> framesContent = new TreeSet<>();

    public SVGAVideoSpriteEntity(String imageKey) {
        this.imageKey = imageKey;
    }

    //只保留给定帧的内容
    public synchronized void initFramesContent(Integer[] frames) {
        framesContent.clear();
        unremoveOldFrameInitFramesContent(frames);
    }

    //在已有帧内容上追加给定帧
    public synchronized void unremoveOldFrameInitFramesContent(Integer[] frames) {
        for (Integer f : frames) {
            framesContent.add(f);
        }
    }

    public synchronized boolean hasFrameContent(int frame) {
        return framesContent.contains(frame);
    }
}
