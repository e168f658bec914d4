package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.io.IOException;

/**
 * Adobe Air threads bridge
 * Contains all patched methods from AdobeAir library code
 * Used to track and monitor Adobe Air threads
 *
 */
public class AdobeAirThreadBridge {

    /**
     * Thread.start patch method
     *
     * @param targetInstance invokation target instance
     */
    public static void threadStart(Thread targetInstance) {
        Logger.d("AdobeAirThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/AdobeAirThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report is sent before start, so it is recorded even if start throws, for example
        // IllegalThreadStateException on a thread that was already started.
        ThreadBridge.sendThreadReport("com.adobe");
        targetInstance.start();
    }

    /**
     * AsyncTask.execute patch method
     *
     * @param targetInstance invokation target instance
     * @param params         AsyncTask parameters
     * @return the task object that has been executed
     */
    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask targetInstance, Object... params) {
        Logger.d("AdobeAirThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/AdobeAirThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        // Threads, tasks and processes are never blocked here. They are only reported, and execute
        // runs as usual.
        ThreadBridge.sendThreadReport("com.adobe");
        return targetInstance.execute(params);
    }

    /**
     * ProcessBuilder.start method patch
     *
     * @param targetInstance invokation target instance
     * @return the started process
     * @throws IOException ProcessBuilder.start can throw this exception
     */
    public static Process processBuilderStart(ProcessBuilder targetInstance) throws IOException {
        Logger.d("AdobeAirThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/AdobeAirThreadBridge;->processBuilderStart(Ljava/lang/ProcessBuilder;)Ljava/lang/Process;");
        // The report is sent first. An IOException from start still reaches the caller.
        ThreadBridge.sendThreadReport("com.adobe");
        return targetInstance.start();
    }
}
