/*
 * execute runs onPreExecute on the calling thread, so it must be called from the main thread.
 * doInBackground then runs on a shared cached pool, and its result is posted back to the main
 * looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs onPreExecute on the main thread, doInBackground off it, then onPostExecute back on the
 * main thread.
 */
public abstract class BackgroundTask {

    public enum BackgroundTaskStatus { PENDING, RUNNING, FINISHED }

    /**
     * One pool serves all tasks: idle threads are reused, and a new one starts when none is free.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public volatile BackgroundTaskStatus status = BackgroundTaskStatus.PENDING;

    public final void execute() {
        status = BackgroundTaskStatus.RUNNING;
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Anything doInBackground throws ends this run before onPostExecute is posted and
                // leaves status RUNNING, so subclasses catch their own failures.
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = BackgroundTaskStatus.FINISHED;
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
