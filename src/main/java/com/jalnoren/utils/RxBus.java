/*
 * Event bus that maps string tags to listener lists. register and unregister change the map under
 * the instance lock. post hands the event to the main thread, where every listener registered for
 * the tag gets it, in registration order.
 */
package com.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 简单事件总线：按 tag 注册监听，post 在主线程分发
 */
public class RxBus {

    public interface Listener {
        void onEvent(Object event);
    }

    private static final RxBus instance = new RxBus();

    private final Map<String, List<Listener>> listeners = new HashMap<>();

    public static RxBus get() {
        return instance;
    }

    public synchronized void register(String tag, Listener l) {
        List<Listener> list = listeners.get(tag);
        if (list == null) {
            // Copy-on-write lists let delivery iterate outside the lock while other threads
            // register or unregister. Each loop sees the list as it was when the loop began.
            list = new CopyOnWriteArrayList<>();
            listeners.put(tag, list);
        }
        // Registering the same listener twice for one tag is ignored, so the listener won't be
        // called twice per event.
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    public synchronized void unregister(String tag, Listener l) {
        List<Listener> list = listeners.get(tag);
        if (list != null) {
            list.remove(l);
        }
    }

    /**
     * The tag's list is looked up only when the posted runnable runs, so listeners registered
     * after post but before delivery still get the event.
     */
    public void post(final String tag, final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Listener> list;
                synchronized (RxBus.this) {
                    list = listeners.get(tag);
                }
                // An event for a tag nobody registered is dropped silently.
                if (list == null) {
                    return;
                }
                for (Listener l : list) {
                    l.onEvent(event);
                }
            }
        });
    }
}
