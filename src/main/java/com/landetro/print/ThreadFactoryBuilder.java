/*
 * Names each thread with the given prefix, a dash and a counter: the first is "name-1", the next
 * "name-2".
 */
package com.landetro.print;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after the builder's name, numbered in creation order.
 */
public class ThreadFactoryBuilder implements ThreadFactory {

    private final String name;
    private final AtomicInteger counter = new AtomicInteger();

    public ThreadFactoryBuilder(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet keeps the numbers unique when threads are created at the same time.
        return new Thread(runnable, name + "-" + counter.incrementAndGet());
    }
}
