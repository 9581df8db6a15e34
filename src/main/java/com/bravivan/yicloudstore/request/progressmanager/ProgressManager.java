package com.bravivan.yicloudstore.request.progressmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Upload progress listeners, each under its own key: the url plus a distinct query parameter.
 * UploadImageUtil.uploadProsImage posts to that key and reports to its listener.
 */
public class ProgressManager {

    private static final ProgressManager instance = new ProgressManager();

    private final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();
    private final AtomicLong keyCounter = new AtomicLong();

    public static ProgressManager getInstance() {
        return instance;
    }

    /**
     * Registers the listener under a new key made from url and returns that key.
     */
    public String addDiffRequestListenerOnSameUrl(String url, ProgressListener listener) {
        String key = url + (url.contains("?") ? "&" : "?") + "progressKey=" + keyCounter.incrementAndGet();
        listeners.put(key, listener);
        return key;
    }

    public ProgressListener getListener(String key) {
        return key == null ? null : listeners.get(key);
    }

    public void remove(String key) {
        if (key != null) {
            listeners.remove(key);
        }
    }
}
