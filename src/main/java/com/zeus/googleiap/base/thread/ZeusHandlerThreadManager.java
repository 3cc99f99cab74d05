package com.zeus.googleiap.base.thread;

import android.os.Handler;
import android.os.Looper;

import com.zeus.googleiap.base.utils.LogUtils;

/**
 * Relation to HandlerThread manager.
 */
public class ZeusHandlerThreadManager {
    private static final String TAG = ZeusHandlerThreadManager.class.getName();

    private static final Object LOCK = new Object();
    private static ZeusHandlerThreadManager sInstance;

    private Handler mHandler;
    private ZeusHandlerThread mZeusHandlerThread;

    private ZeusHandlerThreadManager() {

    }

    /**
     * Get the singleton instance of this class.
     *
     * @return The instance of this class.
     */
    public static ZeusHandlerThreadManager getInstance() {
        // Lazy creation under LOCK. The outer check skips locking once the instance exists.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new ZeusHandlerThreadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Invoke in {@link com.zeus.googleiap.purchase.PurchaseManager#init}.
     */
    public void init() {
        // Reuses the thread of an earlier init; start() starts it only if it is not alive.
        if (mZeusHandlerThread == null) {
            mZeusHandlerThread = new ZeusHandlerThread();
        }
        mZeusHandlerThread.start();

        Looper looper = getLooper();
        if (looper != null) {
            // Each init binds a new Handler to the current looper, replacing any earlier one.
            mHandler = new Handler(looper);
        }
        LogUtils.d("init HandlerThread success");
    }

    /**
     * Get the looper of relation thread.
     *
     * @return relation real thread looper.
     */
    public Looper getLooper() {
        if (mZeusHandlerThread != null) {
            return mZeusHandlerThread.getLooper();
        }
        return null;
    }

    /**
     * Check the relation thread is alive.
     *
     * @return true if alive.
     */
    public boolean isAlive() {
        return mZeusHandlerThread != null && mZeusHandlerThread.isAlive();
    }

    /**
     * Enter the runnable command to handler thread task queue.
     *
     * @param runnable The runnable object.
     */
    public void post(Runnable runnable) {
        // Before init or after destroy there is no handler, so the runnable is dropped without
        // notice.
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * Enter the runnable command to handler thread task queue.
     *
     * @param runnable The runnable object.
     * @param delay    Time delay to the task queue.
     */
    public void post(Runnable runnable, long delay) {
        // delay is in milliseconds, counted from the time of posting.
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * Destroy the relation real thread.
     */
    public void destroy() {
        if (mZeusHandlerThread != null) {
            // The wrapper object is kept, so a later init() restarts a fresh thread through
            // start().
            mZeusHandlerThread.stop();
        }

        if (mHandler != null) {
            // A null token removes every pending callback and message of this handler, including
            // delayed ones.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
