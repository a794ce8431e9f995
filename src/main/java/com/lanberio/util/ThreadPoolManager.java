package com.lanberio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SDK 后台任务线程池
 */
public class ThreadPoolManager {

    private final ExecutorService executor;

    private ThreadPoolManager() {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int count = 0;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "dby-pool-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
    }

    private static class Holder {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
