/*
 * Gives callers one fixed-size thread pool that is created on first use and replaced once it has
 * been shut down. waitDo shuts the current pool down and waits for its tasks, and stopNow
 * interrupts them; the next execute then gets a new pool. Every public method is synchronized on
 * the manager, so a waiting call blocks all other callers for as long as it waits.
 */
package com.zallatia.chuangforagent.Common;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FixedThreadPoolManager implements Executor
{
    private int _threadPoolCount = Runtime.getRuntime().availableProcessors();
    private ExecutorService _fixedThreadPool = null;

    /**
     * The count replaces the processor-count default before any pool exists, so it sets the size
     * of every pool created.
     */
    public FixedThreadPoolManager(int count)
    {
        this._threadPoolCount = count;
    }

    private synchronized ExecutorService getExecutorService()
    {
        if (this._fixedThreadPool == null)
        {
            this._fixedThreadPool = Executors.newFixedThreadPool(this._threadPoolCount);
        }
        else
        {
            // A pool that is shut down but still running tasks, such as one left by a timed-out
            // waitDo, is awaited for up to 30 minutes while the lock is held, then stopped at
            // once. An interrupt stops it at once and restores the thread's interrupt flag.
            if (this._fixedThreadPool.isShutdown() && !this._fixedThreadPool.isTerminated())
            {
                try
                {
                    if (!this._fixedThreadPool.awaitTermination(30, TimeUnit.MINUTES))
                    {
                        this._fixedThreadPool.shutdownNow();
                    }
                }
                catch (InterruptedException e)
                {
                    this._fixedThreadPool.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }

            // A pool still shut down here, even one whose tasks ignore shutdownNow, takes no more
            // tasks, so a new one replaces it.
            if (this._fixedThreadPool.isShutdown())
            {
                this._fixedThreadPool = Executors.newFixedThreadPool(this._threadPoolCount);
            }
        }
        return this._fixedThreadPool;
    }

    public synchronized void execute(Runnable run)
    {
        this.getExecutorService().execute(run);
    }

    public synchronized boolean waitDo() throws InterruptedException
    {
        // Defaults to a 60-second wait.
        return this.waitDo(60);
    }

    /**
     * Returns false on timeout; the unfinished tasks keep running, and the next execute waits for
     * them before it starts a new pool.
     */
    public synchronized boolean waitDo(int secondsWait) throws InterruptedException
    {
        ExecutorService pool = this.getExecutorService();
        pool.shutdown();
        return pool.awaitTermination(secondsWait, TimeUnit.SECONDS);
    }

    public synchronized void stopNow()
    {
        // The current pool is stopped at once, without the wait that getExecutorService makes for
        // a pool already shut down.
        if (this._fixedThreadPool != null)
        {
            this._fixedThreadPool.shutdownNow();
        }
    }
}
