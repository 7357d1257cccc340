package com.alterel.base.util.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared worker thread for short background jobs.
 */
public class BackgroundThread {
    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        // A new thread replaces one that has ended.
        if (sHandler == null || !sHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("BackgroundThread");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
