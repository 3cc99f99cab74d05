package com.zeus.googleiap.base.thread;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Relation to HandlerThread for internal use.
 */
public class ZeusHandlerThread {
    private static final String TAG = ZeusHandlerThread.class.getName();

    private HandlerThread mHandlerThread;

    /**
     * Start execute thread.
     */
    public void start() {
        // A thread that is still alive is kept, so repeated start() calls never create a second
        // looper thread.
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            return;
        }
        mHandlerThread = new HandlerThread("zeus-core");
        mHandlerThread.start();
    }

    /**
     * Get the status of the thread is alive.
     *
     * @return true: alive, false: else.
     */
    public boolean isAlive() {
        return mHandlerThread != null && mHandlerThread.isAlive();
    }

    /**
     * Get the looper of this thread.
     *
     * @return The looper.
     */
    public Looper getLooper() {
        if (mHandlerThread != null) {
            return mHandlerThread.getLooper();
        }
        return null;
    }

    /**
     * Stop the thread.
     */
    public void stop() {
        if (mHandlerThread != null) {
            try {
                // quitSafely lets messages that are already due run before the looper stops, while
                // quit drops them. quitSafely needs API 18.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mHandlerThread.quitSafely();
                } else {
                    mHandlerThread.quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even if quitting threw, so the next start() always builds a fresh thread.
        mHandlerThread = null;
    }
}
