/*
 * Routes activity results to receivers keyed by requestCode: callers register a Callback under a
 * code, and the host's onActivityResult passes its arguments to process, which looks up the
 * matching receiver and invokes it.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Intent;
import android.util.SparseArray;

import com.gamesdk.baselibs.utils.Logger;

/**
 * 按requestCode把onActivityResult分发给登记过的接收者
 */
public class ActivityResultManager {

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private static ActivityResultManager instance;

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    private ActivityResultManager() {
    }

    public static synchronized ActivityResultManager getInstance() {
        if (instance == null) {
            instance = new ActivityResultManager();
        }
        return instance;
    }

    public synchronized void register(int requestCode, Callback callback) {
        // A second register with the same requestCode replaces the earlier callback. Nothing here
        // removes an entry, so a callback stays registered and also receives later results with
        // that code.
        callbacks.put(requestCode, callback);
    }

    public void process(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        if (callback == null) {
            Logger.d("ActivityResultManager, no receiver for requestCode:" + requestCode);
            return;
        }
        callback.onActivityResult(resultCode, data);
    }
}
