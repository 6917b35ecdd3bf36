/*
 * Plays sound files from assets and keeps each MediaPlayer under an id so it can be stopped and
 * released later. playSound prepares synchronously, then registers the player under the next id. A
 * one-shot sound releases itself on completion through stopSound, and a looping sound stays until
 * the caller stops it by id.
 */
package com.jalnoren.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.jalnoren.app.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放 assets 里的声音，按 id 管理
 */
public class MediaPlayerUtil {

    private static final MediaPlayerUtil instance = new MediaPlayerUtil();

    private final Map<Integer, MediaPlayer> players = new HashMap<>();
    private int nextId = 0;

    public static MediaPlayerUtil getInstance() {
        return instance;
    }

    //播放声音，返回 id（>0）
    public int playSound(String assetPath, boolean loop) throws IOException {
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor afd = App.get().getAssets().openFd(assetPath)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(loop);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // The half-built player is released before the exception is rethrown, so a failed load
            // doesn't hold on to the player.
            player.release();
            throw e;
        }
        final int id;
        synchronized (this) {
            // Ids start at 1 and only grow, so 0 is never returned. The map and the counter are
            // changed only while holding this lock.
            id = ++nextId;
            players.put(id, player);
        }
        if (!loop) {
            // 播完自动释放
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopSound(id);
                }
            });
        }
        player.start();
        return id;
    }

    public void stopSound(int id) {
        MediaPlayer player;
        synchronized (this) {
            // Removing the player under the lock makes a second stop, or a completion after a
            // manual stop, find nothing and return.
            player = players.remove(id);
        }
        if (player == null) {
            return;
        }
        try {
            // stop can throw IllegalStateException in some player states; the exception is ignored
            // so that release still runs.
            player.stop();
        } catch (IllegalStateException e) {
            // 已停止
        }
        player.release();
    }
}
