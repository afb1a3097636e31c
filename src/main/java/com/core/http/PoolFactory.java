/*
 * Wraps a cached thread pool whose daemon threads are all named "Worker" and run the HttpWorker
 * tasks that CoreActivity submits. The pool creates threads on demand and reuses idle ones, so
 * requests run concurrently with no fixed limit. Daemon threads do not keep the process alive.
 */
package com.core.http;

import com.core.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The type Pool factory.
 */
public class PoolFactory {

    /**
     * The Executor.
     */
    private ExecutorService executor;

    /**
     * Instantiates a new Pool factory.
     */
    public PoolFactory(){
        executor  = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Worker");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Shutdown.
     */
    public void shutdown(){
        this.executor.shutdown();
        this.executor = null;
    }

    /**
     * Shutdown now.
     */
    public void shutdownNow(){
        boolean isShutDown = this.executor.isShutdown();
        LogUtil.Log( "PoolFactory-shutdownNow:"+isShutDown );

        if (!isShutDown)
            this.executor.shutdownNow();
    }

    /**
     * Submit.
     *
     * @param object the object
     */
    public void submit(Object object){
        // Objects that are not Runnable are ignored, with no log line and no error.
        if (object instanceof Runnable){
            LogUtil.Log( "PoolFactory-submit" );
            this.executor.submit ((Runnable) object);
        }
    }
}
