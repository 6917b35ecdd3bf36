/*
 * The library's parser reads the binary SVGA format (a zip or protobuf file) and decodes it off
 * the calling thread; this stub reads only the JSON text above, and its static cache keeps each
 * parsed entity for the life of the process.
 */
package com.opensource.svgaplayer;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SVGAPlayer library's parser. The placeholder ".svga" asset is a small JSON
 * text: {"fps": 20, "frames": 700, "sprites": ["body", ...]}. It is tiny, so it is parsed at once on
 * the calling thread and the callback runs before parse returns.
 */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    //解析过的文件（按资源名）
    private static final Map<String, SVGAVideoEntity> memoryCache = new HashMap<>();

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    //cache 为true时使用并保存内存缓存
    public void parse(String assetsName, ParseCompletion callback, boolean cache) {
        SVGAVideoEntity entity;
        synchronized (memoryCache) {
            entity = cache ? memoryCache.get(assetsName) : null;
            if (entity == null) {
                entity = decode(assetsName);
            }
            if (cache && entity != null) {
                memoryCache.put(assetsName, entity);
            }
        }
        if (entity == null) {
            callback.onError();
        } else {
            callback.onComplete(entity);
        }
    }

    //读取资源并解析，失败返回null
    private SVGAVideoEntity decode(String assetsName) {
        try (InputStream in = context.getAssets().open(assetsName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONArray names = json.getJSONArray("sprites");
            List<SVGAVideoSpriteEntity> sprites = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                sprites.add(new SVGAVideoSpriteEntity(names.getString(i)));
            }
            int fps = json.getInt("fps");
            int frames = json.getInt("frames");
            if (fps <= 0 || frames <= 0) {
                return null;
            }
            return new SVGAVideoEntity(fps, frames, sprites);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
