/*
 * Lazily created singleton around a cached thread pool, so print tasks run on threads named
 * "ThreadPool-n" instead of the caller's thread.
 */
package com.landetro.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide pool that runs print tasks off the caller's thread.
 */
public class ThreadPool {

    private static ThreadPool instantiation;
    /**
     * A cached pool never makes a task wait for a free thread; idle threads are reused.
     */
    private final ExecutorService executor =
            Executors.newCachedThreadPool(new ThreadFactoryBuilder("ThreadPool"));

    private ThreadPool() {
    }

    public static synchronized ThreadPool getInstantiation() {
        if (instantiation == null) {
            instantiation = new ThreadPool();
        }
        return instantiation;
    }

    public void addTask(Runnable task) {
        // Returns at once; the task's exceptions do not come back to the caller.
        executor.execute(task);
    }
}
