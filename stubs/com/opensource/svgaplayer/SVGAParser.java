package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SVGAPlayer library's parser. The placeholder ".svga" asset is a small JSON
 * text: {"fps": 20, "frames": 700, "sprites": ["body", ...]}.
 */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * async: parse on a worker thread and report on the main looper (like the library);
     * otherwise parse and report on the calling thread.
     */
    public void parse(final String assetsName, final ParseCompletion callback, boolean async) {
        if (!async) {
            deliver(decode(assetsName), callback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SVGAVideoEntity entity = decode(assetsName);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(entity, callback);
                    }
                });
            }
        }).start();
    }

    private static void deliver(SVGAVideoEntity entity, ParseCompletion callback) {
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
