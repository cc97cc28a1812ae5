/*
 * Two shared static executors: execute and submit run tasks on a fixed pool of
 * processor-count-plus-one threads, while addExecute queues tasks onto a separate single thread.
 */
package com.obsavio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolUtil {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, for example, the pool gets 5 threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static ExecutorService backupThreadPool = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    /**
     * A single thread, so tasks passed to addExecute run one at a time in submission order.
     */
    private static ExecutorService addressThreadPool = Executors.newSingleThreadExecutor();


    public static void execute(Runnable r ){
        backupThreadPool.execute(r);
    }

    /**
     * The returned Future lets a caller wait for the task or cancel it.
     */
    public static Future submit(Runnable task){
        return backupThreadPool.submit(task);
    }

    public static void addExecute(Runnable r){
        addressThreadPool.execute(r);
    }

}
