/*
 * Holds one shared ThreadPoolExecutor, created with the class and reached through getInstance;
 * execute passes non-null tasks to it, and remove takes back a task still waiting in its queue.
 */
package com.telretec.lock.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager mInstance = new ThreadPoolManager();

    private long keepAliveTime = 1;
    private TimeUnit unit = TimeUnit.HOURS;
    /**
     * For example, 4 processors give 9 core threads and a maximum of 10.
     */
    private int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private int maximumPoolSize = corePoolSize + 1;
    /**
     * The queue is unbounded, so once all core threads are busy new tasks wait in it instead of
     * starting the extra thread.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>()
            , Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return mInstance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public void remove(Runnable runnable) {
        if (runnable != null) {
            executor.remove(runnable);
        }
    }
}
