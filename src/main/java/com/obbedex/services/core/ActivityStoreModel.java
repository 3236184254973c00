/*
 * The owning activity calls onActivityCreated and onActivityDestroyed around its life; in between,
 * postIO queues tasks to run in order on one named HandlerThread. All access to the thread and
 * handler is synchronized on this object.
 */
package com.obbedex.services.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.obbedex.services.external.hex.ErrorLogger;

/**
 * Background work that belongs to one host activity: a worker thread started when the activity is
 * created and quit when it is destroyed.
 */
public class ActivityStoreModel {

    private HandlerThread ioThread;
    private Handler ioHandler;

    public synchronized void onActivityCreated() {
        // A second create keeps the running thread instead of starting another.
        if (ioThread != null) {
            return;
        }
        ioThread = new HandlerThread("mumu_sdk_activity_io");
        ioThread.start();
        ioHandler = new Handler(ioThread.getLooper());
    }

    public synchronized void onActivityDestroyed() {
        if (ioThread != null) {
            // quitSafely lets messages already due run before the looper stops; delayed ones are
            // dropped.
            ioThread.quitSafely();
        }
        ioThread = null;
        ioHandler = null;
    }

    /**
     * Null before onActivityCreated and after onActivityDestroyed.
     */
    public synchronized Handler getIOHandler() {
        return ioHandler;
    }

    /**
     * Runs the task on the worker thread. Outside the activity's life there is no worker, and the
     * task gets a thread of its own, so it still runs off the calling thread.
     */
    public void postIO(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Handler handler = getIOHandler();
        if (handler != null) {
            handler.post(runnable);
        } else {
            ErrorLogger.debug("ActivityStoreModel", "postIO without worker thread");
            new Thread(runnable).start();
        }
    }
}
