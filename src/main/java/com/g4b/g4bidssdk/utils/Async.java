/*
 * Runs one piece of work off the main thread and delivers its result back on the main thread,
 * holding the target object only weakly. Callers set the work with onProgressing and the result
 * handler with onCompleted, then call run. Both must be set first, because run calls them without
 * null checks.
 */
package com.g4b.g4bidssdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class Async<T, R> {
    /**
     * A pending task doesn't keep the target alive, so both callbacks may receive null once it has
     * been collected.
     */
    WeakReference<T> weakSelf;
    Progress progress;
    Completed completed;

    public Async(T t) {
        weakSelf = new WeakReference<T>(t);
    }

    public Async onCompleted(Completed completed) {
        this.completed = completed;
        return this;
    }

    public Async onProgressing(Progress progress) {
        this.progress = progress;
        return this;
    }

    public interface Progress<T, R> {
        R doProgress(T t);
    }

    public interface Completed<T, R> {
        public void doCompleted(T t, R r);
    }

    public void run() {
        // The handler is bound to the main looper, so doCompleted runs on the UI thread whichever
        // thread called run.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                completed.doCompleted(weakSelf.get(), msg.obj);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Object obj = progress.doProgress(weakSelf.get());
                Message msg = Message.obtain();
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
